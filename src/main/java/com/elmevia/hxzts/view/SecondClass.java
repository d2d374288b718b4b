/*
 * Shows a category's books as horizontally swiped pages, one ListView per key, under a scrollable
 * row of radio-button keys and a collapsible bar of three list-type buttons. Loading and per-page
 * data live in the parent class. This class overrides its hooks: updateClassKey builds the keys
 * and pages, initPageListView attaches a footer and an adapter to a page, cancelFooter closes a
 * page that has no more rows, and updatePageListViewByType reinstalls an adapter after a type
 * switch. mLists, footViews and secondClassKeys are kept aligned by page index. The current page
 * and type index stored in the parent decide which list and data the handlers touch.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.SecondClassFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.SecondClassBookListAdapter;
import com.elmevia.hxzts.list.SecondClassViewPagerAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also answers BackDialog callbacks through BackCallback.
 */
public class SecondClass extends SecondClassFunc implements
		BackCallback {
	private static final String Tag = SecondClass.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secondclass);
		inflater = LayoutInflater.from(this);
		initComponent();
		// The first load is requested only after initComponent, so later callbacks can reach the
		// key row, pager and lists.
		getListByKey(getCurrentPageIndex());
	}

	/**
	 * Shared inflater for key buttons, page lists and footers.
	 */
	private LayoutInflater inflater;
	/**
	 * Footer view per page, indexed like mLists, so cancelFooter can remove the exact instance
	 * that was added; a slot stays null until initPageListView attaches a footer.
	 */
	private List<View> footViews;
	// view page start
	private HorizontalScrollView secondClassScrollView;
	/**
	 * Pager whose adapter wraps mLists; updateClassKey gives it a new adapter once the pages
	 * exist.
	 */
	private ViewPager secondClassViewPager;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	// view page end
	private List<RadioButton> secondClassKeys;

	// new & hot
	private ImageButton mSecond_tuijian;
	private ImageButton mSecond_new;
	private ImageButton mSecond_hot;
	private RelativeLayout mSecond_keys;
	private LinearLayout mSecond_types;
	/**
	 * Its Boolean tag holds the type bar state: true means the key row shows and the type bar is
	 * hidden.
	 */
	private ImageView mDown;
	/**
	 * One ListView per key, indexed by page; page 0 is added by initPageListView, the others by
	 * updateClassKey.
	 */
	private List<ListView> mLists;

	private void initComponent() {
		// new components & init them;
		mLists = new ArrayList<ListView>();
		footViews = new ArrayList<View>();
		// Page 0's footer slot; initPageListView(0) fills it.
		footViews.add(null);
		secondClassKeys = new ArrayList<RadioButton>();
		secondClassScrollView = (HorizontalScrollView) this
				.findViewById(R.id.SecondClassScrollView);
		initClassTitle();
		initBackKey();
		initDown();
		initTypes();
		initOther();

		initArrow();
		// The adapter built here sees mLists as it is at this point; updateClassKey installs a new
		// one after adding pages.
		initViewPager();
	}

	//init types
	private void initTypes(){
		mSecond_tuijian = (ImageButton)findViewById(R.id.second_tuijian);
		mSecond_tuijian.setOnClickListener(mOnClickListener);
		//set default background
		mSecond_tuijian.setBackgroundResource(R.drawable.second_tuijian1);
		// Recommended is the default type, matching the highlighted background just set and state
		// 0 of setTypeButtonState.
		setTypeIndex(TUIJIAN);
		mSecond_new = (ImageButton)findViewById(R.id.second_new);
		mSecond_new.setOnClickListener(mOnClickListener);
		mSecond_hot = (ImageButton)findViewById(R.id.second_hot);
		mSecond_hot.setOnClickListener(mOnClickListener);
	}
	
	private void initOther() {
		mSecond_keys = (RelativeLayout)findViewById(R.id.second_keys);
		mSecond_types = (LinearLayout)findViewById(R.id.second_types);
	}

	//the button that shows or hides the type bar
	private void initDown() {
		mDown = (ImageView)findViewById(R.id.topbar1_ib2);
		mDown.setBackgroundResource(R.drawable.secondclass_down);
		// Starts as true (closed); setUpAndDown flips the tag and setUp resets it.
		mDown.setTag(true);
		mDown.setOnClickListener(mOnClickListener);
	}

	private void initClassTitle() {
		TextView mTitle = (TextView)findViewById(R.id.topbar1_tv1);
		mTitle.setText(getClassname());
	}

	private void initBackKey() {
		ImageView mBack = (ImageView)findViewById(R.id.topbar1_ib1);
		mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(mOnClickListener);
	}

	private void initViewPager() {
		secondClassViewPager = (ViewPager) this
				.findViewById(R.id.SecondClassViewPager);
		SecondClassViewPagerAdapter vpAdapter = new SecondClassViewPagerAdapter(
				mLists);
		secondClassViewPager.setAdapter(vpAdapter);
		secondClassViewPager.setOnPageChangeListener(mOnPageChangeListener);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// A page change first closes the type bar if it is open, then stores the new index
			// before the adapter refresh and the later steps run.
			setUp();
			setCurrentPageIndex(position);
			if (getBookListAdapter(position) != null) {
				notifyBookListAdapter(position);
			}
			moveSrollBar(position);
			checkCurrentRadio(position);
			controllerArrowVisibility(position);
			// Pages load lazily: only when getPageData reports no list data for that position.
			if (getPageData(position).getListData() == null) {
				getListByKey(position);
			}
		}

		// Hides the left arrow and its container on the first page and the right arrow on the last
		// page; middle pages show both.
		private void controllerArrowVisibility(int currentPageIndex) {
			if (currentPageIndex == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
				((View) leftArrow.getParent()).setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				((View) rightArrow.getParent()).setVisibility(View.VISIBLE);
			} else if (currentPageIndex == getKeyCount() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
				((View) rightArrow.getParent()).setVisibility(View.INVISIBLE);
				leftArrow.setVisibility(View.VISIBLE);
				((View) leftArrow.getParent()).setVisibility(View.VISIBLE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				((View) leftArrow.getParent()).setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				((View) rightArrow.getParent()).setVisibility(View.VISIBLE);
			}
		}

		// Keeps the key row in step with the pager, so swiping and tapping a key give the same
		// checked key.
		private void checkCurrentRadio(int currentPageIndex) {
			for (int i = 0; i < secondClassKeys.size(); i++) {
				if (i == currentPageIndex)
					secondClassKeys.get(i).setChecked(true);
				else
					secondClassKeys.get(i).setChecked(false);
			}
		}

		// Scrolls the key row so the current key sits at its left edge: the offset is the summed
		// width of the keys before it, e.g. widths 80, 100 and 90 px with page 2 give 180.
		private void moveSrollBar(int currentPageIndex) {
			int scrollDistance = 0;
			for (int i = 0; i < currentPageIndex; i++) {
				scrollDistance += secondClassKeys.get(i)
						.getWidth();
			}
			secondClassScrollView.smoothScrollTo(scrollDistance, 0);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void initArrow() {
		leftArrow = (ImageButton) this.findViewById(R.id.LeftArrow);
		leftArrow.setOnClickListener(mOnClickListener);
		rightArrow = (ImageButton) this.findViewById(R.id.RightArrow);
		rightArrow.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A key's position in secondClassKeys is its page index, so tapping a key moves the
			// pager, which then runs onPageSelected.
			if (v instanceof RadioButton) {
				secondClassViewPager.setCurrentItem(secondClassKeys
						.indexOf(v));
			}else{
				switch(v.getId()){
				case R.id.topbar1_ib1:
					// Clears the shared TData flag before closing, as the back buttons of Soft and
					// Topic also do.
					TData.mflag = false;
					finish();
					break;
				case R.id.topbar1_ib2:
					setUpAndDown();
					break;
				// Each type button highlights itself and toggles the type bar; setTypeIndex must
				// run before addTypePageData, which is passed the stored index.
				case R.id.second_tuijian:
					setTypeButtonState(0);
					setUpAndDown();
					setTypeIndex(TUIJIAN);
					addTypePageData(getTypeIndex());
					getListByType();
					break;
				case R.id.second_new:
					setTypeButtonState(1);
					setUpAndDown();
					setTypeIndex(NEW);
					addTypePageData(getTypeIndex());
					getListByType();
					break;
				case R.id.second_hot:
					setTypeButtonState(2);
					setUpAndDown();
					setTypeIndex(HOT);
					addTypePageData(getTypeIndex());
					getListByType();
					break;
				case R.id.LeftArrow:
					// The arrows step one page at a time; onPageSelected hides an arrow at either
					// end.
					secondClassViewPager.setCurrentItem(getCurrentPageIndex() - 1);
					break;
				case R.id.RightArrow:
					secondClassViewPager.setCurrentItem(getCurrentPageIndex() + 1);
					break;
				case R.id.GotoTop:
					gotoListTop(getCurrentPageIndex());
					break;
				}
			}
		}

		private void gotoListTop(int pageIndex) {
			// Selecting row 0 jumps the current page's list back to its top.
			mLists.get(pageIndex).setSelection(0);
		}

	};
	
	/**
	 * Highlights one type button by giving it the alternate drawable and resets the other two; a
	 * state other than 0, 1 or 2 leaves all three unchanged.
	 */
	public void setTypeButtonState(int state){
		switch(state){
		case 0:
			mSecond_tuijian.setBackgroundResource(R.drawable.second_tuijian1);
			mSecond_new.setBackgroundResource(R.drawable.second_new);
			mSecond_hot.setBackgroundResource(R.drawable.second_hot);
			break;
		case 1:
			mSecond_tuijian.setBackgroundResource(R.drawable.second_tuijian);
			mSecond_new.setBackgroundResource(R.drawable.second_new1);
			mSecond_hot.setBackgroundResource(R.drawable.second_hot);
			break;
		case 2:
			mSecond_tuijian.setBackgroundResource(R.drawable.second_tuijian);
			mSecond_new.setBackgroundResource(R.drawable.second_new);
			mSecond_hot.setBackgroundResource(R.drawable.second_hot1);
			break;
		}
	}

	/**
	 * Toggles between the key row and the type bar using the tag on mDown, swapping the arrow
	 * drawable and animating the bar in or out.
	 */
	private void setUpAndDown() {
		if((Boolean)mDown.getTag()){
			mDown.setTag(false);
			mDown.setBackgroundResource(R.drawable.secondclass_down1);
			mSecond_keys.setVisibility(View.GONE);
			mSecond_types.setVisibility(View.VISIBLE);
			mSecond_types.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
		}else{
			mDown.setTag(true);
			mDown.setBackgroundResource(R.drawable.secondclass_down);
			mSecond_keys.setVisibility(View.VISIBLE);
			mSecond_types.setVisibility(View.INVISIBLE);
			mSecond_types.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
		}
	}
	
	/**
	 * One-way form of setUpAndDown: it only closes the bar, so it does nothing when the bar is
	 * already closed.
	 */
	private void setUp(){
		if(!(Boolean)mDown.getTag()){
			mDown.setTag(true);
			mDown.setBackgroundResource(R.drawable.secondclass_down);
			mSecond_keys.setVisibility(View.VISIBLE);
			mSecond_types.setVisibility(View.INVISIBLE);
			mSecond_types.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
		}
	}

	private void updateListData(String type) {
		getListByKey(getCurrentPageIndex());
	}

	@Override
	public void updateClassKey() {
		// Adds one radio key per key name and, for every key after the first, a page list plus an
		// empty footViews slot, so index i in all three lists refers to the same page.
		RadioGroup secondClassKeyGroup = (RadioGroup) findViewById(R.id.SecondClassKeys);
		for (int i = 0; i < getKeyCount(); i++) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.secondclasskey, null);
			rb.setText(getKeyname(i));
			rb.setOnClickListener(mOnClickListener);
			secondClassKeyGroup.addView(rb);
			secondClassKeys.add(rb);
			// The first key starts checked, matching page 0.
			if (i == 0)
				rb.setChecked(true);
			else{
				ListView lv = (ListView) inflater.inflate(
						R.layout.secondclasslistview, null);
				mLists.add(lv);
				footViews.add(null);
			}
		}
		// A new adapter makes the pager take up the new page count.
		SecondClassViewPagerAdapter vpAdapter = new SecondClassViewPagerAdapter(
				mLists);
		secondClassViewPager.setAdapter(vpAdapter);
	}


	@Override
	public void initPageListView(int pageIndex) {
		ListView list;
		// The list for page 0 is created on first use and reused afterwards, so a fresh view is
		// dropped once one exists; other pages must already be in mLists.
		if (pageIndex == 0) {
			list = (ListView) inflater.inflate(R.layout.secondclasslistview,
					null);
			if (mLists.size() == 0) {
				mLists.add(pageIndex, list);
			} else
				list = mLists.get(pageIndex);
		} else {
			list = mLists.get(pageIndex);
		}
		list.setOnScrollListener(mOnScrollListener);
		list.setOnItemClickListener(mOnItemClickListener);
		View footView = inflater.inflate(R.layout.foot_view, null);
		// The footer check stops repeated calls from stacking footers, and footViews keeps the
		// instance for later removal.
		if (list.getFooterViewsCount() <= 0) {
			list.addFooterView(footView);
			footViews.set(pageIndex, footView);
		}
		SecondClassBookListAdapter adapter = new SecondClassBookListAdapter(
				this);
		list.setAdapter(adapter);
		addBookListAdapter(pageIndex, adapter);

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			gotoProduct(position);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more when scrolling stops with the last row in view (the footer, if it is
			// still there); e.g. count 21 with last visible position 20 triggers a load.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getCount() - 1 == view.getLastVisiblePosition()) {
					// When hasLoadKeys is false, page 0 is requested whatever the current index
					// is.
					if (hasLoadKeys())
						getListByKey(getCurrentPageIndex());
					else
						getListByKey(0);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void cancelFooter(int currentPageIndex) {
		// removeFooterView needs the same instance that was added, which footViews supplies.
		if (mLists.get(currentPageIndex).getFooterViewsCount() > 0)
			mLists.get(currentPageIndex).removeFooterView(
					footViews.get(currentPageIndex));
		
		// pageDatasMaps is looked up by type index, then page index; the bottom toast is skipped
		// when that page's sP equals 1.
		if(pageDatasMaps.get(getTypeIndex()).get(currentPageIndex).getListData().sP != 1)
			gotoToast(this,"已加载到底部。");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.secondmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection returns true, including unmatched items.
		switch (item.getItemId()) {
		case R.id.MENU_LISTEN:
			gotoMyListen(this);
			break;
		case R.id.MENU_DOWNLOAD:
			gotoMyDownload(this);
			break;
		case R.id.MENU_TIMEEXIT:
			gotoTimeExit(this, false);
			break;
		case R.id.MENU_PLAY:
			gotoPlay(this);
			break;
		}
		return true;
	}

	@Override
	public void BackCallbackResponse(int type) {
		// Only the CLOSED_TIME response acts; it creates a MySoftSet and calls stoptime on it.
		if (type == BackDialog.CLOSED_TIME) {
			MySoftSet soft = new MySoftSet();
			soft.stoptime();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs finishActivity first, and the event then still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("===Product====");
			finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	//update listView through different list type
	@Override
	public void updatePageListViewByType() {
		// Reinstalls the adapter stored for the current type and page, so a type switch shows that
		// type's rows in the same list; nothing changes when the list or the adapter is missing.
		if(mLists.get(getCurrentPageIndex()) != null && pageDatasMaps.get(getTypeIndex()).get(getCurrentPageIndex()).getSecondClassBookListAdapter() != null)
			mLists.get(getCurrentPageIndex()).setAdapter(pageDatasMaps.get(getTypeIndex()).get(getCurrentPageIndex()).getSecondClassBookListAdapter());
	}
}
