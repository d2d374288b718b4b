/*
 * Presents a recharge screen where the user picks an amount and pays by SMS or through a carrier
 * billing flow. initViews reads the carrier code from the SIM through AppUtils. A known code loads
 * amount options at once through refreshChargeView; an empty code shows a radio group so the user
 * can pick a carrier. Code "0" loads card types through CardTypeApi, and any other code loads a
 * channel list through ChannelApi, with responses going to callback objects built with this
 * activity. startPay checks the shared selection and account fields before it calls RechargeApi,
 * and the outcome of each SMS send arrives at a receiver registered in initViews and unregistered
 * in onDestroy.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.ChargeMoneyAdapter;
import com.telsario.reader.android.net.api.CardTypeApi;
import com.telsario.reader.android.net.api.ChannelApi;
import com.telsario.reader.android.net.api.ChargeQueryApi;
import com.telsario.reader.android.net.api.ErrorReportApi;
import com.telsario.reader.android.net.api.HfbRechargeApi;
import com.telsario.reader.android.net.api.RechargeApi;
import com.telsario.reader.android.model.ChargeOption;
import com.telsario.reader.android.model.ChargeOptionItem;
import com.telsario.reader.android.model.ChargeOptionList;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.android.window.LoadingDialog;
import com.umpay.huafubao.a_2;
import com.umpay.huafubao.b_2;

import java.util.ArrayList;
import java.util.List;

public class SMSActivity extends BaseActivity implements b_2 {

	/**
	 * Confirm button. Each early return in startPay, and payItem when it has no options,
	 * re-enables it so the user can tap again.
	 */
	ImageView confirmBg = null;
	/**
	 * startPay refuses to pay while accountId or accountKey is empty, and passes both as the
	 * account arguments of the "sms" recharge.
	 */
	String accountId = "";
	String accountKey = "";

	GridView feeGrid = null;

	private RadioGroup operatorGroup = null;

	ChargeMoneyAdapter moneyAdapter = null;

	/**
	 * Carrier code from AppUtils. "" means unknown and shows the radio group, "0" selects the
	 * card-type path, and any other value selects the channel-list path; onResume compares it with
	 * the SIM again.
	 */
	public String operatorType = "";

	ChargeOptionList chargeOptions;
	/**
	 * Holds ChargeOption entries, read at selectedIndex when the carrier code is "0".
	 */
	List chargeItems = new ArrayList();

	LoadingDialog loadingDialog;

	private TextView chooseMoneyText = null;

	int pageIndex = 1;

	String reportId = "";

	HfbSelector hfbSelector = null;

	GridView hfbGrid = null;

	int selectedIndex = 0;

	/**
	 * Listens for the same action string that sendSms puts on its sent PendingIntent.
	 */
	BroadcastReceiver smsReceiver = new SmsSentReceiver(this);
	Handler handler = new PayHandler(this);

	String channelCode = "3246";
	a_2 huafubaoPay = null;

	public int selectedPos = -1;

	/**
	 * Rebinds every view and listener and resets operatorType. It runs from onCreate and again
	 * from onResume. Both grids share moneyAdapter, so one data refresh shows in both.
	 */
	private void initViews() {
		tvTitle.setText(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title").toString() : "短信充值");
		// The submit row stays hidden (8 is GONE) until refreshChargeView reveals it once a
		// carrier code is known.
		findViewById(R.id.rlsubmit).setVisibility(8);
		chooseMoneyText = (TextView) this.findViewById(R.id.ChooseMoney);
		feeGrid = (GridView) this.findViewById(R.id.gvfeevalue);
		moneyAdapter = new ChargeMoneyAdapter(this);
		feeGrid.setAdapter(moneyAdapter);
		// A ColorDrawable with ARGB 0 is fully transparent, which removes the grid's default press
		// highlight.
		feeGrid.setSelector(new ColorDrawable(0));
		loadingDialog = new LoadingDialog(this);
		operatorGroup = (RadioGroup) findViewById(R.id.rg);
		operatorGroup.setVisibility(8);
		operatorGroup.setOnCheckedChangeListener(new OperatorCheckListener(this));
		feeGrid.setOnItemClickListener(new FeeItemClickListener(this));		
		confirmBg = (ImageView) this.findViewById(R.id.ConfirmBG);		
		confirmBg.setOnClickListener(new ConfirmClickListener2(this));
		operatorType = "";
		// For example, a SIM that AppUtils maps to "0" goes straight to the card-type path without
		// showing the radio group.
		operatorType = AppUtils.getOperatorType(AppUtils.getSimOperator(this));
		if (!operatorType.equals("")) {
			refreshChargeView();
		} else {
			operatorGroup.setVisibility(View.VISIBLE);
			chooseMoneyText.setText("请选择运营商类型");
			feeGrid.setVisibility(View.GONE);
		}
		registerReceiver(smsReceiver, new IntentFilter("HZPZ_SEND_SMS_ACTION"));
		hfbGrid = (GridView) findViewById(R.id.gvHFBfeevalue);
		hfbGrid.setAdapter(moneyAdapter);
		hfbGrid.setSelector(new ColorDrawable(0));
		hfbGrid.setOnItemClickListener(new HfbItemClickListener(this));
	}

	/**
	 * Looks up the item at index in chargeOptions.items. It creates a new a_2 with this activity
	 * as the b_2 listener, then requests an "hfb" recharge with the item's fee code, amount and
	 * description, channelCode and empty account fields. HfbResultCallback keeps the index. With
	 * no items it only re-enables the confirm button.
	 */
	private void payItem(int index) {
		if (chargeOptions != null && chargeOptions.items != null && chargeOptions.items.size() > 0) {
			try {
				AppUtils.prepareRequest(SMSActivity.this);
				huafubaoPay = new a_2(this, this);
				RechargeApi.getInstance().recharge(((ChargeOptionItem) chargeOptions.items.get(index)).feeCode, ((ChargeOptionItem) chargeOptions.items.get(index)).amount,
						channelCode, ((ChargeOptionItem) chargeOptions.items.get(index)).description, "hfb", "", "", new HfbResultCallback(this, index),
						AppUtils.getRequestParams(this));
			} catch (Exception e) {
			}
		} else {
			confirmBg.setEnabled(true);
		}
	}

	/**
	 * Request code 1001 lets the caller's onActivityResult recognise this screen.
	 */
	public static void start(Activity activity, String title) {
		Intent intent = new Intent(activity, SMSActivity.class);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, 1001);
	}

	/**
	 * Sends a single text with a sent-broadcast PendingIntent whose action matches smsReceiver's
	 * filter, so the send result reaches that receiver. No delivery intent is supplied.
	 */
	private void sendSms(String cmsAddress, String cmsText) {
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent();
		sentIntent.setAction("HZPZ_SEND_SMS_ACTION");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		smsManager.sendTextMessage(cmsAddress, null, cmsText, pi, null);
	}

	private void loadCardType() {
		new CardTypeApi().request("cmsms", new CmsCallback(this), AppUtils.getRequestParams(this));
	}
	
	/**
	 * The index goes to HfbRechargeApi as its decimal string with type "hfb", and HfbCallback
	 * keeps the numeric index.
	 */
	private void payHfb(int index) {
		AppUtils.prepareRequest(this);
		HfbRechargeApi.getInstance().request(index + "", "hfb", new HfbCallback(this, index), AppUtils.getRequestParams(this));
	}

	/**
	 * Code "0" takes the card-type path and every other code takes the channel path; either way
	 * the submit row becomes visible.
	 */
	final void refreshChargeView() {
		if (operatorType.equals("0")) {
			showCmsView();
		} else {
			showChannelView();
		}
		findViewById(R.id.rlsubmit).setVisibility(View.VISIBLE);
	}

	private void showCmsView() {
		operatorGroup.setVisibility(View.GONE);
		chooseMoneyText.setText("请选择充值金额");
		loadCardType();
	}
	
	/**
	 * Requests the channel list for operatorType with the fixed arguments "1" and "10" (0 in
	 * setVisibility is VISIBLE).
	 */
	private void showChannelView() {
		operatorGroup.setVisibility(View.GONE);
		chooseMoneyText.setText("请选择充值金额");
		feeGrid.setVisibility(0);
		AppUtils.prepareRequest(this);
		ChannelApi.getInstance().request(operatorType, "1", "10", new ChargeListCallback(this), AppUtils.getRequestParams(this));
	}

	/**
	 * Checks run in this order: a carrier is chosen, an amount is chosen for carriers other than
	 * "0", hfbSelector has a selection if it exists, and both account fields are set. Each failure
	 * shows a toast and re-enables confirm before the loading dialog appears.
	 */
	final void startPay() {
		if (operatorType.equals("")) {
			AppUtils.showToast(this, "请先选择运营商类型");
			confirmBg.setEnabled(true);
			return;
		}
		if (!operatorType.equals("0") && (moneyAdapter != null && moneyAdapter.getSelectedItem() == null || TextUtils.isEmpty(moneyAdapter.getSelectedItem().money) || TextUtils.equals(moneyAdapter.getSelectedItem().money, "0"))) {
			AppUtils.showToast(this, "请选择充值金额");
			confirmBg.setEnabled(true);
			return;
		}		
		if (hfbSelector != null && hfbSelector.getSelected() == null) {
			AppUtils.showToast(this, "请选择充值金额");
			confirmBg.setEnabled(true);
			return;
		}
		if (accountId.equals("") || accountKey.equals("")) {			
			confirmBg.setEnabled(true);
			AppUtils.showToast(this, "未获取到短信充值信息");
			return;
		}
		loadingDialog.show();
		loadingDialog.messageText.setText("充值中，请稍等……");
		try {
			// Money is parsed as an integer and multiplied by 100, so "5" is sent as "500".
			// Non-numeric money throws NumberFormatException, which the catch below turns into
			// re-enabling the button.
			if (operatorType.equals("0")) {
				// On the "0" path a request is sent only when chargeItems has entries.
				if (chargeItems.size() > 0) {
					RechargeApi.getInstance().recharge(((ChargeOption) chargeItems.get(selectedIndex)).feeCode,
							String.valueOf(Integer.parseInt(((ChargeOption) chargeItems.get(selectedIndex)).money) * 100), "0", ((ChargeOption) chargeItems.get(selectedIndex)).description, "sms", accountId,
							accountKey, new PayCallback2(this), AppUtils.getRequestParams(this));
				}
			} else {
				RechargeApi.getInstance().recharge(moneyAdapter.getSelectedItem().feeCode, String.valueOf(Integer.parseInt(moneyAdapter.getSelectedItem().money) * 100), "0", moneyAdapter.getSelectedItem().description,
						"sms", accountId, accountKey, new HfbPayCallback(this), AppUtils.getRequestParams(this));
			}
		} catch (Exception e) {
			confirmBg.setEnabled(true);
		}
	}

	/**
	 * Posts a message with what 100 carrying the report id to PayHandler after 10000 ms.
	 */
	public void sendDelayedMessage(String reportId) {
		Message msg = new Message();
		msg.what = 100;
		msg.obj = reportId;
		handler.sendMessageDelayed(msg, 10000);
	}

	/**
	 * Listener method of b_2. It reports every error code and result text through ErrorReportApi,
	 * then shows the result in a dialog only for codes 5 and 7. It returns whether the dialog was
	 * shown: code 5 gives a dialog and true, code 4 gives false.
	 */
	@Override
	public boolean a(int errorCode, String result) {
		Log.e("SmsPay", "确定发生错误");
		ErrorReportApi.getInstance().report(errorCode + "", "E话付宝-手动选择运营商-未进入到充值页面;" + result, "话付宝5元充值", "500", reportId, new ErrorReportCallback(this),
				AppUtils.getReportParams(this, false));
		boolean show = false;
		switch (errorCode) {
		case 1:
			break;
		case 2:
			break;
		case 0x04:
			break;
		case 0x05:
			show = true;
			break;
		case 0x06:
			break;
		case 0x07:
			show = true;
			break;

		default:
			break;
		}
		if (show) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("贴身小密书提示").setMessage(result).setPositiveButton("确定", null);
			builder.create().show();
		}

		return show;
	}

	/**
	 * OrderId is passed both to the query and to ChargeQueryCallback.
	 */
	public void queryCharge(String orderId) {
		ChargeQueryApi.getInstance().query(orderId, new ChargeQueryCallback(this, orderId), AppUtils.getRequestParams(this));
	}
	
	/**
	 * Handles only request code 5554. A true "succ" extra posts DelayedFinishTask after 6000 ms;
	 * any other result shows a failure toast and reports code "1001". Every other request code
	 * falls through to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5554) {
			if (data != null && data.getExtras().getBoolean("succ")) {
				new Handler().postDelayed(new DelayedFinishTask(this), 6000);
			} else {
				Toast.makeText(this, "充值失败", Toast.LENGTH_LONG).show();
				Log.e("SmsPay", "可能发生错误也可能是用户返回取消了支付");
				ErrorReportApi.getInstance().report("1001", "B话付宝-手动选择运营商；用户从充值界面返回，可能失败，可能取消了充值", "话付宝5元充值", "500", reportId,
						new CancelReportCallback(this), AppUtils.getReportParams(this, false));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sms_layout, true, false);		
		initViews();		
		findViewById(R.id.tips).setVisibility(0);		
		((SildingFinishLayout) findViewById(R.id.pullLeftToFinish)).setOnSildingFinishListener(new SlideFinishListener(this));		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initViews.
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back runs onBack, and the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// Rebuilds the screen when the SIM's carrier code differs from the stored one or none was
		// found, for example after a SIM change while paused.
		if (!operatorType.equals(AppUtils.getOperatorType(AppUtils.getSimOperator(SMSActivity.this))) || operatorType.equals("")) {
			initViews();
		}
	}

}
