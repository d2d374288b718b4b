/*
 * Home screen hosting the bookshelf fragment in rContent and the guess fragment in GuessContent,
 * with tab buttons, a right slide-out panel and a popup menu. The popup list begins with three
 * fixed entries and continues with the liked categories stored in ChooseLikeActivity.PREF_NAME.
 * setupRightPopup, called at the end of onCreate, assigns likePrefs, popItems and rightPopAdapter,
 * which refreshPopItems later reuses. Each onResume requests book records and messages and posts a
 * delayed runnable. A back key press first closes an open right slider and otherwise goes to
 * onBack.
 */
package com.telsario.reader.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.RightPopAdapter;
import com.telsario.reader.android.data.DataManager;
import com.telsario.reader.android.fragment.BooksFragment;
import com.telsario.reader.android.fragment.GuessFragment;
import com.telsario.reader.android.fragment.OnlinebookFragment;
import com.telsario.reader.android.model.PairEntry;
import com.telsario.reader.android.net.api.BookApi;
import com.telsario.reader.android.net.api.HttpRequest;
import com.telsario.reader.android.net.api.MessageApi;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.MyRightViewGroup;
import com.telsario.reader.android.widget.SildingRightLayout;
import com.telsario.reader.yidong.api.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {
	public static String RECORD_LOGIN = "RecordLogin";
	/**
	 * True from onCreate until onDestroy of this activity, readable by other classes without
	 * holding an instance.
	 */
	public static boolean isForeground = false;
	public SildingRightLayout rightSlider;
	RelativeLayout guideView;
	private MyRightViewGroup rightPanel;
	private RadioButton bookShelfButton;// 书架
	private RadioButton bookStoreButton;
	private PopupWindow rightPopup;
	View rightPopView;
	/**
	 * Each element is a Map with "type" (label), optional "icon", and "id" for liked categories;
	 * the first three are always the fixed entries.
	 */
	List popItems;
	private RightPopAdapter rightPopAdapter;
	private SharedPreferences likePrefs;
	private List cachedList = new ArrayList();
	/**
	 * 顶部选中的按钮
	 */
	int tabIndex = 0;
	
	public static void start(Context context) {
		context.startActivity(new Intent(context, HomeActivity.class));
	}

	/**
	 * -2 is WRAP_CONTENT for both sizes; a background drawable is set so focus and outside touches
	 * can dismiss the window. Any exception while showing it only produces a short toast.
	 */
	private void showPopup(View contentView, View anchor) {
		try {
			this.rightPopup = new PopupWindow(contentView, -2, -2);
			this.rightPopup.setFocusable(true);
			this.rightPopup.setOutsideTouchable(true);
			this.rightPopup.setBackgroundDrawable(new BitmapDrawable());
			this.rightPopup.showAsDropDown(anchor, 0, 0);
			this.rightPopup.setOnDismissListener(new PopupDismissListener(this));
			return;
		} catch (Exception e) {
			Toast.makeText(this.mActivity, "加载中……", 0).show();
		}
	}

	/**
	 * Returns true when an entry of DataManager matches both strings; any exception during the
	 * scan, such as a null field, makes it return false.
	 */
	private boolean hasLike(String first, String second) {
		boolean result = false;
		try {
			Iterator iterator = DataManager.getInstance().getEntries().iterator();
			while (iterator.hasNext()) {
				PairEntry entry = (PairEntry) iterator.next();
				if (entry.first.equals(first) && entry.second.equals(second)) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The inflated layout_popaddview is attached as the list footer before setAdapter, so it sits
	 * below all menu items.
	 */
	private void setupRightPopup() {
		this.popItems = buildPopItems();
		View view = mActivity.getLayoutInflater().inflate(R.layout.layout_popaddview, null);
		this.rightPopView = mActivity.getLayoutInflater().inflate(R.layout.layout_right_popview, null);
		ListView listView = (ListView) this.rightPopView
				.findViewById(R.id.listview);
		listView.addFooterView(view);
		this.rightPopAdapter = new RightPopAdapter(
				this.mActivity);
		this.rightPopAdapter.setItems(this.popItems);
		listView.setAdapter(this.rightPopAdapter);
		listView.setOnItemClickListener(new RightPopItemClickListener(this));
	}

	final void loadTopicGroups() {
		new HttpRequest().request(ApiUrls.getBaseUrl(mActivity), 9,
				new TopicGroupCallback(this), mActivity);
	}

	/**
	 * AppUtils.prepareRequest runs before the request is sent; loadTopicGroups sends its request
	 * without it.
	 */
	final void refreshBanners() {
		AppUtils.prepareRequest(mActivity);
		new HttpRequest().request(ApiUrls.getBaseUrl(mActivity), 16,
				new BannerCallback(this), mActivity);
	}

	/**
	 * Also assigns likePrefs as a side effect, which refreshPopItems depends on, so this must run
	 * before any refresh.
	 */
	private List buildPopItems() {
		this.likePrefs = mActivity.getSharedPreferences(ChooseLikeActivity.PREF_NAME, 0);
		List popItems = new ArrayList();
		Map deafultMap = new HashMap();
		// Icons of fixed entries are drawable resource ids stored as decimal strings, while liked
		// entries store the text after "|".
		deafultMap.put("icon", new StringBuilder(
				String.valueOf(R.drawable.rightpop_theme)).toString());
		deafultMap.put("type", "今日热点");
		popItems.add(deafultMap);
		deafultMap = new HashMap();
		deafultMap.put("icon", new StringBuilder(
				String.valueOf(R.drawable.rightpop_free)).toString());
		deafultMap.put("type", "限时免费");
		popItems.add(deafultMap);
		deafultMap = new HashMap();
		deafultMap.put("icon", new StringBuilder(
				String.valueOf(R.drawable.rightpop_month)).toString());
		deafultMap.put("type", "包月专区");
		popItems.add(deafultMap);
		Iterator iterator = this.likePrefs.getAll().keySet().iterator();
		while(iterator.hasNext()){
			String key = (String) iterator.next();
			String ss = this.likePrefs.getString(key, null);
			if (ss == null)
				continue;
			else if (key == null)
				continue;
			else{
				// For a stored value "name|pic" the entry gets type "name" and icon "pic"; a value
				// without "|" gets no icon key.
				if(ss.contains("|")){
					Map
					map = new HashMap();
					map.put("id", key);
					map.put("icon", ss.substring(ss
							.lastIndexOf("|") + 1, ss.length()));
					map.put("type",
							ss.substring(0, ss.lastIndexOf("|")));
					popItems.add(map);
				}else{
					Map
					map = new HashMap();
					map.put("id", key);
					map.put("type", ss);
					popItems.add(map);
				}
			}
		}
		return popItems;
	}
	
	private void loadBookRecords() {
		bookRows.clear();
		// The request is tagged with AppUtils.getRequestTag for this activity; bookRows is emptied
		// before sending.
		BookApi.getInstance().request(new BookRecordCallback(this), AppUtils.getRequestTag((Context) this));
	}
	
	List bookRows = new ArrayList();
	// 消息数据
	private void loadMessages() {
		messageRows.clear();
		// An empty user id is sent when no user is logged in.
		new MessageApi().request("0",
				"message",
				((UserSession.isLoggedIn() ? UserSession.getUser()
						.getUserId() : "")), new MessageCallback(this), AppUtils.getRequestTag((Context) this));
	}
	List messageRows = new ArrayList();
	/**
	 * Registered in onCreate for download-complete broadcasts and unregistered in onDestroy.
	 */
	private BroadcastReceiver downloadReceiver = new HomeReceiver(this);
	public void selectBookStore() {
		// Uses performClick so the radio group's checked-change listener handles the switch as if
		// the user tapped the button.
		bookStoreButton.performClick();
	}

	/**
	 * Rebuilds only the liked-category part of popItems from likePrefs; the three fixed entries at
	 * the head are kept.
	 */
	public void refreshPopItems() {
		List newPopItems = new ArrayList();
		Iterator iterator = likePrefs.getAll().keySet().iterator();
		while (iterator.hasNext()) {
			Map deafultMap = new HashMap();
			String key = (String) iterator.next();
			String ss = likePrefs.getString(key, null);
			if (ss == null)
				continue;
			else if (key == null)
				continue;
			else {
				if (ss.contains("|")) {
					deafultMap.put("id", key);
					deafultMap.put("icon", ss.substring(ss
							.lastIndexOf("|") + 1, ss.length()));
					deafultMap.put("type",
							ss.substring(0, ss.lastIndexOf("|")));
					newPopItems.add(deafultMap);
				} else {
					deafultMap.put("id", key);
					deafultMap.put("type", ss);
					newPopItems.add(deafultMap);
				}
			}
		}
		// Removing index 3 repeatedly drops every entry after the fixed three, e.g. a list of five
		// shrinks to three before the new entries are appended.
		while (this.popItems.size() > 3) {
			this.popItems.remove(3);
		}
		this.popItems.addAll(newPopItems);
		this.rightPopAdapter.refreshItems(this.popItems);
	}
	
	/**
	 * If external storage is not mounted, a centred toast (gravity 17) is shown, the time-exit
	 * action is broadcast and this activity finishes.
	 */
	public void checkSdCard() {
		final String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast toast=Toast.makeText(this, "SD卡被占用，软件即将退出", 0);
			toast.setGravity(17, 0, 0);
			toast.show();
			sendBroadcast(new Intent("com.telsario.reader.android.ACTION_TIMEEXIT"));
			finish();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.v("BD", "requestCode = " + requestCode);
		Log.v("BD", "resultCode = " + resultCode);
		if(requestCode == 1009){
			if (intent == null) {
				return;
			}
			if (intent.getBooleanExtra("success", false)) {
				refreshPopItems();
			}
			// The BooksFragment receives any 1009 result with a non-null intent, whether or not
			// "success" was true.
			BooksFragment bookFragment = (BooksFragment)getSupportFragmentManager().findFragmentByTag("BooksFragment");
			if(bookFragment!=null){
				bookFragment.onActivityResult(requestCode, resultCode, intent);
			}
		}else if (requestCode == 10001) {
			//Book store
			if (intent == null) {
				return;
			}
			String cmd = intent.getStringExtra("cmd");
			// Only a "bookstore" command switches content: the store fragment is added the first
			// time, and later results hide the bookshelf and show the existing store fragment.
			if(!TextUtils.isEmpty(cmd)&& TextUtils.equals("bookstore", cmd)){
				android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ftrans = fm.beginTransaction();
				if(fm.findFragmentByTag("OnlinebookFragment")==null){
					OnlinebookFragment onlineBookFragment = new OnlinebookFragment();
					ftrans.add(R.id.rContent, onlineBookFragment,"OnlinebookFragment").setTransitionStyle(
							android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				}else{
					ftrans.hide(fm.findFragmentByTag("BooksFragment"));
					ftrans.show(fm.findFragmentByTag("OnlinebookFragment"));
				}
				// commitAllowingStateLoss avoids the IllegalStateException that commit throws when
				// the activity state has already been saved.
				ftrans.commitAllowingStateLoss();
			}
		}
		
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		this.checkSdCard();
		isForeground = true;

		this.guideView = ((RelativeLayout) findViewById(R.id.rlGuide_home));
		this.guideView.setOnClickListener(new GuideClickListener(this));
		
		// The guide overlay appears only on the first launch of this screen; the flag is cleared
		// at once so later launches hide it.
		if (AppUtils.isFirstLaunchHome(this)) {
			this.guideView.setVisibility(View.VISIBLE);
			AppUtils.setFirstLaunchHome(this, Boolean.valueOf(false));
		} else {
			this.guideView.setVisibility(View.GONE);
		}
		this.rightSlider = ((SildingRightLayout) findViewById(R.id.sildingRightLayout));
		this.rightSlider.setOnSildingFinishListener(new RightSlideFinishListener(this));
		this.rightPanel = ((MyRightViewGroup) findViewById(R.id.myRight));
		this.rightPanel.setOnSildingRightListener(new RightSlideListener(this));
		registerReceiver(this.downloadReceiver, new IntentFilter(
				"android.intent.action.DOWNLOAD_COMPLETE"));
		//添加书架
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ftrans = fm.beginTransaction();
        // Looking fragments up by tag first keeps a recreated activity from adding a second copy
        // of fragments the FragmentManager restored.
        if (fm.findFragmentByTag("BooksFragment") == null) {
        	BooksFragment booksFragment = new BooksFragment();
            ftrans.add(R.id.rContent, booksFragment,"BooksFragment").setTransitionStyle(
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }else{
        	ftrans.show(fm.findFragmentByTag("BooksFragment"));
        }
        //猜你喜欢
        Fragment guessChild = fm.findFragmentByTag("GuessFragment");
        if (guessChild == null) {
        	GuessFragment guessFragment = new GuessFragment();
            ftrans.add(R.id.GuessContent, guessFragment,"GuessFragment");
        }else{
        	ftrans.show(guessChild);
        }
       
        
        // The bookshelf and guess fragments are added or shown in this single transaction.
        ftrans.commit();
       
		((ImageButton) findViewById(R.id.back))
				.setOnClickListener(new BackClickListener(this));
		((ImageView) findViewById(R.id.personCenter))
				.setOnClickListener(new PersonCenterClickListener(this));
		((ImageView) findViewById(R.id.top_menu_more))
				.setOnClickListener(new TopMenuClickListener(this));
		this.bookShelfButton = ((RadioButton) findViewById(R.id.bookShelf));
		this.bookShelfButton.setText(getString(R.string.usr_book));
		this.bookStoreButton = ((RadioButton) findViewById(R.id.bookStore));
		this.bookStoreButton.setText(getString(R.string.bookstore_text));
		((RadioGroup) findViewById(R.id.topbarRadioGroup))
				.setOnCheckedChangeListener(new TopbarCheckedListener(this));
		// Must stay in onCreate, as refreshPopItems and onActivityResult code 1009 rely on the
		// popup list and adapter it creates.
		setupRightPopup();
	}

	protected void onDestroy() {
		super.onDestroy();
		isForeground = false;
		unregisterReceiver(this.downloadReceiver);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Key code 4 is the back key; only its first, non-repeated event is handled here, and all
		// other keys go to super.
		if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
			if ((this.rightSlider != null)
					&& (!this.rightSlider.finishing)) {
				this.rightSlider.scrollToFinish();
				this.rightSlider.setBackgroundColor(Color.argb(0, 0, 0, 0));
			} else {
				onBack();
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public boolean onLoadingDialogBack() {
		boolean result;
		// Returns true when the open right slider was closed, telling the caller the back press
		// was consumed.
		if ((this.rightSlider != null) && (!this.rightSlider.finishing)) {
			this.rightSlider.scrollToFinish();
			this.rightSlider.setBackgroundColor(Color.argb(0, 0, 0, 0));
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// The runnable runs one second after each resume, and book records and messages are
		// requested again every time.
		new Handler().postDelayed(new DelayedResumeRunnable(this), 1000L);
		loadBookRecords();
		loadMessages();
		super.onResume();
	}
}
