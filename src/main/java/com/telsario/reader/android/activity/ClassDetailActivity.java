/*
 * Shows the books of one category page by page, with a popup filter panel. start() puts the id and
 * name into the Intent. onCreate builds the list with a footer and preselects the first child of
 * each of the three radio groups. It then reads the Intent and requests page 0 with empty filters.
 * loadNextPage, which the scroll listener can call, skips while loading is true, and
 * requestClassList sets loading and swaps in a fresh footer. The right title button opens the
 * filter popup under the title bar. updateProgress drives the progress bar through delayed message
 * 100 on progressHandler.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.BookListAdapter;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.ClassDetailInfo;
import com.telsario.reader.android.net.api.ClassDetailRequest;
import com.telsario.reader.android.net.api.ClassListRequest;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.yidong.BookItem;
import com.telsario.reader.yidong.common.YidongUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详细内容页面
 */
public class ClassDetailActivity extends BaseActivity {
	ListView listView;
	public Activity activity;
	BookListAdapter classAdapter;
	List items = new ArrayList();
	/**
	 * The first request sends page "0"; loadNextPage asks for page + 1.
	 */
	int page = 0;
	View footerView = null;
	boolean loading;
	String bookId;
	String bookName;
	BookItem pendingItem = null;
	ClassDetailInfo detailInfo;

	ProgressBar progressBar;

	Handler handler = new ClassDetailHandler(this, this);

	Handler progressHandler = new ClassDetailProgressHandler(this);
	
	RadioGroup typeGroup;
	RadioGroup stateGroup;
	RadioGroup orderGroup;
	private LayoutInflater inflater;
	PopupWindow popupWindow;
	private View popupView;
	/**
	 * The filter ids start empty and are sent that way in the first request.
	 */
	String typeId = "";
	String stateId = "";
	String orderId = "";
	private Button orderButton;
	private Button cancelButton;
	
	String sortKey = "";
	String keyword = "";

	// 显示popup窗口
	private void showPopup(View contentView, View over, int gravity) {

		// The popup is placed just below `over`: x is over's left edge and y is its top plus its
		// height. For example, a title bar at y 50 with height 48 gives y 98. Any exception while
		// building or showing the popup shows a toast instead.
		try {
            int[] overLoc = new int[2];
            // 获取控件在屏幕的位置
            over.getLocationOnScreen(overLoc);
			
			int overHeight = over.getHeight();
			
			// 使用PopupWindow显示
			popupWindow = new PopupWindow(contentView,
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// PopupWindow needs a background drawable before outside touches and the back key can
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			int xpos = overLoc[0];
			int ypos = overLoc[1] + overHeight;

			// With NO_GRAVITY the x and y values are used as screen coordinates.
			popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, xpos,
					ypos);
		} catch (Exception e) {
			Toast.makeText(this, "加载中……", Toast.LENGTH_SHORT).show();
		}
	}

	public static void start(Context context, String id, String name) {
		Intent intent = new Intent(context, ClassDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	private void parseIntent() {
		bookId = getIntent().getStringExtra("id");
		bookName = getIntent().getStringExtra("name");
		// An empty id or name shows a toast and goes back; otherwise the name becomes the title.
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookName)) {
			AppUtils.showToast(activity, "数据传入 错误,请重试");
			onBack();
		} else {
			tvTitle.setText(bookName);
		}
	}

	/**
	 * Each call inflates a new footer and replaces the field, so the next removeFooterView targets
	 * the latest one.
	 */
	private View createFooter() {
		footerView = getLayoutInflater().inflate(R.layout.layout_more, null);
		return footerView;
	}

	public void loadNextPage() {
		if (loading) {
			return;
		}

		requestClassList(bookId, String.valueOf(page + 1), typeId, stateId, orderId);
	}

	public void updateProgress(int state, int percent) {
		// State 200 cancels every pending message 100. State 100 sets the bar and posts message
		// 100 with the percent after 800 ms. Other states do nothing.
		if (state == 200) {
			progressHandler.removeMessages(100);
		} else if (state == 100) {
			progressBar.setProgress(percent);

			Message msg = new Message();
			msg.what = 100;
			msg.obj = Integer.valueOf(percent);
			progressHandler.sendMessageDelayed(msg, 800L);
		}
	}

	/**
	 * Shows loading, then asks for the detail with the channel id and version from AppConfig, the
	 * current user id and the network check's result. The handler is given the id.
	 */
	protected void loadDetail(String id) {
		AppUtils.showLoading(activity);

		ClassDetailRequest request = new ClassDetailRequest();
		request.requestDetail(id, AppConfig.getInstance().channelId,
				AppConfig.getInstance().versionName,
				UserSession.getCurrent().getUserId(),
				new ClassInfoResponseHandler(this, id),
				AppUtils.checkNetwork(activity));
	}

	public void requestClassList(String bookId, String page,
			String sortId, String stateId, String orderId) {

		// loading is set first, so loadNextPage ignores scroll events until the request is
		// answered.
		loading = true;
		// Any existing footer is removed before a new one is added, so the list holds one footer.
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}

		listView.addFooterView(createFooter());

		ClassListRequest request = ClassListRequest.getInstance();
		// Asks for twenty items per page, keyed by the user key from YidongUtils.
		request.requestList(YidongUtils.getUserKey(activity), bookId, page,
				"20", sortId, stateId, orderId,
				new ClassListResponseHandler(this), AppUtils.checkNetwork(activity));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_classdetail, true, false);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setFocusable(true);
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocus();
		tvTitle.requestFocusFromTouch();

		ivBack.setVisibility(View.VISIBLE);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setText(getString(R.string.classdetail_order));

		ivDivider.setVisibility(View.VISIBLE);

		classAdapter = new BookListAdapter(this);
		listView = (ListView) findViewById(R.id.lvClassification);
		listView.addFooterView(createFooter());
		listView.setAdapter(classAdapter);
		progressBar = (ProgressBar) findViewById(R.id.pb);

		listView.setOnScrollListener(new ClassDetailScrollListener(this));

		listView.setOnItemClickListener(new ClassDetailItemClickListener(this));
		
		popupView = inflater.inflate(R.layout.window_classdetail, null);
		typeGroup = (RadioGroup) popupView.findViewById(R.id.radiogroup_types);
		// Checking each group's first child gives every filter a selected default before the popup
		// is first opened.
		typeGroup.check(typeGroup.getChildAt(0).getId());
		stateGroup = (RadioGroup) popupView.findViewById(R.id.radiogroup_states);
		stateGroup.check(stateGroup.getChildAt(0).getId());
		orderGroup = (RadioGroup) popupView.findViewById(R.id.radiogroup_orders);
		orderGroup.check(orderGroup.getChildAt(0).getId());
		
		orderButton = (Button) popupView.findViewById(R.id.order);
		orderButton.setOnClickListener(clickListener);
		cancelButton = (Button) popupView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(clickListener);
		
		// The Intent is read after the views exist, because parseIntent writes to tvTitle, and
		// before the first request that uses bookId.
		parseIntent();

		requestClassList(bookId, String.valueOf(page), typeId, stateId,
				orderId);

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new ClassDetailSlideFinishListener(this));

	}

	@Override
	public boolean onKeyUp(int key_code, KeyEvent event) {
		switch (key_code) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		}
		return super.onKeyUp(key_code, event);
	}

	/**
	 * Instance initializers run at construction, before onCreate, so this listener exists when the
	 * popup buttons are wired to it.
	 */
	View.OnClickListener clickListener = new ClassDetailFilterClickListener(this);

	@Override
	protected void onRight() {
		// Opens the filter panel just below the title bar.
		super.onRight();
		showPopup(popupView, getTitlebar(), 0);

	}
}
