/*
 * Runs an SMS charge: the intent's "data" list fills a grid of charge options, and startPay checks
 * the selected option and creates an order through RechargeApi with a WoPayOrderCallback.
 * onSmsContent, the PayCallback method, gets the SMS text and sends it, and the system reports the
 * sent status to smsReceiver through a broadcast action. scheduleTimeout posts a delayed message
 * to the WoPayQueryHandler, and queryCharge asks ChargeQueryApi for a charge's state.
 * loadingDialog and confirmButton are shared across these steps, and each failure branch shown
 * dismisses the dialog and re-enables the button.
 */
package com.telsario.reader.android.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.model.ChargeOptionItem;
import com.telsario.reader.android.net.api.ChargeQueryApi;
import com.telsario.reader.android.net.api.RechargeApi;
import com.telsario.reader.android.pay.PayCallback;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.android.window.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WoPayActivity extends BaseActivity implements PayCallback {

	ImageView confirmButton = null;

	private String selectedCode = "";
	private String selectedName = "";

	private GridView gridView = null;
	private RadioGroup radioGroup = null;
	// 适配器
	com.telsario.reader.android.adapter.ChargeOptionAdapter adapter = null;

	public String payNumber = "";

	private TextView chooseMoneyView = null;
	int selectedIndex = 1;
	String payMessage = "";

	/**
	 * initViews replaces this with the intent's "data" extra, which is null when the extra is
	 * absent.
	 */
	private List items = new ArrayList();

	LoadingDialog loadingDialog;

	private void initViews() {
		tvTitle.setText(getIntent().getStringExtra("title") != null ? getIntent()
				.getStringExtra("title").toString() : "短信话费支付");
		chooseMoneyView = (TextView) findViewById(R.id.ChooseMoney);

		gridView = (GridView) findViewById(R.id.gvfeevalue);
		adapter = new com.telsario.reader.android.adapter.ChargeOptionAdapter(this);
		gridView.setAdapter(adapter);

		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		loadingDialog = new LoadingDialog(this);

		radioGroup = (RadioGroup) findViewById(R.id.rg);
		radioGroup.setVisibility(View.GONE);
		radioGroup.setOnCheckedChangeListener(new WoPayCheckedChangeListener(this));

		// With no "data" extra, items is null: no item or confirm listeners are attached and
		// smsReceiver is not registered.
		items = (List)getIntent().getSerializableExtra("data");

		if (items != null ) {
			adapter.setData(items);
			gridView.setOnItemClickListener(new WoPayItemClickListener(this));

			confirmButton = (ImageView) findViewById(R.id.ConfirmBG);
			confirmButton.setOnClickListener(new WoPayConfirmClickListener(this));
			
			// The action string must match the one sendSms puts on its sent-status PendingIntent,
			// or the receiver never hears about the send.
			registerReceiver(smsReceiver, new IntentFilter("HZPZ_SEND_WOSMS_ACTION"));
		} 
	}

	/**
	 * The list travels as a Serializable extra, so it must really be serializable (for example an
	 * ArrayList) or the cast fails. The activity is started for a result with request code 1001.
	 */
	public static void launch(AccountActivity context, List data, String title) {
		Intent intent = new Intent(context, WoPayActivity.class);
		intent.putExtra("data", (Serializable) data);
		intent.putExtra("title", title);
		context.startActivityForResult(intent, 1001);
	}

	/**
	 * A field initializer runs before onCreate, so the receiver already exists when initViews
	 * registers it.
	 */
	BroadcastReceiver smsReceiver = new WoPaySmsSentReceiver(this);

	private void sendSms(String recPhone, String smsContent) {
		SmsManager smsManager = SmsManager.getDefault();
		Intent itSend = new Intent();
		itSend.setAction("HZPZ_SEND_WOSMS_ACTION");
		// With request code 0 and no flags, every send asks for a PendingIntent that matches the
		// same broadcast intent.
		PendingIntent appIntent = PendingIntent.getBroadcast(this, 0, itSend, 0);
		// Only a sent intent is passed, with no delivery intent, so only the send result is
		// reported.
		smsManager.sendTextMessage(recPhone, null, smsContent, appIntent,null);
	}

	/**
	 * The dialog is shown before validation. A missing option, an empty price or a price of "0"
	 * undoes it and stops. Otherwise the order is created from the option's name, price and id on
	 * channel "woread", and the callback keeps the option.
	 */
	final void startPay() {
		loadingDialog.show();
		loadingDialog.tvMessage.setText("充值中，请稍等……");

		ChargeOptionItem option = adapter.getSelectedItem();
		if (option == null || TextUtils.isEmpty(option.price) || TextUtils.equals(option.price, "0")) {
			AppUtils.showToast(this, "请选择充值金额");
			loadingDialog.dismiss();
			confirmButton.setEnabled(true);
			return;
		}

		RechargeApi.getInstance().createOrder(option.name,option.price,"YOUR_WOREAD_APP_ID",option.id, "woread", "", "",  new WoPayOrderCallback(this, option), AppUtils.getClientInfo(this));
	}

	/**
	 * Posts message what=100 with the pay number to handler after 10000 ms (10 s). The handler
	 * class decides what that message does.
	 */
	public void scheduleTimeout(String payNumber) {
		Message message = new Message();
		message.what = 100;
		message.obj = payNumber;
		handler.sendMessageDelayed(message, 10000);
	}

	Handler handler = new WoPayQueryHandler(this);

	/**
	 * An empty result counts as a failed order. Otherwise the text is sent to a fixed short
	 * number. SmsManager can throw, for example a SecurityException without SMS permission, and
	 * the catch restores the same UI state as the empty case.
	 */
	@Override
	public void onSmsContent(String result) {
		if (TextUtils.isEmpty(result)) {
			loadingDialog.dismiss();
			confirmButton.setEnabled(true);
			AppUtils.showToast(WoPayActivity.this, "充值失败，稍后请重试或选用其它充值方式！");
		} else {
			try {
				sendSms("10656666", result);
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				confirmButton.setEnabled(true);
				AppUtils.showToast(WoPayActivity.this, "充值失败，稍后请重试或选用其它充值方式！");
			}	
		}
	}

	/**
	 * The callback gets the charge number along with the activity, so it can tell which charge the
	 * answer belongs to.
	 */
	public void queryCharge(String chargeNumber) {
		ChargeQueryApi.getInstance().query(chargeNumber, new WoPayQueryCallback(this, chargeNumber), AppUtils.getClientInfo(WoPayActivity.this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_layout, true,false);

		initViews();

		SildingFinishLayout llRootLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		llRootLayout.setOnSildingFinishListener(new WoPaySildingFinishListener(this));
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy() while the activity context is
		// still valid.
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}
}
