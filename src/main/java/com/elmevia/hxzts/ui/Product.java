/*
 * Shows a book's detail screen, opened through launch with a "bookid" extra. onCreate builds the
 * views, reads the intent, shows where the user last stopped listening, and starts loading the
 * episode list and the book's details. The base activity reports back through onEpisodesLoaded,
 * showProductInfo and removeFooter. Each onResume rebuilds the banner ad in rootLayout and
 * refreshes the last-listened line from the play-record DAO. The options menu and the base class's
 * ProductClickListener route the remaining actions.
 */
package com.elmevia.hxzts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.hxzts.adapter.ProductEpisodeAdapter;
import com.elmevia.hxzts.base.BaseProductActivity;
import com.elmevia.hxzts.data.Category;
import com.elmevia.hxzts.data.PlayRecord;
import com.elmevia.hxzts.data.ProductInfo;
import com.elmevia.hxzts.db.PlayRecordDao;
import com.elmevia.hxzts.util.Utils;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

public class Product extends BaseProductActivity {

	private static String TAG = Product.class.getSimpleName();
	private TextView titleView = null;
	private ProductClickListener clickListener;
	private ImageView coverImage = null;
	private ImageView shareImage = null;
	private TextView latestEpisodeView = null;
	private TextView airTimeView = null;
	private TextView updateTimeView = null;
	private TextView episodeCountView = null;
	private TextView playCountView = null;
	TextView introView = null;
	ImageButton backButton = null;
	ListView episodeList = null;
	private ImageButton favoriteButton = null;
	private ImageButton commentButton = null;
	private ImageButton downloadButton = null;
	private ImageButton shareButton = null;
	private ImageView coverView = null;

	// ads
	private AdView adView;
	private RelativeLayout rootLayout;
	View footerView;

	/**
	 * Registers the instance with the base activity under its simple class name when constructed.
	 */
	public Product() {
		registerActivity(Product.class.getSimpleName(), this);
	}

	/**
	 * Does nothing, with no message, when the network is unavailable. The book id travels as the
	 * "bookid" extra.
	 */
	public static void launch(Context context, String bookId) {
		if (Utils.isNetworkAvailable(context)) {
			Intent intent = new Intent(context, Product.class);
			intent.putExtra("bookid", bookId);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(2130903243);

		rootLayout = (RelativeLayout) findViewById(2131297224);
		initViews();

		// 获取intent中的数据
		handleIntent(getIntent());

		// Intent data must be read first so getBookId is set before the record lookup and the
		// loads.
		updateLatestEpisode();

		loadEpisodes();

		loadProductInfo();

		enableAutoLoad(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131492865, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the application's handler after destruction so nothing keeps posting to this
		// screen.
		app.setHandler((Handler)null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack(this);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled in the switch.
		switch (item.getItemId()) {
		case 2131297512:
			shareProduct();
			break;
		case 2131297511:
			openSettings(getApplicationContext());
			break;
		case 2131297513:
			showPopup();
			break;
		case 2131297510:
			exitApp();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();

		updateLatestEpisode();

		// Resets reloadNeeded after each resume refresh.
		reloadNeeded = false;
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "onStart");
		super.onStart();
	}

	/**
	 * Shows the stored episode name and formatted position for this book. It falls back to the
	 * not-yet-listened text when there is no book id, no play record, or an empty position.
	 */
	private void updateLatestEpisode() {
		if (getBookId() == null) {
			latestEpisodeView.setText("未收听，即将收听第一集");
		} else {
			PlayRecord episode = PlayRecordDao.getInstance().findByBookId(getBookId());
			if (episode != null && !TextUtils.isEmpty(episode.playPosition)) {
				latestEpisodeView.setText(episode.episodeName + "  "
						+ Utils.formatPosition(episode.playPosition));
			} else {
				latestEpisodeView.setText("未收听，即将收听第一集");
			}

		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(2131296351);
		clickListener = new ProductClickListener(this);
		coverImage = (ImageView) findViewById(2131296352);
		coverImage.setImageResource(2130837885);
		coverImage.setOnClickListener(clickListener);
		shareImage = (ImageView) findViewById(2131297471);
		shareImage.setImageResource(2130837896);
		shareImage.setOnClickListener(clickListener);
		shareImage.setVisibility(View.VISIBLE);
		coverView = (ImageView) findViewById(2131297256);
		latestEpisodeView = (TextView) findViewById(2131297258);
		airTimeView = (TextView) findViewById(2131297259);
		updateTimeView = (TextView) findViewById(2131297260);
		episodeCountView = (TextView) findViewById(2131297261);
		playCountView = (TextView) findViewById(2131297262);
		introView = (TextView) findViewById(2131297269);
		introView.setOnClickListener(clickListener);
		backButton = (ImageButton) findViewById(2131297270);
		backButton.setOnClickListener(clickListener);

		episodeList = (ListView) findViewById(2131297267);
		episodeList.setOnScrollListener(new ProductScrollListener(this));
		// The footer is added before loadEpisodes sets an adapter, as older ListView versions
		// require, and its reference is kept so removeFooter can drop it.
		episodeList.addFooterView(createFooterView());

		favoriteButton = (ImageButton) findViewById(2131297257);
		favoriteButton.setOnClickListener(clickListener);

		commentButton = (ImageButton) findViewById(2131297266);
		commentButton.setOnClickListener(clickListener);

		downloadButton = (ImageButton) findViewById(2131297264);
		downloadButton.setOnClickListener(clickListener);

		shareButton = (ImageButton) findViewById(2131297265);
		shareButton.setOnClickListener(clickListener);

		View adContainer = findViewById(2131296519);
		setupAdContainer(adContainer, new ProductAdContainerListener(this));
	}

	/**
	 * Runs on every resume. Clearing rootLayout first removes the previous AdView, so only the
	 * newest one is attached and fetching.
	 */
	private void loadAd() {
		adView = new AdView(this, AdSize.BANNER, "YOUR_APP_ID",
				"YOUR_POS_ID");
		adView.setAdListener(new ProductAdListener(this));
		rootLayout.removeAllViews();
		rootLayout.addView(adView);
		AdRequest adRequest = new AdRequest(); // 创建一个AdRequest实例
		adView.fetchAd(adRequest); // 发起广告请求
	}

	@Override
	public void onEpisodesLoaded(ProductEpisodeAdapter adapter, Category category) {
		episodeList.setAdapter(adapter);
		// The scroll listener set in initViews is replaced by a fresh instance whenever episodes
		// arrive.
		episodeList.setOnScrollListener(new ProductScrollListener(this));
		episodeList.setOnItemClickListener(new ProductItemClickListener(this));
	}

	@Override
	public void showProductInfo(ProductInfo product) {
		titleView.setText(product.title);
		titleView.requestFocus();

		imageLoader.coverLoader.display(coverView, product.coverUrl);

		// Fields longer than five characters are cut to five plus an ellipsis. "abcdefg" becomes
		// "abcde...", while a five-character value is shown whole.
		if (product.updateInfo.length() > 5) {
			updateTimeView.setText(getResources()
					.getString(2131362274)
					+ product.updateInfo.substring(0, 5) + "...");
		} else {
			updateTimeView.setText(getResources().getString(
					2131362274)
					+ product.updateInfo);
		}

		if (product.startInfo.length() > 5) {
			airTimeView.setText(getResources().getString(
					2131362275)
					+ product.startInfo.substring(0, 5) + "...");
		} else {
			airTimeView.setText(getResources().getString(
					2131362275)
					+ product.startInfo);
		}

		// 全集或集数
		if (product.status.equals("已完结")) {
			episodeCountView.setText(product.episodeCount + "集全");
		} else {
			episodeCountView.setText(product.episodeCount + "集");
		}

		// 播放量
		playCountView.setText("点播量:" + product.playCount);

		introView.setText("简介：" + Utils.formatIntro(product.intro));
	}

	@Override
	public void onStateChanged(boolean playState) {

	}

	@Override
	public void removeFooter() {
		episodeList.removeFooterView(footerView);
	}

	/**
	 * Stores the inflated footer in footerView, the same view that removeFooter later detaches.
	 */
	public View createFooterView() {
		footerView = getLayoutInflater().inflate(2130903281, null);
		return footerView;
	}

}
