/*
 * Builds the bookshelf screen: a list whose header holds a banner pager with one dot per banner,
 * and whose adapter shows stored reading records inside a three-column guess list. onCreateView
 * starts the preset, recommendation and topic loads and the banner auto-scroll. The callbacks and
 * listeners held as fields each get this fragment. onActivityCreated uploads unfinished reading
 * ids along with the previous login time, and onResume reloads the shelf from DataManager. The
 * scheduler runs from the first startAutoScroll until onDestroyView shuts it down.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.activity.HomeActivity;
import com.telsario.reader.android.adapter.BookAdapter;
import com.telsario.reader.android.adapter.BookItemListener;
import com.telsario.reader.android.adapter.GuessListAdapter;
import com.telsario.reader.android.adapter.ViewPagerAdapter2;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.manager.PresetManager;
import com.telsario.reader.android.net.api.BookApi;
import com.telsario.reader.android.net.api.CategoryApi;
import com.telsario.reader.android.net.api.HttpRequest;
import com.telsario.reader.android.net.api.TopbarCheckedListener;
import com.telsario.reader.android.model.BannerItem;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.LoadingView;
import com.telsario.reader.android.window.BookPopupWindow;
import com.telsario.reader.android.window.PopupMenuCallback;
import com.telsario.reader.yidong.api.ApiUrls;
import com.loopj.android.myimage.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BooksFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener {
	private static final String prefsName = null;
	public static String presetPrefsName = "BookPreseted";
	PresetManager dataManager;
	private View headView;
	HomeActivity homeActivity;
	View rootView;
	LoadingView loadingView;
	Activity activity;
	private ListView listView;
	GuessListAdapter adapter;
	BookAdapter bookAdapter;
	int pageIndex = 1;
	int scrollOffset = 0;
	boolean pendingRefresh = false;
	Handler uiHandler = new UiHandler(this);
	BookPopupWindow popupMenu;
	ViewPager viewPager;
	private ScheduledExecutorService scheduler;
	ArrayList bannerItems;
	private BookItemListener itemListener = new BookItemListenerImpl(this);
	private View.OnClickListener onTopicClick = new TopicClickListener(this);
	private View.OnClickListener onMoreClick = new MoreClickListener(this);
	View.OnClickListener onDotClick = new DotClickListener(this);
	PopupMenuCallback menuCallback = new MenuCallbackImpl(this);
	private boolean initialized = false;

	/**
	 * Creates the PresetManager on first use so later calls reuse one instance, then calls
	 * setPreset with the status and true.
	 */
	final void setBookStatus(String bookid, String status) {
		if (dataManager == null) {
			dataManager = new PresetManager();
		}
		dataManager.setPreset(status, true);

	}

	private void loadRecommendBooks() {
		HttpRequest request = new HttpRequest();
		request.load(ApiUrls.get(activity),
				13, new RecommendCallback(this), activity);

	}

	/**
	 * The null check makes this run once per view. The first auto-scroll tick fires
	 * after 10 s, then every 3 s, on the scheduler's background thread rather than the UI thread.
	 */
	private void startAutoScroll() {
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new AutoScrollTask(this), 10, 3,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * Replaces the shelf adapter's list with the records DataManager returns for false. onResume
	 * calls it so the shelf matches the stored records each time the fragment returns.
	 */
	final void refreshBookshelf() {
		List books = DataManager.getInstance().getRecords(false);
		bookAdapter.setBooks(books);
	}

	/**
	 * Sends the ids of up to 21 unfinished, not yet uploaded records together with the previous
	 * login time. Any exception is printed and swallowed, so a failure here doesn't stop
	 * onActivityCreated.
	 */
	private void uploadReadingBooks() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date d = new Date(System.currentTimeMillis());
			String lastLoginTime = formatter.format(d);
			SharedPreferences shared = this.getActivity()
					.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			// The old value is read before the new time is written, so the request gets the
			// previous login. On the first run there is no old value, and the current time is
			// used.
			String previous = shared.getString("LoginTime", lastLoginTime);
			SharedPreferences.Editor edit = shared.edit();
			edit.putString("LoginTime", lastLoginTime);
			edit.commit();
			List<ReadRecord> records = DataManager.getInstance()
					.getRecords(false);
			if (records != null && records.size() > 0) {
				// Comma-separated ids of unfinished books not yet flagged
				StringBuffer bookIDs = new StringBuffer();
				int count = 0;
				ReadRecord tmp;
				Iterator iterator = records.iterator();
				do {
					// The check runs before each append and breaks only once count exceeds 20.
					// With count starting at 0, the loop stops after 21 ids.
					if (!iterator.hasNext() || count > 20) {
						break;
					}
					tmp = (ReadRecord) iterator.next();
					if (!tmp.status.equals("已完结") && !tmp.uploaded) {
						bookIDs.append(tmp.bookId).append(",");
						count++;
					}
				} while (true);
				// True once at least one id and its trailing comma were appended. The last comma
				// is then dropped, so "12,34," becomes "12,34".
				if ((bookIDs.length() - 1) > 0) {
					bookIDs.deleteCharAt(bookIDs.length() - 1);
					TopbarCheckedListener.getInstance().requestUpdates(previous,
							bookIDs.toString(), new ReadingUploadCallback(this, records),
							AppUtils.hasNetwork(getActivity()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties booksList before the request so results from an earlier load don't stay in it.
	 */
	private void loadTopics() {
		booksList.clear();
		BookApi.getInstance().load(new BookListCallback(this), AppUtils.hasNetwork(activity));
	}

	List booksList = new ArrayList();

	/**
	 * 加载预设 书籍
	 */
	public void loadPresetBooks() {
		SharedPreferences shared = getActivity().getSharedPreferences(
				presetPrefsName, Context.MODE_PRIVATE);
		Boolean preseted = shared.getBoolean("Preseted", false);
		// Requests preset books only while the flag is false. onResume calls this again, so the
		// request repeats on each resume until true is stored under "Preseted".
		if (!preseted) {
			CategoryApi.getInstance().load(ApiUrls.get(activity), "27",
					"1", String.valueOf(8), new PresetCallback(this),
					AppUtils.isNetworkAvailable(getActivity(), false));
		}
	}

	/**
	 * Builds one SmartImageView per banner, tagged with its BannerItem for the click listener, and
	 * one dot per banner. It returns at once on null or empty input, which also keeps
	 * bannerDots.get(0) from failing.
	 */
	protected void showBanners(final ArrayList bannerItems) {
		if (bannerItems == null || bannerItems.size() <= 0) {
			return;
		}
		LinearLayout llDotLayout = (LinearLayout) this.headView
				.findViewById(R.id.homepage_topic_dots_layout);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		List bannerViews = new ArrayList();
		for (int i = 0; i < bannerItems.size(); i++) {
			SmartImageView icon = new SmartImageView(activity);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setImageUrl(((BannerItem) bannerItems.get(i)).imageUrl);
			icon.setTag(bannerItems.get(i));
			icon.setOnClickListener(new BannerClickListener(this));
			bannerViews.add(icon);
		}

		List bannerDots = new ArrayList();

		for (int i = 0; i < bannerItems.size(); i++) {
			ImageView img = new ImageView(activity);
			// Converts 1.5 dp to pixels for each dot's left and right margin. The int cast
			// truncates, so 2.25 px on a 1.5-density screen becomes 2.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1.5f, activity
							.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(padding, 0, padding, 0);
			img.setLayoutParams(params); // 设置间距
			img.setBackgroundResource(R.drawable.homepage_topic_dot_bgbt);
			bannerDots.add(i, img);
			llDotLayout.addView(img);
		}

		((View) bannerDots.get(0)).setSelected(true);
		// The first dot is already selected to match page 0. BannerPageListener receives the same
		// dot list.
		ViewPagerAdapter2 topicAdapter = new ViewPagerAdapter2();
		topicAdapter.setViews(bannerViews);
		viewPager.setAdapter(topicAdapter);
		viewPager.setOnPageChangeListener(new BannerPageListener(this,
				bannerDots));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView exists here because onCreateView runs before onActivityCreated.
		listView.setOnScrollListener(new BookListScrollListener(this));
		uploadReadingBooks();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = this.getActivity();
		homeActivity = ((HomeActivity) this.getActivity());
		rootView = inflater.inflate(R.layout.books_fragment,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.lsGrid);
		// Inflated without a parent. The header and the empty footer view are added before
		// setAdapter, because older ListView versions reject addHeaderView after an adapter is
		// set.
		headView = inflater.inflate(R.layout.layout_bookshelf_headview, null);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		listView.addHeaderView(headView);
		listView.addFooterView(new View(getActivity()));
		bookAdapter = new BookAdapter(getActivity(), itemListener);
		// GuessListAdapter is given bookAdapter and is the adapter set on the list, while
		// refreshBookshelf only touches bookAdapter.
		adapter = new GuessListAdapter(getActivity(), bookAdapter);
		adapter.setColumnCount(3);
		adapter.setItemListener(new GuessItemListener(this));
		adapter.setMoreListener(new GuessMoreListener(this));
		listView.setAdapter(adapter);
		loadPresetBooks();
		loadRecommendBooks();
		startAutoScroll();
		loadTopics();
		return rootView;
	}

	@Override
	public boolean onLongClick(View view) {
		// The popup is built once and reused on later long presses. Returning true consumes the
		// long press, so no click follows it.
		if (popupMenu == null) {
			popupMenu = new BookPopupWindow(getActivity());
			popupMenu.setCallback(menuCallback);
			popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		popupMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Stops the auto-scroll thread along with the view and nulls the field. This lets
		// startAutoScroll start a fresh scheduler the next time the view is created.
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		pendingRefresh = false;
		refreshBookshelf();
		loadPresetBooks();
	}


}
