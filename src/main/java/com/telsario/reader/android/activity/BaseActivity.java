/*
 * Common base for the app's screens. setContentView(int, boolean, boolean) wraps a screen's layout
 * in a RelativeLayout under an inflated title bar and exposes its parts through protected fields,
 * so subclasses must call it before touching tvTitle or ivRight. onCreate records mActivity and
 * runs a version check when UserSession.versionCheckFlag is "0". It also registers a receiver for
 * ACTION_TIME_EXIT, which onDestroy unregisters, and opens the preferences and DialogUtil. The
 * remaining methods are thin wrappers around the CMRead singleton, a balance query and back
 * navigation with a slide-out animation.
 */
package com.telsario.reader.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmread.sdk.CMRead;
import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.model.UserInfo;
import com.telsario.reader.android.net.api.BalanceApi;
import com.telsario.reader.android.net.api.VersionApi;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.yidong.util.DialogUtil;

/**
 * 主界面基类
 */
public class BaseActivity extends FragmentActivity {
	public static final String FLAG_BIND_PHONENUM = "bind_phonenum";
	public static final String FLAG_SUBSCRIBE_CHAPTER = "subscribe_chapter";
	public static final String FLAG_SUBSCRIBE_DOWNLOAD = "subscribe_downlad";
	public static final int TAG_DOWNLOAD_SUCESS = 2014;
	public static final int TAG_DOWNLOAD_FAILED = 1024;
	public static final String ACTION_TIME_EXIT = "com.telsario.reader.android.ACTION_TIMEEXIT";
	/** 判断是否是本地书的标签 */
	public static final String TAG_IS_LOCAL_BOOK = "isLcoal";
	/** 启动时的参数 */
	public Bundle extras;
	public Activity mActivity;
	private View mline;
	/** 标题栏 */
	private View titlebar;
	/** 左边按钮 */
	protected ImageView ivBack;
	/** 右边按钮 */
	protected TextView ivRight;
	/** 标题栏分隔点 */
	protected ImageView ivDivider;
	/** 中间标题 */
	protected TextView tvTitle;
	protected TextView tvTitle2;
	private ImageView mIcon;
	/** 顶层布局容器 */
	private RelativeLayout mBaseLayout;

	protected void onRight() {

	}

	/**
	 * ivRight is non-null only after the three-argument setContentView has run.
	 */
	public void setIvRightIcon(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// setCompoundDrawables draws with the drawable's current bounds, which is why they are set
		// from its minimum size first; the icon goes on the left side.
		ivRight.setCompoundDrawables(drawable, null, null, null);
	}

	public View getTitlebar() {
		return titlebar;
	}

	/**
	 * Built at construction, before onCreate, so setContentView can attach it to both title-bar
	 * buttons.
	 */
	private View.OnClickListener mTitleListener = new TitleClickListener(this);
	public static String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		// The update check runs only when the flag equals "0"; TextUtils.equals also handles a
		// null flag without throwing.
		if (TextUtils
				.equals(UserSession.versionCheckFlag, "0"))
			versionCheck();

		// Registered on every creation and paired with unregisterReceiver in onDestroy; the
		// receiver field is initialised at construction, so it is ready here.
		this.registerReceiver(receiver, new IntentFilter(
				BaseActivity.ACTION_TIME_EXIT));
		// Mode 0 is Context.MODE_PRIVATE.
		sp = this.getSharedPreferences(ChooseLikeActivity.PREF_NAME, 0);
		dialogUtil = new DialogUtil(this);
	}

	public DialogUtil dialogUtil;
	private SharedPreferences sp;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	/**
	 * 检查版本更新
	 */
	private void versionCheck() {
		VersionApi.getInstance().check(
				AppUtils.getAppVersion(this),
				AppUtils.getChannelCode(this),
				AppUtils.getSimCode(this),
				new VersionCheckHandler(this), AppUtils.createLoadingDialog(this, false));
	}

	private BroadcastReceiver receiver = new TimeExitReceiver(this);
	DialogInterface.OnCancelListener onCancelListener = new LoadingCancelListener(this);

	@SuppressLint("NewApi")
	public void setContentView(int layoutResID, boolean needTitle,
			boolean needRight) {
		mBaseLayout = new RelativeLayout(this);
		mBaseLayout.setBackgroundColor(getResources().getColor(
				R.color.translucent));
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the XML layout params are dropped and replaced by the
		// explicit full-width, top-aligned params below.
		titlebar = mInflater.inflate(R.layout.titlebar, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBaseLayout.addView(titlebar, params);

		ivBack = (ImageView) titlebar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(mTitleListener);

		ivRight = (TextView) titlebar.findViewById(R.id.ivRight);
		ivRight.setOnClickListener(mTitleListener);

		ivDivider = (ImageView) titlebar.findViewById(R.id.ivDivider);
		tvTitle = (TextView) titlebar.findViewById(R.id.tvTitle);
		tvTitle2 = (TextView) titlebar.findViewById(R.id.tvTitle2);
		// 需要显示title时
		if (needTitle) {
			titlebar.setVisibility(View.VISIBLE);
		} else {
			titlebar.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams params_body = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		View v = mInflater.inflate(layoutResID, null);
		// The body is placed below the view with id lyTitleBar; if no child carries that id,
		// RelativeLayout ignores the rule and the body starts at the top.
		params_body.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
		mBaseLayout.addView(v, params_body);
		this.getWindowManager().getDefaultDisplay();

		// This is the View overload rather than the int one overridden below, so it does not
		// recurse.
		setContentView(mBaseLayout);

		// Every screen that sets its content this way enters with the slide-in-from-right
		// animation.
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Routes any plain setContentView(id) from a subclass into the wrapper, without a title
		// bar.
		setContentView(layoutResID, false, false);
	}

	/**
	 * @param msg
	 * 
	 *            显示提示条目.
	 */
	public void showToast(CharSequence msg) {
		AppUtils.showToast(this, msg);
	}

	public void onRotate(boolean isListShow) {
		// Rotates from 0 to -180 degrees when isListShow is true and from -180 back to 0
		// otherwise, around the centre, over 500 ms, keeping the end state.
		RotateAnimation animation = new RotateAnimation(isListShow ? 0 : -180,
				isListShow ? -180 : 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.start();
	}

	public boolean onLoadingDialogBack() {
		finish();
		return true;
	}

	protected static void getAccessToken(Handler handler) {
		CMRead.getInstance().getAccessToken(handler);
	}

	protected void getContentInfo(String categoryId, Handler handler) {
		CMRead.getInstance().getContentInfo(categoryId, handler);
	}

	public void getChapterInfo(String productInfo, String orderType,
			String chapterId, String childChapterId, String batchFlag,
			Handler handler) {
		CMRead.getInstance().getChapterInfo(productInfo, orderType, chapterId,
				childChapterId, batchFlag, handler);
	}

	public void getChapterList(String contentId, int index, int itemCount,
			Handler handler) {
		// index and itemCount are sent as decimal strings, e.g. 0 and 20 become "0" and "20".
		CMRead.getInstance().getChapterList(contentId, index + "", itemCount + "",
				handler);
	}

	public void downloadContent(String productInfo, Handler handler) {
		CMRead.getInstance().downloadContent(productInfo, handler);
	}

	/** 弹出订阅提示框 */
	protected void showSubscribeDialog() {
	}

	private void gotoPay() {
		Intent intent = new Intent(BaseActivity.this, AccountActivity.class);
		startActivity(intent);
	}

	public static void initYDData(String phoneNumber, String provinceId,
			String companyId) {
		try {
			// A failure in setUserInfo is only printed, and the token request below still runs.
			CMRead.getInstance().setUserInfo(phoneNumber, provinceId, companyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The token result goes to the static ssoHandler, so every call from any instance reports
		// to that one handler.
		getAccessToken(ssoHandler);
	}
	// 接收获取 access token 的结果
	static Handler ssoHandler = new SsoHandler();

	/**
	 * 获取用户余额
	 */
	private void getMoney() {
		// Needs a user from UserSession; the balance result goes to MoneyHandler.
		UserInfo user = UserSession.getUserInfo();
		BalanceApi.getInstance().query(user.getUserId(),
				new MoneyHandler(this), AppUtils.createLoadingDialog(this, false));
	}

	public void onBack() {
		BaseActivity.this.finish();
		// Called after finish() so the default exit animation is replaced by the slide-out to the
		// right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
