/*
 * Shows the detail screen for one book. The book id arrives as the "id" intent extra. Details come
 * either from the static sCachedBook or from a ClassDetailRequest, and bindBookInfo then fills the
 * labels, price, buy button and download controls before starting the background services. The
 * download and chapter services are started and bound through the application context, and their
 * receivers report back through the DownloadCallback2 and ChapterListener methods, which match
 * each update to this book by bookId or by download-list position. AppConfig's currentBook is the
 * shared state that most purchase and download paths read, and showBuyDialog also writes to it.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.adapter.ChapterAdapter;
import com.telsario.reader.android.adapter.ChapterListAdapter2;
import com.telsario.reader.android.adapter.RecommendAdapter;
import com.telsario.reader.android.service.ChapterCallback;
import com.telsario.reader.android.service.ChapterListener;
import com.telsario.reader.android.service.ChaptersReceiver;
import com.telsario.reader.android.service.ChaptersService;
import com.telsario.reader.android.service.DownloadCallback;
import com.telsario.reader.android.service.DownloadCallback2;
import com.telsario.reader.android.service.DownloadReceiver;
import com.telsario.reader.android.service.DownloadService;
import com.telsario.reader.android.net.request.CatalogRequest;
import com.telsario.reader.android.net.request.ClassDetailRequest;
import com.telsario.reader.android.net.request.CommentApi;
import com.telsario.reader.android.net.request.DownloadRecordRequest;
import com.telsario.reader.android.net.request.FullDownloadRequest;
import com.telsario.reader.android.net.request.RecommendRequest;
import com.telsario.reader.android.net.request.StatisticsRequest;
import com.telsario.reader.android.fragment.GuessFragment;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.BookDetail;
import com.telsario.reader.android.model.BookInfo;
import com.telsario.reader.android.model.ChapterListResult;
import com.telsario.reader.android.model.DownloadTask;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.ty.BackHandler;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.MyListView;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.android.window.BuyDialog;
import com.telsario.reader.yidong.PendingChapter;
import com.telsario.reader.yidong.api.ApiUrls;
import com.loopj.android.myimage.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends BaseActivity implements OnClickListener, DownloadCallback2,ChapterListener{
	static String TAG=ProductActivity.class.getSimpleName();

	RecommendAdapter recommendAdapter;
	SharedPreferences recommendPrefs;
	/**
	 * Paging state sent with the recommendation request. It is read from the recommend_state_pre
	 * preferences under a per-class key and defaults to 1.
	 */
	int recommendState;
	TextView tvComment;
	private Button btnSendComment;

	Dialog addShelfDialog;
	private BookInfo bookInfo;
	/**
	 * onClick ignores every click while this is false. Within this class it is set only when
	 * sCachedBook was present during initViews.
	 */
	boolean isFromCache;
	/**
	 * isFinished is true when the book state contains 完结. isFree is set when feeType is "0", and
	 * bindBookInfo never resets it to false.
	 */
	private boolean isFinished, isFree;
	/**
	 * False only when the server's buyState is exactly "0"; any other value counts as bought.
	 */
	private boolean isPurchased;

	private String token;
	private String userId;
	private SharedPreferences tokenPrefs;

	Context context;
	Activity activity;

	/**
	 * Launch helper. A channel id of "0" blocks the launch with a toast asking the user to
	 * restart; otherwise the id travels as the "id" extra that initViews reads.
	 */
	public static void start(Context context, String id) {
		if (TextUtils.equals(UserSession.channelId, "0")) {
			AppUtils.showToast(context, "参数错误，请重启程序");
		} else {
			Intent intent = new Intent(context, ProductActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	}

	// ====================================
	// 下载及缓存相关参数
	// ====================================
	DownloadCallback downloadCallback;
	private DownloadReceiver downloadReceiver;
	ProgressBar loadingBar;
	ChapterCallback chapterCallback;

	/**
	 * Builds a fresh adapter every call and stores the count in DataManager as a string. The loop
	 * reads result.chapters[0..count-1], so the array must hold at least count entries or indexing
	 * throws.
	 */
	private void bindChapters(ChapterListResult result) {
		chaptersAdapter = new ChapterAdapter(this);
		BookInfo info = AppConfig.getInstance().currentBook;
		DataManager.getInstance().saveChapterCount(bookId, "" + result.count);
		for (int i = 0; i < result.count; i++) {
			chaptersAdapter.addChapter(result.chapters[i].id, result.chapters[i].name,
					result.chapters[i].vip);
		}
		chaptersList.setAdapter(chaptersAdapter);
	}

	/**
	 * Turns a BookInfo into screen state and must run before any path that reads bookInfo or
	 * AppConfig.currentBook. Download controls reflect DataManager's stored state, where negative
	 * means no record, 0 means queued and 1 means done. Activity types then override what the fee
	 * type chose, and the method finishes by showing the mid bar and starting the services.
	 */
	private void bindBookInfo(BookInfo info) {
		bookInfo = info;
		// openCatalog, onDownloadClick, showBuyDialog and startFullDownload all read the book from
		// AppConfig, so they depend on this assignment.
		AppConfig.getInstance().currentBook = info;
		tvTitle.setText("书籍详情");
		tvBookName.setText(info.name);

		if (!TextUtils.isEmpty(info.promotion)) {
			llTimeFree.setVisibility(View.VISIBLE);
			((TextView)llTimeFree.findViewById(R.id.tv)).setText(info.promotion);

		} else {
			llTimeFree.setVisibility(View.GONE);
		}
		// Activity type "1" without limitFree "1" hides the banner even when a promotion text is
		// present. Because this check runs after the promotion check, it has the final say.
		if(TextUtils.equals(info.activityType, "1") && !TextUtils.equals(info.limitFree, "1")){
			llTimeFree.setVisibility(View.GONE);
		}
		String[] classnames = info.tags.split(" ");
		tvChapters.setText(new StringBuilder().append(info.chapterCount)
				.append("章   ").append(info.state));

		// Only the state text decides this. A state containing 完结 makes the book finished, which
		// enables full download and the download service.
		if (info.state.contains("完结")) {
			isFinished = true;
		} else {
			isFinished = false;
		}
		tvStatus.setText(new StringBuilder().append(
				getResources().getString(R.string.status)).append(
						info.author));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor("#FD5800"));
		// feeType "1" prices the whole book, "2" prices each chapter, and "0" is free. Any other
		// value leaves the price text unchanged. feeType must be non-null because equals is called
		// on it.
		if (info.feeType.equals("1")) {
			tvPrice.setText(new StringBuilder().append(
					getResources().getString(R.string.price)).append(
							info.price).append("阅饼/本"));
		} else if (info.feeType.equals("2")) {
			tvPrice.setText(new StringBuilder().append(
					getResources().getString(R.string.price)).append(
							info.chapterPrice).append("阅饼/章"));
		} else if (info.feeType.equals("0")) {
			tvPrice.setText(new StringBuilder().append(
					getResources().getString(R.string.price)).append(
							"免费"));
			isFree = true;
		}
		// The price is struck through for activity "1" with limitFree "1", activity "2" with
		// monthlyFree "1", or activity "5" in every case. The flag is only ever added on these
		// paths, never cleared.
		if(TextUtils.equals(bookInfo.activityType, "1")){
			if(TextUtils.equals(info.limitFree, "1")){
				this.tvPrice.getPaint().setFlags(this.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}else if(TextUtils.equals(bookInfo.activityType, "2")){
			if(TextUtils.equals(info.monthlyFree, "1")){
				this.tvPrice.getPaint().setFlags(this.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}else if(TextUtils.equals(bookInfo.activityType, "5")){
			this.tvPrice.getPaint().setFlags(this.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		this.tvHits.setText(new StringBuilder().append(
				getResources().getString(R.string.hits)).append(
						info.hits));

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.parseColor("#959595"));
		// The prefix 内容介绍： is five characters long. Starting the span at 5 therefore greys only
		// the intro text, whose spaces are removed first.
		SpannableString spannableString = new SpannableString("内容介绍："
				+ info.intro.replace(" ", ""));
		spannableString.setSpan(foregroundColorSpan, 5, spannableString
				.length(), 0);
		this.tvInfo.setText(spannableString);

		// 设置来源
		String mBookSource = "";
		// A non-blank sourceName overrides the label chosen for sourceType 1. sourceName must be
		// non-null, since trim is called on it.
		if (info.sourceType == 1) {
			mBookSource = "来源：天翼";
		}
		if (!info.sourceName.trim().equals("")) {
			mBookSource = "来源：" + info.sourceName;
		}
		// With no source, the line is shrunk to 1 pixel high rather than hidden.
		if (mBookSource.equals("")) {
			tvFStatus.setHeight(1);
		}
		tvFStatus.setText(mBookSource);
		ivCover.setImageUrl(AppUtils.getImageUrl(info.cover));

		if (info.buyState.equals("0")) {
			isPurchased = false;
		} else {
			isPurchased = true;
		}
		// The buy button appears only for whole-book pricing that has not been bought. Activity
		// overrides further down may hide it again.
		if (TextUtils.equals(info.feeType, "1")){//按本购买
			if(!isPurchased){
				btnBuy.setVisibility(View.VISIBLE);
			}else {
				btnBuy.setVisibility(View.GONE);
			}
		}else {
			btnBuy.setVisibility(View.GONE);
		}
		// Finished books that are not priced per chapter get the full-download row; everything
		// else gets only the trial row.
		if (isFinished &&!(info.feeType.equals("2"))) {
			layoutDownloadTrial.setVisibility(View.GONE);
			layoutDownloadFull.setVisibility(View.VISIBLE);
			btnDownloadFull.setText("下载全本");
			btnDownloadFull.setEnabled(true);
			// Any state other than -1-or-below, 0 or 1 leaves the default texts set just above.
			int full = DataManager.getInstance().getFullDownloadState(info.id);
			if (full < 0) {
				btnDownloadFull.setText("下载全本");
				fullProgress.setProgress(0);
				btnDownloadFull.setEnabled(true);
			} else if (full == 0) {
				btnDownloadFull.setText("等待下载");
				btnDownloadFull.setBackgroundDrawable(null);
				fullProgress.setProgress(0);
				btnDownloadFull.setEnabled(false);
			} else if (full == 1) {
				btnDownloadFull.setText("已下载全本");
				btnDownloadFull.setBackgroundDrawable(null);
				fullProgress.setProgress(100);
				btnDownloadFull.setEnabled(false);
			}
			int trial = DataManager.getInstance().getTrialDownloadState(info.id);
			if (trial < 0) {
				btnDownloadTrial.setText("下载试读");
				trialProgress.setProgress(0);
				btnDownloadTrial.setEnabled(true);
			} else if (trial == 0) {
				btnDownloadTrial.setText("等待下载");
				btnDownloadTrial.setBackgroundDrawable(null);
				trialProgress.setProgress(0);
				btnDownloadTrial.setEnabled(false);
			} else if (trial == 1) {
				btnDownloadTrial.setText("已下载试读章节");
				btnDownloadTrial.setBackgroundDrawable(null);
				trialProgress.setProgress(100);
				btnDownloadTrial.setEnabled(false);
			}
			// Activity "1" with limitFree "1" swaps to the trial row and hides buying. Activity
			// "2" always hides buying and keeps the full row only when monthlyFree is not "1".
			if(TextUtils.equals(bookInfo.activityType, "1")){
				if(TextUtils.equals(info.limitFree, "1")){
					btnBuy.setVisibility(View.GONE);
					layoutDownloadFull.setVisibility(View.GONE);
					layoutDownloadTrial.setVisibility(View.VISIBLE);
				}
			}else if(TextUtils.equals(bookInfo.activityType, "2")){
				if(TextUtils.equals(bookInfo.monthlyFree, "1")){
					layoutDownloadFull.setVisibility(View.GONE);
					layoutDownloadTrial.setVisibility(View.VISIBLE);
				}else {
					layoutDownloadFull.setVisibility(View.VISIBLE);
					layoutDownloadTrial.setVisibility(View.VISIBLE);
				}
				btnBuy.setVisibility(View.GONE);
			}
		} else {

			// For unfinished or per-chapter books, the trial row is reset to its default first,
			// then adjusted from the stored trial state.
			layoutDownloadTrial.setVisibility(View.VISIBLE);
			layoutDownloadFull.setVisibility(View.GONE);

			btnDownloadTrial.setText("下载试读");
			trialProgress.setProgress(0);
			btnDownloadTrial.setEnabled(true);

			int trial = DataManager.getInstance().getTrialDownloadState(info.id);
			if (trial < 0) {
				btnDownloadTrial.setText("下载试读");
				trialProgress.setProgress(0);
				btnDownloadTrial.setEnabled(true);
			} else if (trial == 0) {
				btnDownloadTrial.setText("等待下载");
				btnDownloadTrial.setBackgroundDrawable(null);
				trialProgress.setProgress(0);
				btnDownloadTrial.setEnabled(false);
			} else if (trial == 1) {
				btnDownloadTrial.setText("已下载试读章节");
				btnDownloadTrial.setBackgroundDrawable(null);
				trialProgress.setProgress(100);
				btnDownloadTrial.setEnabled(false);
			}
			if(TextUtils.equals(bookInfo.activityType, "1")){
				if(TextUtils.equals(info.limitFree, "1")){
					btnBuy.setVisibility(View.GONE);
					layoutDownloadFull.setVisibility(View.GONE);
					layoutDownloadTrial.setVisibility(View.VISIBLE);
				}
			}else if(TextUtils.equals(bookInfo.activityType, "2")){
				btnBuy.setVisibility(View.GONE);
				layoutDownloadFull.setVisibility(View.GONE);
				layoutDownloadTrial.setVisibility(View.VISIBLE);
			}
		}
		// The mid bar was hidden in initViews and is shown only once the book is bound.
		layoutMidBar.setVisibility(View.VISIBLE);
		startBackgroundServices(info);
	}

	/**
	 * Requests recommendations for the book's class using the current recommendState. The
	 * RecommendListener receives the novel and class ids for its results.
	 */
	private void loadRecommend(String bookClassId, String novelId) {
		// A null or empty class id maps from 0. Any other value must parse as an int or this
		// throws.
		int key = GuessFragment.mapClassId(bookClassId != null && !"".equals(bookClassId)?Integer.parseInt(bookClassId):0);
		RecommendRequest.getInstance().request(ApiUrls.getUrl(activity), String.valueOf(key), String.valueOf(recommendState), "4",
				new RecommendListener(this, novelId, bookClassId), AppUtils.createErrorListener((Context) this));
	}

	// ====================================
	// 其它变量
	private TextView tvBookName = null;
	private LinearLayout llTimeFree = null;
	private SmartImageView ivCover = null;
	private TextView tvChapters = null;
	private TextView tvStatus = null;
	private TextView tvPrice = null;
	private TextView tvHits = null;
	private TextView tvInfo = null;
	private ProgressBar fullProgress = null, trialProgress = null;
	private Button btnDownloadFull = null, btnDownloadTrial = null;
	private View layoutDownloadFull = null, layoutDownloadTrial = null;
	private View layoutMidBar = null;
	private TextView tvFStatus = null;
	private Button btnBuy = null;
	private Button btnRead = null;
	private MyListView chaptersList = null;
	private MyListView recommendList = null;
	private ListView chapterListView = null;
	private ChapterAdapter chaptersAdapter = null;

	String bookId = "";
	/**
	 * These initializers run when the activity object is constructed, so they hold the session
	 * values from that moment.
	 */
	String userKey = UserSession.getInstance().getUserKey();
	private String sessionKey = UserSession.getInstance().getSessionKey();
	private UserSession appConfig = null;

	Handler mainHandler = new ProductHandler(this, this);
	Handler delayHandler = new DelayHandler(this);
	/**
	 * lastClickTime starts at 0, so the first download click always passes the throttle in
	 * onClick.
	 */
	private long lastClickTime = 0, lastSyncTime = 0;

	List chapters = new ArrayList();
	private boolean isDownloadingFull = false;
	private boolean isDownloadingTrial = false;

	/**
	 * Set before binding so unbindDownloadService only unbinds after a bind attempt, and cleared
	 * before unbinding so a second call does nothing.
	 */
	private boolean isServiceBound = false;
	int pendingCount = 0;

	public final int requestCode = 1000;

	String pendingBookId = "";
	String pendingChapterId = "";
	PendingChapter pendingChapter = null;

	private ServiceConnection bookServiceConn = new DownloadServiceConnection(this);

	private ChaptersReceiver chaptersReceiver;
	private ServiceConnection chaptersServiceConn = new ChaptersServiceConnection(this);

	/**
	 * When set before launch, initViews binds this book directly instead of fetching it. onDestroy
	 * clears it, so each one applies to a single screen.
	 */
	public static BookInfo sCachedBook = null;

	/**
	 * Wires the views, then either binds the cached book or requests the details. The comment
	 * request and the tokenPrefs setup run in both cases.
	 */
	private void initViews() {
		AppUtils.initActivity(this);

		appConfig = UserSession.newInstance();
		// The book id for every later request comes from the "id" extra that start() supplies.
		bookId = getIntent().getStringExtra("id");
		tvTitle.setText("书籍详情");
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(this);
		ivRight.setText("目录");
		ivDivider.setVisibility(View.VISIBLE);
		llTimeFree = (LinearLayout) findViewById(R.id.lltimefree);
		llTimeFree.setOnClickListener(this);
		tvBookName = (TextView) findViewById(R.id.bookname);
		ivCover = (SmartImageView) findViewById(R.id.Cover);
		tvChapters = (TextView) findViewById(R.id.Chapters);
		tvStatus = (TextView) findViewById(R.id.Status);
		tvPrice = (TextView) findViewById(R.id.Price);
		tvHits = (TextView) findViewById(R.id.Hits);
		tvInfo = (TextView) findViewById(R.id.Info);
		tvInfo.setOnClickListener(this);
		findViewById(R.id.tvShare).setOnClickListener(this);
		findViewById(R.id.tvAddToShelf).setOnClickListener(this);
		fullProgress = (ProgressBar) findViewById(R.id.progressbar);
		trialProgress = (ProgressBar) findViewById(R.id.progressbar2);
		btnDownloadFull = (Button) findViewById(R.id.Download);
		btnDownloadFull.setOnClickListener(this);
		btnDownloadTrial = (Button) findViewById(R.id.Download2);
		btnDownloadTrial.setOnClickListener(this);
		layoutDownloadFull = findViewById(R.id.Downloadlayout);
		layoutDownloadTrial = findViewById(R.id.Downloadlayout2);
		layoutMidBar = findViewById(R.id.product_midbar);
		// Kept hidden until bindBookInfo has filled the screen.
		layoutMidBar.setVisibility(View.GONE);
		tvFStatus = (TextView) findViewById(R.id.tvFstatus);

		chaptersList = (MyListView) findViewById(R.id.ListView);
		recommendList = (MyListView) findViewById(R.id.lvRecommend);

		btnBuy = (Button) findViewById(R.id.bookbuy);
		btnBuy.setOnClickListener(this);
		btnRead = (Button) findViewById(R.id.Read);
		btnRead.setOnClickListener(this);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvComment.setOnClickListener(this);
		btnSendComment = (Button) findViewById(R.id.btnSendComment);
		btnSendComment.setOnClickListener(this);

		recommendAdapter = new RecommendAdapter(this);
		recommendList.setAdapter(recommendAdapter);
		// Cached path: binds immediately and loads recommendations using the cached book's class.
		// Only this path sets isFromCache.
		if (null != sCachedBook) {
			isFromCache = true;
			bindBookInfo(sCachedBook);

			recommendPrefs = getSharedPreferences("recommend_state_pre", MODE_PRIVATE);
			recommendState = recommendPrefs.getInt(GuessFragment.getStateKey(sCachedBook.classId), 1);
			loadRecommend(sCachedBook.classId, sCachedBook.id);
		} else {
			// Network path: BookDetailListener handles the result. No recommendation load happens
			// here.
			new ClassDetailRequest().request(bookId, AppConfig.getInstance().userId, AppConfig.getInstance().sessionId,
					userKey, new BookDetailListener(this), AppUtils.createErrorListener((Context) this));
		}
		CommentApi.getInstance().request(bookId, "1", "3",
				new CommentListener(this), AppUtils.createErrorListener((Context) this));
		findViewById(R.id.tvQueryComment).setOnClickListener(this);

		recommendList.setOnItemClickListener(new RecommendItemClickListener(this));
		// onResume reads this field. onCreate calls initViews before the first onResume, so the
		// field is ready in time.
		tokenPrefs = getSharedPreferences("tokens_store", MODE_PRIVATE);
	}

	/**
	 * Asks whether to add the book to the shelf. AddShelfConfirmListener and
	 * AddShelfCancelListener handle the two buttons and hold this activity.
	 */
	private void showAddShelfDialog() {
		View dialogContentView = getLayoutInflater().inflate(R.layout.hint_dialog_layout, null);

		( (TextView) dialogContentView.findViewById(R.id.hint)).setText("加入书架");
		( (TextView) dialogContentView.findViewById(R.id.tvHintMessage))
		.setText("是否将本书添加到书架？");
		( (Button) dialogContentView.findViewById(R.id.btCancel)).setText("不了");
		( (Button) dialogContentView.findViewById(R.id.btOK)).setText("添加书架");
		( (Button) dialogContentView.findViewById(R.id.btOK))
		.setOnClickListener(new AddShelfConfirmListener(this));
		( (Button) dialogContentView.findViewById(R.id.btCancel))
		.setOnClickListener(new AddShelfCancelListener(this));

		addShelfDialog = new Dialog(this, R.style.hint_dialog_style);
		addShelfDialog.setContentView(dialogContentView);
		addShelfDialog.show();
	}

	/**
	 * Opens the reader at chapter index 0, reports a statistics event, then leaves this screen
	 * through onBack.
	 */
	private void startReading() {
		// Blocks a second tap from opening the reader twice. onResume makes the button clickable
		// again.
		btnRead.setClickable(false);
		AppUtils.openReader(this, 0, bookId, "ProductActivity");

		StatisticsRequest.getInstance().report("50", "小说详情", "novel", "小说详情开始阅读", bookId, 0, "reading",
				bookId, this);

		onBack();
	}

	/**
	 * Requests the catalog with the chapter count from currentBook, so bindBookInfo must have run.
	 * CatalogListener gets the result after the loading indicator is shown.
	 */
	private void openCatalog() {
		AppUtils.showLoading(this);
		CatalogRequest.getInstance().request(bookId, "1", AppConfig.getInstance().currentBook.chapterCount,
				new CatalogListener(this), AppUtils.createErrorListener((Context) this));
	}

	/**
	 * Passes every result on to BackHandler, with PayResultListener receiving the payment outcome.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		BackHandler.handleActivityResult(this, requestCode, resultCode, data,
				new PayResultListener(this));
	}

	// 整本下载或者试读下载的Click处理
	private void onDownloadClick() {
		// Unfinished books always go to trial download. Finished books branch on feeType: "1"
		// follows the purchase rules below, "2" downloads the trial and "0" downloads in full.
		if (!isFinished) {
			downloadTrial();
		} else if (AppConfig.getInstance().currentBook.feeType.equals("1")) {
			if (isFinished) {
				if (isFree || TextUtils.equals(AppConfig.getInstance().currentBook.price, "0")) {// 免费
					// 免费的直接下载
					startFullDownload();
				} else if (!isPurchased && isFinished) {

					// Applies only to sourceType 1 with payMode other than 3. payMode 1 pays
					// through BackHandler only when the operator code is "2" and otherwise opens
					// the buy dialog; payMode 2 always pays through BackHandler. The amount here
					// is the undiscounted price, which must parse as an int.
					if (AppConfig.getInstance().currentBook.sourceType == 1 && AppConfig.getInstance().currentBook.payMode != 3) {
						String chapterNum = AppUtils.getOperator(AppUtils.getImsi((Context) this));
						if (AppConfig.getInstance().currentBook.payMode == 1) {
							if ("2".equals(chapterNum)) {
								BackHandler.pay(this,
										AppConfig.getInstance().currentBook.id, AppConfig.getInstance().currentBook.tianyiId,
										AppConfig.getInstance().currentBook.name,
										Integer.parseInt(AppConfig.getInstance().currentBook.price),
										chapterNum);
							} else {
								showBuyDialog();
							}
						} else if (AppConfig.getInstance().currentBook.payMode == 2) {

							BackHandler.pay(this, AppConfig.getInstance().currentBook.id,
									AppConfig.getInstance().currentBook.tianyiId, AppConfig.getInstance().currentBook.name,
									Integer.parseInt(AppConfig.getInstance().currentBook.price),
									chapterNum);

						}
					} else {
						showBuyDialog();
					}
				} else if (isPurchased && isFinished) {
					startFullDownload();
				}

			}
		} else if (AppConfig.getInstance().currentBook.feeType.equals("2")) {
			downloadTrial();
		} else if (AppConfig.getInstance().currentBook.feeType.equals("0")) {
			startFullDownload();
		}
	}

	private void showBuyDialog() {

		// The price is an int string and the discount a float string. For example, price "100"
		// with discount "0.8" gives 80, and "80" is written back into currentBook.price, so later
		// reads see the discounted value.
		int itBuyArray = Integer.parseInt(AppConfig.getInstance().currentBook.price);

		if (!TextUtils.isEmpty(AppConfig.getInstance().currentBook.discount)) {
			float f = Float.parseFloat(AppConfig.getInstance().currentBook.discount);
			itBuyArray = (int) (itBuyArray * f);

			AppConfig.getInstance().currentBook.price = String.valueOf(itBuyArray);
		}

		// An empty balance is stored as "0" before parsing.
		if (TextUtils.isEmpty(UserSession.getInstance().getBalance())) {
			UserSession.getInstance().setBalance("0");
		}
		// The balance is parsed as a float and truncated, so "79.9" becomes 79. Against a price of
		// 80, that opens the recharge dialog.
		int storeArray = (int) Float.parseFloat(UserSession.getInstance().getBalance());
		Object[] object = { AppConfig.getInstance().currentBook };

		// An affordable price opens the purchase dialog (mode 2) with BuyConfirmListener. A
		// shortfall opens mode 1 with RechargeConfirmListener.
		if (storeArray >= itBuyArray) {
			BuyDialog dialog = new BuyDialog(this, this, 2, object, 0);
			dialog.setOnConfirmListener(new BuyConfirmListener(this));
			dialog.setOnKeyListener(new BuyKeyListener(this));
			dialog.setCancelable(true);
			dialog.show();
		} else {
			Object[] obj = { AppConfig.getInstance().currentBook };
			BuyDialog dialog = new BuyDialog(this, this, 1, obj, 0);
			dialog.setOnConfirmListener(new RechargeConfirmListener(this));
			dialog.setOnKeyListener(new RechargeKeyListener(this));
			dialog.setCancelable(true);
			dialog.show();

		}
	}

	/**
	 * Shows the given chapter list in a full-height popup as wide as the configured screen width.
	 * ChapterItemClickListener receives both the list and the popup. bookInfo must be bound,
	 * because the title and author are read from it.
	 */
	private void showChapterPopup(List list) {

		View view = LayoutInflater.from(this).inflate(
				R.layout.product_chapterlist, null);
		PopupWindow popWindow = new PopupWindow(view);
		// -1 is the platform's MATCH_PARENT value, so the popup fills the height.
		popWindow.setHeight(-1);
		popWindow.setWidth(AppConfig.getInstance().screenWidth);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.chapterlist_item2));
		popWindow.setAnimationStyle(R.style.ChapertList);
		popWindow.update();
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation(view, Gravity.LEFT, 0, 0);
		chapterListView = (ListView) view.findViewById(R.id.ListView);
		ChapterListAdapter2 adapter = new ChapterListAdapter2(this);
		adapter.setData(list);
		chapterListView.setAdapter(adapter);
		chapterListView.setOnItemClickListener(new ChapterItemClickListener(this, list, popWindow));

		ImageView btnback = (ImageView) view.findViewById(R.id.ivBack);
		btnback.setOnClickListener(new ChapterPopupBackListener(this, popWindow));
		((TextView)view.findViewById(R.id.tvTitle)).setText(bookInfo.name);
		((TextView)view.findViewById(R.id.author)).setText("作者:"+bookInfo.author);
	}

	/**
	 * Adds a download record for this book only if none exists, starting at chapter 0, offset 0
	 * and 0.0% read. The remaining fields are copied from bookInfo, so bookInfo must be bound.
	 */
	private void ensureDownloadEntry() {
		if (DataManager.getInstance().findDownloadRecord(bookId) == null) {
			ReadRecord book = new ReadRecord();
			book.setChapterIndex("0");
			book.setChapterOffset("0");
			book.setFeeType(bookInfo.feeType);
			book.setReadPercent("0.0%");
			book.setPrice(bookInfo.price);

			book.author = bookInfo.author;
			book.bookId = bookInfo.id;
			book.lastChapter = bookInfo.lastChapter;
			book.cover = bookInfo.cover;
			book.hits = bookInfo.hits;
			book.intro = bookInfo.intro;
			book.updateTime = bookInfo.updateTime;
			book.state = bookInfo.state;
			book.name = bookInfo.name;

			book.updated = false;
			DataManager.getInstance().addDownloadRecord(book);
		}
	}

	/**
	 * Same record layout as ensureDownloadEntry, written to the shelf table instead, and only when
	 * the book is not already on the shelf.
	 */
	final void ensureShelfEntry() {
		if (DataManager.getInstance().findShelfRecord(bookId) == null) {
			ReadRecord book = new ReadRecord();
			book.setChapterIndex("0");
			book.setChapterOffset("0");
			book.setFeeType(bookInfo.feeType);
			book.setReadPercent("0.0%");
			book.setPrice(bookInfo.price);

			book.author = bookInfo.author;
			book.bookId = bookInfo.id;
			book.lastChapter = bookInfo.lastChapter;
			book.cover = bookInfo.cover;
			book.hits = bookInfo.hits;
			book.intro = bookInfo.intro;
			book.updateTime = bookInfo.updateTime;
			book.state = bookInfo.state;
			book.name = bookInfo.name;

			book.updated = false;
			DataManager.getInstance().addShelfRecord(book);
		}
	}

	/**
	 * Binds the download service first, then registers the receiver that carries its progress
	 * broadcasts.
	 */
	private void startDownloadServices() {
		bindDownloadService();
		registerDownloadReceiver();
	}

	public void startFullDownload() {

		// The button is disabled and isDownloadingFull is set only once these checks pass and the
		// request is sent.
		if (DataManager.getInstance().isBookManaged(AppConfig.getInstance().currentBook.id)) {
			// Books already under management are refused with a toast, and no request is sent.
			AppUtils.showToast(this, new StringBuilder().append(
					AppConfig.getInstance().currentBook.name)
					.append("已存在图书管理中").toString());
		} else {
			// Without mounted external storage, the download does not start.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(this, "未能监测到SD卡，请检查SD卡",
						2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				btnDownloadFull.setText("等待下载");
				btnDownloadFull.setBackgroundDrawable(null);
				fullProgress.setProgress(0);
				btnDownloadFull.setEnabled(false);

				this.isDownloadingFull = true;
				DownloadRecordRequest.getInstance().request(bookId, new DownloadRecordListener(
						this), AppUtils.createErrorListener((Context) this));

				// The request signature is an MD5 of the book id plus a fixed suffix. That digest
				// is then prefixed with the class id and hashed again.
				String wEncryData = AppUtils
						.md5(new StringBuilder()
						.append(
								AppConfig.getInstance().currentBook.id)
						.append("YOUR_SIGN_SALT").toString()
						.getBytes());
				String ydEncryData = AppUtils.md5(new StringBuilder()
						.append(AppConfig.getInstance().currentBook.classId)
						.append(wEncryData).toString().getBytes());

				FullDownloadRequest.getInstance().request(
						AppConfig.getInstance().currentBook.id, UserSession.channelId,
						UserSession.getInstance().getUserKey(), ydEncryData,
						AppConfig.getInstance().currentBook.classId, new FullDownloadListener(
								this), AppUtils.createErrorListener((Context) this));
			}
		}
	}

	/**
	 * Download progress for the item at this position in DataManager's download list. The UI
	 * updates only when that entry belongs to this book. Any exception, such as an out-of-range
	 * position, is swallowed so progress cannot crash the screen.
	 */
	@Override
	public void onProgress(int position, int percent) {
		Log.v("BD", "percent = " + percent);
		try {
			if (isChapterOfBook(position)) {
				fullProgress.setProgress(percent);
				btnDownloadFull.setBackgroundDrawable(null);
				btnDownloadFull.setText("正在下载");
				fullProgress.setVisibility(View.VISIBLE);
			}
		} catch (Exception localException1) {
		}
	}

	@Override
	public void onTrialProgress(final int percent, final String id) {
		Log.v("BD", "castUpdate 2");
		try {
			if (TextUtils.equals(id, bookId)) {
				trialProgress.setProgress(percent);
				btnDownloadTrial.setBackgroundDrawable(null);
				btnDownloadTrial.setText("正在下载");
				trialProgress.setVisibility(View.VISIBLE);
				layoutDownloadTrial.setVisibility(View.VISIBLE);
			}
		} catch (Exception localException1) {
		}
	}

	@Override
	public void onReplaceFirstRecord(BookDetail book, int trialState) {
		Log.e(TAG, "castReplaceFirstRecord");

	}

	/**
	 * isDownloadingTrial is cleared for any finished id. The trial row changes only when the id is
	 * this book's.
	 */
	@Override
	public void onDownloadFinished(String id) {
		Log.v("BD", "castFinish 2");
		isDownloadingTrial = false;

		if (TextUtils.equals(id, bookId)) {

			this.trialProgress.setVisibility(View.GONE);
			btnDownloadTrial.setText("下载完成");
			btnDownloadTrial.setEnabled(false);
			this.layoutDownloadTrial.setVisibility(View.VISIBLE);
			AppUtils.showToast(context, "您下载的内容已保存到本地");
		}
	}

	@Override
	public void onListChanged(List list) {
	}

	/**
	 * Starts or resumes the trial download according to the stored trial state. A negative state
	 * creates a queued task, the download and shelf records, and then binds the chapters service.
	 * State 0 only rebinds the service. State 1 just shows the completed label.
	 */
	public void downloadTrial() {
		this.isDownloadingTrial = true;
		int trial = DataManager.getInstance().getTrialDownloadState(bookId);
		if (trial < 0) {
			btnDownloadTrial.setText("等待下载");
			btnDownloadTrial.setBackgroundDrawable(null);
			trialProgress.setProgress(0);
			btnDownloadTrial.setEnabled(false);

			DownloadTask task = new DownloadTask();
			task.bookId = bookId;
			task.state = 0;
			task.userId = AppConfig.getInstance().userId;
			task.ownerId = AppConfig.getInstance().userId;
			task.userKey = UserSession.getInstance().getUserKey();
			// freeChapters must parse as an int or this throws before any task is stored.
			task.chapterCount = Integer.parseInt(bookInfo.freeChapters);
			task.downloaded = 0;
			task.progress = 0;
			DataManager.getInstance().addDownloadTask(task);
			ensureDownloadEntry();
			this.ensureShelfEntry();
			bindChaptersService();
		} else if (trial == 0) {
			btnDownloadTrial.setText("等待下载");
			btnDownloadTrial.setBackgroundDrawable(null);
			trialProgress.setProgress(0);
			btnDownloadTrial.setEnabled(false);
			bindChaptersService();
		} else if (trial == 1) {
			btnDownloadTrial.setText("已下载试读章节");
			trialProgress.setProgress(100);
			btnDownloadTrial.setBackgroundDrawable(null);
			btnDownloadTrial.setEnabled(false);
		}
	}

	@Override
	public void onRemoved(int state) {
	}

	/**
	 * Clears isDownloadingFull for any position. The full row shows completion only when the
	 * finished entry belongs to this book.
	 */
	@Override
	public void onFullFinished(int position, int state) {
		this.isDownloadingFull = false;

		try {
			if (isChapterOfBook(position)) {
				fullProgress.setVisibility(View.GONE);
				btnDownloadFull.setText("下载完成");
				btnDownloadFull.setEnabled(false);
				AppUtils.showToast(context, "您下载的内容已保存到本地");
			}
		} catch (Exception localException1) {
		}
	}

	/**
	 * Fetches the book details again for the given id while showing the loading indicator.
	 * BookReloadListener, which receives that id, handles the result.
	 */
	protected void loadChapterList(final String bookId2) {
		AppUtils.showLoading(activity);
		new ClassDetailRequest().request(bookId2, AppConfig.getInstance().userId,
				AppConfig.getInstance().sessionId, UserSession.getInstance().getUserKey(),
				new BookReloadListener(this, bookId2), AppUtils.createErrorListener((Context) activity));
	}

	/**
	 * All clicks are dropped while isFromCache is false. Otherwise the branch is chosen by the
	 * clicked view's id.
	 */
	@Override
	public void onClick(View view) {
		if (!this.isFromCache){
			return;
		}
		if (view.getId() == R.id.ivRight) {
			openCatalog();
		} else if (view.getId() == R.id.Download) {
			//限制快速点击
			long nowTime = System.currentTimeMillis();
			// Integer division means at least 5000 ms must pass. At 4999 ms, 4999/1000 is 4 and
			// the click is ignored; at 5000 ms it is 5 and the click runs. The time is recorded
			// only for clicks that run.
			if ((nowTime - lastClickTime) / 1000 > 4) {
				onDownloadClick();
				lastClickTime = nowTime;
			}
		} else if (view.getId() == R.id.Download2) {
			downloadTrial();
		} else if (view.getId() == R.id.Read) {
			startReading();
		} else if(view.getId() == R.id.lltimefree){
			// Each activity type opens a different screen. Types "3", "4" and "5" all open the
			// topic detail screen with the book's topicId.
			StatisticsRequest.getInstance().report("50", "作品详情", "novel", "作品详情进入活动",
					bookInfo.id, 0, "topic", bookInfo.topicId, context);
			if(TextUtils.equals(bookInfo.activityType, "1")){
				FreeActivity.launch(context, bookInfo.topicId);
			}else if(TextUtils.equals(bookInfo.activityType, "2")){
				MonthlyActivity.start(context);

			}else if(TextUtils.equals(bookInfo.activityType, "3")){
				TopicDetailActivity.start(context, bookInfo.topicId, "");

			}else if(TextUtils.equals(bookInfo.activityType, "4")){
				TopicDetailActivity.start(context, bookInfo.topicId, "");
			}else if(TextUtils.equals(bookInfo.activityType, "5")){
				TopicDetailActivity.start(context, bookInfo.topicId, "");

			}
		}else if(view.getId() == R.id.bookbuy ){
			// The buy button acts only for a priced, finished, unbought book. Unlike
			// onDownloadClick, this path applies any discount to the amount it passes to
			// BackHandler.pay.
			if (!isFree && !TextUtils.equals(AppConfig.getInstance().currentBook.price, "0")) {
				if (!isPurchased && isFinished) {
					if (AppConfig.getInstance().currentBook.sourceType == 1&& AppConfig.getInstance().currentBook.payMode!=3) {
						String chapterNum = AppUtils.getOperator(AppUtils.getImsi((Context) this));
						if (AppConfig.getInstance().currentBook.payMode == 1) {
							if ("2".equals(chapterNum)) {

								if (!TextUtils.isEmpty(AppConfig.getInstance().currentBook.discount)) {
									float f = Float.parseFloat(AppConfig.getInstance().currentBook.discount);

									// The pay amount is truncated after discounting: discount
									// "0.8" on price "100" pays 80. currentBook.price itself is
									// left unchanged here.
									BackHandler.pay(this, AppConfig.getInstance().currentBook.id,
											AppConfig.getInstance().currentBook.tianyiId, AppConfig.getInstance().currentBook.name,
											(int) (f * Integer.parseInt(AppConfig.getInstance().currentBook.price)),
											chapterNum);
								}else {
									BackHandler.pay(this, AppConfig.getInstance().currentBook.id,
											AppConfig.getInstance().currentBook.tianyiId, AppConfig.getInstance().currentBook.name,
											Integer.parseInt(AppConfig.getInstance().currentBook.price),
											chapterNum);
								}

							} else {
								showBuyDialog();
							}
						} else if (AppConfig.getInstance().currentBook.payMode == 2) {

							if (!TextUtils.isEmpty(AppConfig.getInstance().currentBook.discount)) {
								float f = Float.parseFloat(AppConfig.getInstance().currentBook.discount);
								BackHandler.pay(this, AppConfig.getInstance().currentBook.id,
										AppConfig.getInstance().currentBook.tianyiId, AppConfig.getInstance().currentBook.name,
										(int) (f * Integer.parseInt(AppConfig.getInstance().currentBook.price)),
										chapterNum);
							}else {
								BackHandler.pay(this, AppConfig.getInstance().currentBook.id,
										AppConfig.getInstance().currentBook.tianyiId, AppConfig.getInstance().currentBook.name,
										Integer.parseInt(AppConfig.getInstance().currentBook.price),
										chapterNum);
							}


						}
					} else {
						showBuyDialog();
					}
				} else if (isPurchased) {
				}
			}

		}else if (view.getId() == R.id.tvComment|| view.getId() ==R.id.tvQueryComment ||view.getId() ==R.id.btnSendComment ) {
			// Three different views all open the comment list for this book, passing it as
			// "novelid".
			Intent intent = new Intent(context, ProductCommentListActivity.class);
			intent.putExtra("novelid", bookId);
			startActivity(intent);
		} else if (view.getId() == R.id.tvAddToShelf) {
			// A book that is already on the shelf gets a toast instead of the dialog.
			if (DataManager.getInstance().findShelfRecord(bookId) == null) {
				showAddShelfDialog();
			} else {
				AppUtils.showToast(context, "该书籍已经存在于书架中了");
			}
		} else if (view.getId() == R.id.tvShare) {
			AppUtils.share( context, activity.getString( R.string.app_name), bookInfo.name, bookInfo.intro, null);
		}
	}

	/**
	 * Sets the layout, then initializes. context and activity must be assigned before initViews,
	 * because loadRecommend and the error listeners read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_product, true, false);

		context = this;
		activity = this;
		loadingBar = (ProgressBar) findViewById(R.id.pb);
		initViews();

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout.setOnSildingFinishListener(new SlidingFinishListener(this));
	}

	/**
	 * Clears the static cache, then releases both services and both receivers. Each release step
	 * guards against a double release or swallows the resulting error.
	 */
	@Override
	protected void onDestroy() {
		sCachedBook = null;

		super.onDestroy();
		this.unbindDownloadService();
		this.unregisterDownloadReceiver();
		unbindChaptersService();
		unregisterChaptersReceiver();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 4 is the platform's back key code. The event is still passed to super afterwards.
		if (keyCode == 4) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Re-enables reading after startReading disabled it, and reloads the stored token.
	 */
	@Override
	public void onResume() {
		super.onResume();
		btnRead.setClickable(true);
		long expiresIn = tokenPrefs.getLong("expires_in", 0);
		token = tokenPrefs.getString("token", null);
		// expires_in is compared with the current time in milliseconds, so it holds an absolute
		// expiry. userId is refreshed only while the token is present and unexpired.
		if ( (expiresIn > System.currentTimeMillis()) && (token != null)) {
			userId = tokenPrefs.getString("user_id", null);
		}
	}

	/**
	 * The download service and its receiver start only for finished books. The chapters service
	 * and its receiver always start.
	 */
	private void startBackgroundServices(BookInfo info) {
		if (this.isFinished) {
			startDownloadServices();
		}
		bindChaptersService();
		registerChaptersReceiver();
	}

	/**
	 * Message 100 shows the percent and reposts itself 800 ms later, carrying the same percent.
	 * Message 200 removes any pending 100 messages, which stops that cycle.
	 */
	public void onDelayedProgress(int what, int percent) {
		if (what == 200) {
			delayHandler.removeMessages(100);
		} else if (what == 100) {
			this.loadingBar.setProgress(percent);
			Message msg = new Message();
			msg.what = 100;
			msg.obj = Integer.valueOf(percent);
			delayHandler.sendMessageDelayed(msg, 800L);
		}
	}

	/**
	 * The null check keeps the receiver from being registered twice. The stored field is what
	 * unregisterDownloadReceiver later releases.
	 */
	public void registerDownloadReceiver() {
		if (this.downloadReceiver == null) {
			this.downloadReceiver = new DownloadReceiver(this, context,
					activity);
			IntentFilter filter = new IntentFilter();
			filter.addAction("update");
			filter.addAction("checkfile");
			filter.addAction("finish");
			filter.addAction("pause");
			filter.addAction("replacePosition");
			filter.addAction("initAdapter");
			filter.addAction("editState");
			filter.addAction("removeOk");
			filter.addAction("removelistOk");
			filter.addAction("removeAllOk");
			filter.addAction("changeIconState");
			registerAppReceiver(this.downloadReceiver, filter);
		}
	}

	/**
	 * From API 33 the export flag is passed, so the receiver is registered as not exported. Older
	 * versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * The service is both started and bound, through the application context.
	 * unbindDownloadService must also use the application context for the unbind to match.
	 */
	public void bindDownloadService() {
		isServiceBound = true;
		Intent intent = new Intent(context, DownloadService.class);
		context.getApplicationContext().startService(intent);
		context.getApplicationContext().bindService(
				intent,
				this.bookServiceConn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Exceptions during unbinding are only logged.
	 */
	public void unbindDownloadService() {
		try {
			if (isServiceBound) {
				isServiceBound = false;
				context.getApplicationContext().unbindService(bookServiceConn);
			}
		} catch (Exception localException) {
			Log.e("BD", " unBindService is wrong");
		}
	}

	/**
	 * Clearing the field after unregistering lets a later register call create a new receiver.
	 */
	public void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			context.unregisterReceiver(this.downloadReceiver);
			downloadReceiver = null;
		}
	}

	@Override
	public void onRemoveAll() {
	}

	@Override
	public void onIconStateChanged(int position, int state) {
		Log.i(TAG, "castChangeIconState...");
	}

	@Override
	public void onCheckFile(int state) {
	}

	@Override
	public void onDeleteList() {
		Log.i(TAG, "castDeleteList");
	}

	@Override
	public void onPaused(int state) {
	}

	/**
	 * This may be called more than once per screen, from startBackgroundServices and from
	 * downloadTrial, always with the same connection object.
	 */
	public void bindChaptersService() {
		Intent mIntent = new Intent(context, ChaptersService.class);
		context.getApplicationContext().startService(mIntent);
		context.getApplicationContext().bindService(mIntent, chaptersServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * No bound flag is kept here. An unbind that the platform rejects is caught and logged
	 * instead.
	 */
	public void unbindChaptersService() {
		try {
			context.getApplicationContext().unbindService(chaptersServiceConn);
		} catch (Exception localException) {
			Log.e("BD", " unChaptersBindService is wrong");
		}
	}

	/**
	 * Listens for the chapters service's update and finish actions. The null check prevents a
	 * double registration.
	 */
	public void registerChaptersReceiver() {
		if (chaptersReceiver == null) {
			chaptersReceiver = new ChaptersReceiver(this, context, activity);
			IntentFilter filter = new IntentFilter();
			filter.addAction("chapters_update");
			filter.addAction("chapters_finish");
			registerAppReceiver(this.chaptersReceiver, filter);
		}
	}

	public void unregisterChaptersReceiver() {
		if (this.chaptersReceiver != null) {
			context.unregisterReceiver(this.chaptersReceiver);
			chaptersReceiver = null;
		}
	}

	/**
	 * Looks up the download-list entry at this position as a BookDetail and compares its book id
	 * with this screen's. A bad index or an entry of another type makes it return false.
	 */
	private boolean isChapterOfBook(int position) {
		try {
			if (TextUtils.equals(((BookDetail) DataManager.getInstance().getDownloadList().get(position)).getBookId(), bookId)) {
				return true;
			}
		} catch (Exception localException) {
		}
		return false;
	}
}
