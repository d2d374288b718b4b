/*
 * Lets the user see the balance and start a top-up. onCreate binds the views, loads the balance
 * and calls initViews, which reads the carrier code from the SIM and requests the charge options
 * for codes "1" and "2", plus two card-type lists for "1" only. onResume reloads the balance and
 * the carrier info each time the screen comes back. startUmpayRecharge picks an entry of
 * rechargeList by chargeItemIndex and sends it to RechargeApi. Failures come back through a() and
 * onActivityResult, which both report to ErrorReportApi from that same entry. SMS payments go out
 * through sendPaySms.
 */
package com.telsario.reader.android.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.RechargeAdapter;
import com.telsario.reader.android.callback.PayCallback;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.ChargeOptionItem;
import com.telsario.reader.android.model.ChargeOptionList;
import com.telsario.reader.android.model.UserInfo;
import com.telsario.reader.android.net.api.BalanceApi;
import com.telsario.reader.android.net.api.CardTypeApi;
import com.telsario.reader.android.net.api.CarrierRequest;
import com.telsario.reader.android.net.api.ChargeOptionApi;
import com.telsario.reader.android.net.api.ErrorReportApi;
import com.telsario.reader.android.net.api.RechargeApi;
import com.telsario.reader.android.shopping.YiYuanShoppingActivity;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.MessageDialog;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.umpay.huafubao.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountActivity extends BaseActivity implements View.OnClickListener,
		PayCallback, b_2 {
	TextView balanceView = null;
	ImageView msgRechargeView = null;
	private ImageView alipayRechargeView = null;// 支付宝充值
	private ImageView szfRechargeView = null;// 神州付
	private LinearLayout refreshLayout = null;
	public String carrierName = "";
	public int selectedIndex = -1;
	/**
	 * Index into rechargeList.items, read by startUmpayRecharge, a() and onActivityResult; only
	 * startUmpayRecharge resets it to 0 when it is out of range.
	 */
	int chargeItemIndex = 0;
	List rechargeItems = new ArrayList();
	public List channelItems = new ArrayList();
	public List channelOptions = new ArrayList();
	String userPhone = "";
	String userName = "";
	int pageNumber = 1;
	/**
	 * Set in initViews to twice the LOADCHAPTERS extra.
	 */
	int chapterCount = 0;
	boolean isLoading = false;
	ArrayList payMethods = new ArrayList();
	List rechargeHistory = new ArrayList();
	/**
	 * Passed as the merchant argument of the RechargeApi.recharge call in startUmpayRecharge.
	 */
	String merchantId = "3246";
	com.umpay.huafubao.a_2 umpayManager = null;
	String orderId = "";
	private MessageDialog loadingDialog;
	private GridView gridView;
	private ImageView refreshTipView;
	AnimationDrawable refreshAnimation;
	public String carrierCode;
	// 支付渠道标识
	static String[] payChannels = new String[] { "szf", "hfb", "sms", "alipay",
			"woread", "wosdk", "iapppay", "pzpay" };
	/**
	 * Maps amount strings to four-digit codes and is filled once in the static block below; keys
	 * are strings, so a lookup must use exactly "200", "500", "1000" or "2000".
	 */
	private static Map amountCodes = new HashMap();
	View sms1Item;
	View sms2Item;
	View sms3Item;
	// 充值类型适配器
	RechargeAdapter payAdapter;
	private Button dotaskButton;
	private Button yiyuanButton;

	static {
		amountCodes.put("200", "0001");
		amountCodes.put("500", "0002");
		amountCodes.put("1000", "0003");
		amountCodes.put("2000", "0004");
	}

	/**
	 * startUmpayRecharge checks this for null and empty items before use, while a() and
	 * onActivityResult index into it directly.
	 */
	ChargeOptionList rechargeList;
	TextView accountTipView;

	/**
	 * 开启帐户Activity
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, AccountActivity.class);
		context.startActivity(intent);
	}

	// 发送短信
	private void sendSms(String phNumber, String message) {

		SmsManager smsmng = SmsManager.getDefault();
		Intent intent = new Intent();
		intent.setAction("HZPZ_SEND_SMS_ACTION");
		// The broadcast PendingIntent is passed as the sent intent, so the system broadcasts
		// HZPZ_SEND_SMS_ACTION once sending finishes; with request code 0 and an equal Intent each
		// call gets the same PendingIntent back, and no delivery report is requested.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		smsmng.sendTextMessage(phNumber, null, message, pi, null);
	}

	// 初始化界面
	private void initViews() {
		// 根据运营商获取充值模式
		carrierCode = carrierName = AppUtils.getCarrierCode(AppUtils
				.getSimCode(this));
		// Twice the LOADCHAPTERS extra, or 0 when the extra is absent; e.g. an extra of 3 gives 6.
		chapterCount = 2 * (getIntent().getIntExtra("LOADCHAPTERS", 0));

		accountTipView = (TextView) findViewById(R.id.tvAccountTip);
		accountTipView.setVisibility(View.GONE);

		// Only carrier codes "1" and "2" load options, so "0" or any other code leaves the list
		// unrequested. sms2Item and sms3Item must already be bound, because loadRechargeOptions
		// hides them for code "2".
		if (!carrierCode.equals("0")) {
			if (carrierCode.equals("1")) {
				loadRechargeOptions();
			} else if (carrierCode.equals("2")) {
				loadRechargeOptions();
			}
		}
	}

	private void loadUserInfo(String carrierCode) {
		AppUtils.getChannelCode(mActivity);
		// The channel-code result above is discarded; the carrier query result arrives in
		// CarrierQueryHandler, which holds this activity.
		new CarrierRequest().query(carrierCode, new CarrierQueryHandler(this),
				this);
	}

	final void startUmpayRecharge() {
		// With no list or an empty one nothing is requested, and msgRechargeView is only
		// re-enabled.
		if (rechargeList != null && rechargeList.items != null
				&& rechargeList.items.size() > 0) {
			try {
				AppUtils.getChannelCode(this);
				// 初始化话费宝
				umpayManager = new com.umpay.huafubao.a_2(this,
						this);// 第二个参数值是接收回调的Activity
				// Falls back to the first item when no LOADCHAPTERS extra was given or the index
				// is out of range; e.g. with three items and index 5 the request uses item 0.
				if (getIntent().getIntExtra("LOADCHAPTERS", 0) <= 0
						|| chargeItemIndex < 0
						|| chargeItemIndex >= rechargeList.items.size()) {
					chargeItemIndex = 0;
				}
				// One item supplies productId, price and chargeId, the channel is sent as "hfb",
				// and the outcome goes to UmpayRechargeHandler.
				RechargeApi.getInstance().recharge(
						((ChargeOptionItem) rechargeList.items.get(chargeItemIndex)).productId,
						((ChargeOptionItem) rechargeList.items.get(chargeItemIndex)).price,
						merchantId,
						((ChargeOptionItem) rechargeList.items.get(chargeItemIndex)).chargeId,
						"hfb", "", "", new UmpayRechargeHandler(this),
						AppUtils.createLoadingDialog(this));
			} catch (Exception e) {
				// Any exception during setup or the request re-enables msgRechargeView so it can
				// be tapped again.
				msgRechargeView.setEnabled(true);
			}
		} else {
			msgRechargeView.setEnabled(true);
		}
	}

	// 请求支付宝
	final void openZfbPay(String orderId) {
		Intent intent = new Intent(this, ZFBActivity.class);
		// The order id travels under the "title" extra, so ZFBActivity must read that key.
		intent.putExtra("title", orderId);
		startActivity(intent);
	}

	// 获取充值选项
	private void loadRechargeOptions() {
		AppUtils.getChannelCode(this);
		// Options for the current carrier are requested with the fixed arguments "1" and "10", and
		// ChargeOptionHandler receives the result.
		ChargeOptionApi.getInstance().query(carrierCode, "1", "10",
				new ChargeOptionHandler(this), AppUtils.createLoadingDialog(this));
		// 请求短信充值
		if (carrierCode.equals("1")) {
			// Carrier "1" also asks for the "woread" and "wosdk" card types, each with its own
			// handler and loading dialog.
			new CardTypeApi().query("woread", new WoreadCardTypeHandler(this),
					AppUtils.createLoadingDialog(this));

			new CardTypeApi().query("wosdk", new WosdkCardTypeHandler(this),
					AppUtils.createLoadingDialog(this));

		} else {
			// Any other carrier that gets here hides the second and third SMS rows.
			sms3Item.setVisibility(View.GONE);
			sms2Item.setVisibility(View.GONE);
		}

	}

	/**
	 * 后台请求用户余额
	 */
	public void loadBalance() {
		// UserSession.getUserInfo() must return a user here. loadBalance runs from both onCreate
		// and onResume, so a fresh launch queries the balance twice.
		UserInfo user = UserSession.getUserInfo();
		BalanceApi.getInstance().query(user.getUserId(),
				new BalanceHandler(this, user), AppUtils.createLoadingDialog(this));
	}

	// 打开神州付充值
	public void openSzfPay(String yys) {
		SzfPayActivity.launch(this, yys);
	}

	@Override
	public void sendPaySms(String smstext) {
		// Null or empty text counts as a failure and shows the retry toast without sending
		// anything.
		if (TextUtils.isEmpty(smstext)) {
			AppUtils.showToast(this, "充值失败，稍后请重试或选用其它充值方式！");
		} else {
			try {
				// An exception while sending is printed and shown with the same toast as the empty
				// case.
				sendSms("10656666", smstext);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showToast(this, "充值失败，稍后请重试或选用其它充值方式！");
			}
		}
	}

	@Override
	public boolean a(int failReason, String err) {
		boolean showDialog = false;
		// Only fail reasons 5 and 7 raise the dialog and make the method return true; any other
		// reason returns false, but every reason is reported below.
		switch (failReason) {
		case 5:
		case 7:
			showDialog = true;
			break;
		default:
			break;
		}
		Log.e("DAI", "确定发生错误");
		// The label divides the price by 100 with integer division, e.g. "1000" gives 10 and "250"
		// gives 2. The price must parse as an int, and rechargeList must hold a valid
		// chargeItemIndex, or this throws before any dialog appears.
		ErrorReportApi.getInstance().report(
				new StringBuilder(String.valueOf(failReason)).toString(),
				"E话付宝-获取到运营商-未进入到充值页面;" + err,
				"话付宝"
						+ (Integer.parseInt(((ChargeOptionItem) rechargeList.items.get(chargeItemIndex)).price) / 100)
						+ "元充值", ((ChargeOptionItem) rechargeList.items.get(chargeItemIndex)).price,
				orderId,
				new PayErrorReportHandler(this), AppUtils.createLoadingDialog(this, false));
		if (showDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("贴身小密书提示");
			builder.setMessage(err).setPositiveButton("确定", null);
			builder.create().show();
		}
		return showDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("DAI", "充值返回");
		// Request codes 1000 and 1001 only update loadingDialog, and only for RESULT_OK while it
		// is not already showing. A missing "success" extra counts as success, and data must be
		// non-null in that case.
		if (requestCode == 1000
				|| requestCode == 1001) {
			if (resultCode == RESULT_OK && !loadingDialog.isShowing()) {
				if (data.getBooleanExtra("success", true)) {
					loadingDialog.showMessage("充值成功");
				} else
					loadingDialog.showMessage("充值失败");
			}
		}
		// Request code 5554 reads the "succ" extra; on success RechargeSuccessRunnable runs 6000
		// ms later on a Handler bound to the current thread's looper.
		if (requestCode == 5554) {
			if (data != null && data.getExtras().getBoolean("succ")) {
				Handler h = new Handler();
				h.postDelayed(new RechargeSuccessRunnable(this), 6000);
			} else {
				Toast.makeText(this, "充值失败", Toast.LENGTH_LONG).show();
				Log.e("DAI", "可能发生错误也可能是用户返回取消了支付");
				// A null result or a false flag is reported with code "1000", using the same item
				// and the same price-to-label rule as a().
				ErrorReportApi
						.getInstance()
						.report("1000",
								"B话付宝-获取到运营商；用户从充值界面返回，可能失败，可能取消了充值",
								"话付宝"
										+ (Integer
												.parseInt(((ChargeOptionItem) rechargeList.items.get(
														chargeItemIndex)).price) / 100)
										+ "元充值",
								((ChargeOptionItem) rechargeList.items.get(chargeItemIndex)).price,
								orderId,
								new PayCancelReportHandler(this),
								AppUtils.createLoadingDialog(this, false));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 重写按钮操作
	@Override
	public void onClick(View v) {
		// Dispatches by view id, opening the task screen or the shopping screen.
		int id = v.getId();
		if (id == R.id.dotask) {
			DoTasksActivity.launch(this);
		} else if (id == R.id.yiyuanshopping) {
			YiYuanShoppingActivity.LauncherActivity(mActivity);
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// BaseActivity's three-argument setContentView builds the title bar, so tvTitle can be
		// used only after this call.
		setContentView(R.layout.account_layout, true, false);
		// The SMS rows are bound before initViews, which may hide two of them.
		sms1Item = findViewById(R.id.sms1);
		sms2Item = findViewById(R.id.sms2);
		sms3Item = findViewById(R.id.sms3);

		tvTitle.setText(R.string.title_profile);
		balanceView = (TextView) findViewById(R.id.balance);

		// 短信充值
		msgRechargeView = (ImageView) findViewById(R.id.msgRech);
		msgRechargeView.setOnClickListener(this);
		findViewById(R.id.msgRech2).setOnClickListener(this);
		findViewById(R.id.sms3).setOnClickListener(this);

		// 支付宝充值
		alipayRechargeView = (ImageView) findViewById(R.id.alipayRech);
		alipayRechargeView.setOnClickListener(this);

		// 神州付
		szfRechargeView = (ImageView) findViewById(R.id.szfRech);
		szfRechargeView.setOnClickListener(this);
		// loadingDialog has to exist before onActivityResult runs, because that method calls
		// isShowing on it.
		loadingDialog = new RechargeMessageDialog(this, this);
		refreshLayout = (LinearLayout) findViewById(R.id.refresh);
		refreshLayout.setOnClickListener(new RefreshClickListener(this));
		AppConfig.getInstance().needRefresh = false;

		refreshTipView = (ImageView) findViewById(R.id.refreshtip);
		refreshAnimation = (AnimationDrawable) this.getResources().getDrawable(
				R.drawable.refreshanimation);
		// The animation is only attached here; onResume starts it on every return to the screen.
		refreshTipView.setBackgroundDrawable(refreshAnimation);
		// 获取用户余额
		loadBalance();

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new AccountFinishListener(this));

		// Runs after msgRechargeView and the SMS rows are bound and after the first balance
		// request.
		initViews();
		// 做任务、一元购
		dotaskButton = (Button) findViewById(R.id.dotask);
		dotaskButton.setOnClickListener(this);

		yiyuanButton = (Button) findViewById(R.id.yiyuanshopping);
		yiyuanButton.setOnClickListener(this);

		payAdapter = new RechargeAdapter(mActivity);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(payAdapter);

		gridView.setOnItemClickListener(new PayItemClickListener(this));
	}

	// 监听返回键
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAnimation.start();
		loadBalance();
		// The carrier code is read from the SIM again on every resume, and carrierName gets the
		// same value, before the carrier query uses it.
		carrierCode = carrierName = AppUtils.getCarrierCode(AppUtils
				.getSimCode(this));
		loadUserInfo(carrierCode);
	}
}
