/*
 * Drives the playback screen, a two-page ViewPager with the player on page 0 and the episode list
 * on page 1, plus a sliding tab indicator and a banner of recommendations. The base activity's
 * player reports through the PlayerCallback methods here, which update the seek bar, time labels,
 * title and the enabled state of the previous and next buttons. Playback state is also polled by a
 * PlayPeriodicTask on a single-thread scheduled executor: R starts it in onStart and
 * stopProgressUpdates shuts it down in onDestroy. The player is bound in onCreate, attached in
 * onResume and detached in onStop. Helper listener classes receive this activity and read its
 * package-visible fields directly.
 */
package com.elmevia.hxzts.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevia.hxzts.adapter.ContextPagerAdapter;
import com.elmevia.hxzts.adapter.PlayEpisodeAdapter;
import com.elmevia.hxzts.adapter.RecommendPagerAdapter;
import com.elmevia.hxzts.base.BasePlayActivity;
import com.elmevia.hxzts.data.RecommendItem;
import com.elmevia.hxzts.data.RecommendList;
import com.elmevia.hxzts.layout.PlayProgress;
import com.elmevia.hxzts.navigation.PageHistory;
import com.elmevia.hxzts.window.PlayerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Play extends BasePlayActivity implements PlayerCallback {

	private Context context;
	ViewPager recommendPager;
	private PlayProgress progressView;
	private RelativeLayout rootLayout;

	List recommendList;
	private ViewPager contentPager;
	private View recommendContainer;

	/**
	 * Registers the instance with the base activity under its simple class name as soon as it is
	 * constructed.
	 */
	public Play() {
		registerActivity(Play.class.getSimpleName(), this);
	}

	/**
	 * Null means polling is stopped, and R checks this so only one executor exists at a time.
	 */
	private ScheduledExecutorService progressScheduler;

	// 事件处理
	private PlayControlClickListener controlListener;
	/**
	 * indicatorWidth, indicatorOffset and lastPage are shared with ContextPageChangeListener,
	 * which uses them to compute the indicator's slide distance and direction.
	 */
	int indicatorWidth;

	private TextView titleView = null;
	private TextView subtitleView = null;
	private ImageView coverImage = null;
	private SeekBar seekBar = null;
	ImageView indicatorImage = null;
	private ImageView prevButton = null;
	private ImageView playButton = null;
	private ImageView nextButton = null;
	private ImageView modeButton = null;
	private TextView statusText = null;
	private TextView elapsedText = null;
	private TextView totalText = null;
	private ImageView favoriteButton = null;
	private ImageView shareButton = null;

	private List pageViews = null;
	ImageView indicatorView = null;

	public View footerView = null;

	ListView episodeList = null;

	int currentPage = 1;
	int indicatorOffset = 0;
	int lastPage = 0;

	Handler progressHandler = new PlayProgressHandler(this);

	Handler episodeHandler = new PlayEpisodeHandler(this);

	/**
	 * 初始化pager
	 */
	private void initPager() {

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList();
		// The order of these two pages fixes their indices: initPlayerViews reads its widgets from
		// index 0 and initEpisodeList reads from index 1.
		pageViews.add(inflater.inflate(2130903195, null));
		pageViews.add(inflater.inflate(2130903194, null));

		contentPager = (ViewPager) findViewById(2131297232);
		contentPager.setAdapter(new ContextPagerAdapter(pageViews));
		contentPager.setOnPageChangeListener(new ContextPageChangeListener(this));
		contentPager.setCurrentItem(0);

		// 初始化选集ListView
		initEpisodeList();

	}

	/**
	 * 初始化选集列表
	 */
	private void initEpisodeList() {
		episodeList = (ListView) ((View) pageViews.get(1)).findViewById(2131297022);
		// The footer is added before any adapter is set (showEpisodes sets it later), which older
		// ListView versions require.
		episodeList.addFooterView(createFooterView());
		episodeList.setOnScrollListener(new PlayEpisodeScrollListener(this));
		episodeList.setOnItemClickListener(new PlayEpisodeClickListener(this));
	}

	/**
	 * 初始化指示器
	 */
	private void initIndicator() {
		indicatorView = (ImageView) findViewById(2131297229);

		Bitmap bmpTabLine = BitmapFactory.decodeResource(getResources(), 2130837596);
		indicatorWidth = bmpTabLine.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centres the tab line within the first half of the screen. For example, a 720 px screen
		// and a 120 px bitmap give (360 - 120) / 2 = 120 px.
		indicatorOffset = (dm.widthPixels / 2 - indicatorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(indicatorOffset, 0);
		indicatorView.setImageMatrix(matrix);
	}

	/**
	 * 初始化播放器控制按钮
	 */
	private void initPlayerViews() {

		statusText = (TextView) findViewById(2131296351);
		statusText.setText("正在播放");
		statusText.setSelected(true);

		// The cover, title, subtitle and loading view live on pager page 0, not in the activity
		// layout, so they are found through that page's view.
		coverImage = (ImageView) ((View) pageViews.get(0)).findViewById(2131297026);
		titleView = (TextView) ((View) pageViews.get(0)).findViewById(2131297023);
		subtitleView = (TextView) ((View) pageViews.get(0)).findViewById(2131297024);
		progressView = (PlayProgress) ((View) pageViews.get(0)).findViewById(2131297027);
		elapsedText = (TextView) findViewById(2131297235);
		totalText = (TextView) findViewById(2131297237);

		controlListener = new PlayControlClickListener(this);

		shareButton = (ImageView) findViewById(2131296352);
		shareButton.setImageResource(2130837885);
		shareButton.setOnClickListener(controlListener);

		favoriteButton = (ImageView) findViewById(2131297238);
		favoriteButton.setOnClickListener(controlListener);

		prevButton = (ImageView) findViewById(2131297239);
		prevButton.setOnClickListener(controlListener);

		playButton = (ImageView) findViewById(2131297240);
		playButton.setOnClickListener(controlListener);

		nextButton = (ImageView) findViewById(2131297241);
		nextButton.setOnClickListener(controlListener);

		modeButton = (ImageView) findViewById(2131297242);
		modeButton.setOnClickListener(controlListener);

		// 初始化进度条
		seekBar = (SeekBar) findViewById(2131297236);
		seekBar.setOnSeekBarChangeListener(new PlaySeekBarListener(this));

		indicatorImage = (ImageView) findViewById(2131297233);
	}

	/**
	 * Creates the executor only when none exists. Because the unit is seconds, the first
	 * PlayPeriodicTask runs 10 s after start and then every 3 s.
	 */
	final void R() {
		if (progressScheduler == null) {
			progressScheduler = Executors.newSingleThreadScheduledExecutor();
			progressScheduler.scheduleAtFixedRate(new PlayPeriodicTask(this), 10, 3, TimeUnit.SECONDS);
		}
	}

	public View createFooterView() {
		footerView = getLayoutInflater().inflate(2130903281, null);
		return footerView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903238);
		getWindow().setBackgroundDrawable(null);

		context = this;

		// initPager must run before initPlayerViews because the player widgets are looked up
		// inside the inflated pager pages.
		initIndicator();
		initPager();
		initPlayerViews();
		handleIntent(getIntent());

		bindPlayer();

		rootLayout = (RelativeLayout) findViewById(2131297224);
		recommendContainer = findViewById(2131297225);

		// Sizes the recommendation strip from the screen width. A 1080 px width gives 1080 ×
		// 0.18867923 ≈ 203.77, truncated to 203 px.
		int height = (int) (0.18867923f * app.getScreenWidth());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		params.setMargins(0, 0, 0, 0);
		recommendContainer.setLayoutParams(params);

		loadRecommends();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopProgressUpdates();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key release is handled, by goBack, and it is consumed; auto-repeats
		// and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack(this);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		attachPlayer();
	}

	@Override
	protected void onStart() {
		// Refreshes the online/local label and starts polling before super.onStart. R is
		// idempotent, so repeated onStart calls are harmless.
		updateSourceLabel();
		R();
		super.onStart();
	}

	@Override
	protected void onStop() {
		detachPlayer();
		super.onStop();
	}

	/**
	 * shutdown lets an already running task finish. Clearing the field lets a later R create a
	 * fresh executor.
	 */
	public void stopProgressUpdates() {
		if (progressScheduler != null) {
			progressScheduler.shutdown();
			progressScheduler = null;
		}
	}

	@Override
	public void onProgress(int currentPosition) {
		seekBar.setProgress(currentPosition);
	}

	@Override
	public void onPlayComplete(int currentPosition, Boolean complete) {

	}

	@Override
	public void onBufferProgress(int cachedPosition, String cacheTime) {
		seekBar.setSecondaryProgress(cachedPosition);
		elapsedText.setText(cacheTime);
	}

	@Override
	public void showEpisodes(PlayEpisodeAdapter adapter) {
		// A null adapter keeps the current list contents. When the base class reports no further
		// pages, the loading footer is dropped.
		if (adapter != null) {
			episodeList.setAdapter(adapter);
		}
		if (!hasMorePages()) {
			// 已经是最后一页了
			episodeList.removeFooterView(footerView);
		}
	}

	@Override
	public void showRecommends(RecommendList recommend) {
		// Returns without touching the pager when there are no items, so an empty response leaves
		// the previous banner in place.
		if (recommend == null || recommend.getItems() == null || recommend.getItems().size() == 0) {
			return;
		}

		// Builds one image per item and tags it with its RecommendItem, so RecommendClickListener
		// can recover the item from the tapped view.
		recommendList = new ArrayList();
		for (int i = 0; i < recommend.getItems().size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.bannerLoader.display(imageView, ((RecommendItem) recommend.getItems().get(i)).getImageUrl());
			imageView.setTag(recommend.getItems().get(i));
			imageView.setOnClickListener(new RecommendClickListener(this));

			recommendList.add(imageView);
		}

		LinearLayout scale = (LinearLayout) findViewById(2131297015);
		List imageViews = new ArrayList();
		// Page dots, each 5 dp square with 2 dp side margins, are built only for two or more
		// items. The first dot starts selected, and with one item the change listener gets an
		// empty list.
		if (recommend.getItems().size() > 1) {
			for (int i = 0; i < recommend.getItems().size(); i++) {
				ImageView imageView = new ImageView(this);
				int scaleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						getResources().getDisplayMetrics());
				int scaleSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
						getResources().getDisplayMetrics());
				LinearLayout.LayoutParams scaleParams = new LinearLayout.LayoutParams(scaleWidth, scaleWidth);
				scaleParams.setMargins(scaleSpace, 0, scaleSpace, 10);
				imageView.setLayoutParams(scaleParams);
				imageView.setBackgroundResource(2130838156);
				imageViews.add(i, imageView);
				scale.addView(imageView);
			}
			((View) imageViews.get(0)).setSelected(true);
		}

		recommendPager = (ViewPager) recommendContainer.findViewById(2131296524);
		recommendPager.setAdapter(new RecommendPagerAdapter(recommendList, this));
		recommendPager.setOnPageChangeListener(new RecommendPageChangeListener(this, imageViews));
		recommendPager.setOnTouchListener(new RecommendTouchListener(this));
	}

	@Override
	public void onPlayStateChanged(boolean play) {
		// Ignores state changes until the player is prepared, so the play button's icon only
		// follows a loaded track.
		if (isPrepared()) {
			if (play) {
				playButton.setImageResource(2130838132);
			} else {
				playButton.setImageResource(2130838159);
			}
		}
	}

	@Override
	public void onPrepared() {

		// Marks the player ready, then resets the title, time labels, cover and both seek-bar
		// progresses for the new track.
		playerReady = true;

		titleView.setText(getTitleText());
		subtitleView.setText(getSubtitleText());
		elapsedText.setText("00:00");
		totalText.setText(getDurationText());

		loadCover(coverImage);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		playButton.setImageResource(2130838132);
		// The first/last checks combine to set each button. A single-episode book ends with both
		// buttons unclickable, because the last-episode branch disables next after the
		// first-episode branch enabled it. A middle episode leaves both clickable.
		boolean first = isFirstEpisode();
		if (first) {
			prevButton.setClickable(false);
			prevButton.setImageResource(2130838098);
			nextButton.setClickable(true);
			nextButton.setImageResource(2130838097);
		} else {
			prevButton.setClickable(true);
			prevButton.setImageResource(2130838175);
		}
		if (isLastEpisode()) {
			if (!first) {
				prevButton.setClickable(true);
				prevButton.setImageResource(2130838175);
			}
			nextButton.setClickable(false);
			nextButton.setImageResource(2130838097);
		} else {
			nextButton.setClickable(true);
			nextButton.setImageResource(2130838090);
		}

	}

	@Override
	public void removeLoadingFooter() {
		episodeList.removeFooterView(footerView);
	}

	@Override
	public void onLoadingStart() {
		progressView.start();
	}

	@Override
	public void onLoadingStop() {
		progressView.stop();
	}

	@Override
	public void updateSourceLabel() {
		if (!isLocalPlay()) {
			statusText.setText("正在播放-在线");
		} else {
			statusText.setText("正在播放-本地");
		}
		statusText.setSelected(true);
	}

	public static class ContextPageChangeListener implements ViewPager.OnPageChangeListener
	{
		public ContextPageChangeListener(Play play) {
			owner = play;
		}

		final Play owner;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			Animation animation = null;
			// Distance between the two tab positions: two offsets plus one bitmap width. With a
			// 120 px offset and width, that is 360 px, half of a 720 px screen.
			int one = owner.indicatorOffset * 2 + owner.indicatorWidth;// 页卡1 -> 页卡2 偏移量
			switch (arg0) {
			// Page 0 slides back only when coming from page 1.
			case 0:
				if (owner.lastPage == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				owner.indicatorImage.setImageResource(2130838160);
				break;
			case 1:

				// Coming from the DownLoadFile screen, page 1 lists the local book's episodes when
				// one is set. Otherwise online episodes are fetched only while episodesLoaded is
				// false.
				if (PageHistory.getInstance().getFromPage().equals(DownLoadFile.class.getSimpleName())) {
					if (owner.getLocalBook() != null) {
						// 本地播放
						owner.loadLocalEpisodes();
					}
				} else {
					if (!owner.episodesLoaded) {
						owner.loadOnlineEpisodes();
					}
				}

				if (owner.lastPage == 0) {
					animation = new TranslateAnimation(owner.indicatorOffset, one, 0, 0);
				}
				owner.indicatorImage.setImageResource(2130838161);
				break;
			}
			// Recorded before the animation starts, so the next selection knows which way to
			// slide.
			owner.lastPage = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			owner.indicatorView.startAnimation(animation);
		}
	}

}
