/*
 * Runs a charge through an external payment SDK screen. The intent's option list fills the grid,
 * and startPay creates an order on channel "wosdk". onPayOrder, the WoPlusPayCallback method,
 * receives the order number and a pay item, and startPayment opens UnicomWoOpenPaymentMainActivity
 * with them. The SDK result comes back in onActivityResult, which needs result flag 0 and a valid
 * RSA signature over the returned JSON before it hands an intent directly to smsReceiver. The
 * failure branches of startPay, onPayOrder and onActivityResult dismiss loadingDialog and
 * re-enable confirmButton, while scheduleTimeout and queryCharge drive the delayed handler and
 * ChargeQueryApi.
 */
package com.telsario.reader.android.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.model.ChargeOptionItem;
import com.telsario.reader.android.net.api.ChargeQueryApi;
import com.telsario.reader.android.net.api.RechargeApi;
import com.telsario.reader.android.pay.WoPlusPayCallback;
import com.telsario.reader.android.pay.WoPlusPayItem;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.android.window.LoadingDialog;
import com.unicom.woopenoneway.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenoneway.utiltools.DataTool;
import com.unicom.woopenoneway.utiltools.RSACoder;
import com.unicom.woopenoneway.utiltools.ResourceTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WoPlusActivity extends BaseActivity implements WoPlusPayCallback {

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
				.getStringExtra("title").toString() : "联通话费支付");
		chooseMoneyView = (TextView) findViewById(R.id.ChooseMoney);

		gridView = (GridView) findViewById(R.id.gvfeevalue);
		adapter = new com.telsario.reader.android.adapter.ChargeOptionAdapter(this);
		gridView.setAdapter(adapter);

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		loadingDialog = new LoadingDialog(this);

		radioGroup = (RadioGroup) findViewById(R.id.rg);
		radioGroup.setVisibility(View.GONE);
		radioGroup.setOnCheckedChangeListener(new WoPlusCheckedChangeListener(this));

		// With no "data" extra, no item or confirm listeners are attached, so no payment can start
		// from this screen.
		items = (List)getIntent().getSerializableExtra("data");

		if (items != null ) {
			adapter.setData(items);
			gridView.setOnItemClickListener(new WoPlusItemClickListener(this));

			confirmButton = (ImageView) findViewById(R.id.ConfirmBG);
			confirmButton.setOnClickListener(new WoPlusConfirmClickListener(this));
		} 
	}

	/**
	 * The list must really be serializable for the extra. The activity is started for a result
	 * with request code 1001.
	 */
	public static void launch(AccountActivity context, List data, String title) {
		Intent intent = new Intent(context, WoPlusActivity.class);
		intent.putExtra("data", (Serializable) data);
		intent.putExtra("title", title);
		context.startActivityForResult(intent, 1001);
	}

	/**
	 * This receiver is not registered with the system here. onActivityResult calls its onReceive
	 * directly after a verified payment.
	 */
	BroadcastReceiver smsReceiver = new WoPlusPayReceiver(this);

	/**
	 * The dialog is shown before validation. A missing option, an empty price or a price of "0"
	 * undoes it and stops. Otherwise the order is created from the option's name, price and id on
	 * channel "wosdk".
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

		RechargeApi.getInstance().createOrder(option.name,option.price,"YOUR_WOPLUS_APP_ID",option.id, "wosdk", "", "",  new WoPlusOrderCallback(this, option), AppUtils.getClientInfo(this));
	}

	/**
	 * Posts message what=100 with the pay number to handler after 10000 ms. WoPlusQueryHandler
	 * decides what that message does.
	 */
	public void scheduleTimeout(String payNumber) {
		Message message = new Message();
		message.what = 100;
		message.obj = payNumber;
		handler.sendMessageDelayed(message, 10000);
	}

	Handler handler = new WoPlusQueryHandler(this);

	/**
	 * An empty result counts as a failed order. A non-empty result is the order number, passed
	 * with the pay item to startPayment.
	 */
	@Override
	public void onPayOrder(String result ,WoPlusPayItem pItem) {
		if (TextUtils.isEmpty(result)) {
			loadingDialog.dismiss();
			confirmButton.setEnabled(true);
			AppUtils.showToast(WoPlusActivity.this, "充值失败，稍后请重试或选用其它充值方式！");
		} else {
			startPayment(result, pItem);
		}
	}

	public void queryCharge(String chargeNumber) {
		ChargeQueryApi.getInstance().query(chargeNumber, new WoPlusQueryCallback(this, chargeNumber), AppUtils.getClientInfo(WoPlusActivity.this));
	}
	/**
	 * 开始支付
	 * 
	 */
	public void startPayment(String payNumber ,WoPlusPayItem defaultPayItem) {
		// A null or whitespace-only order number stops here with a toast, and the SDK screen is
		// not launched.
		if(null == payNumber||payNumber.trim().length()==0){
			DataTool.getUUID();
			Toast.makeText(WoPlusActivity.this, "订单号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(WoPlusActivity.this, UnicomWoOpenPaymentMainActivity.class);
			Bundle bundle = new Bundle();
			// goodcount is fixed at "1", so goodamount is the same as goodprice: a price of "10"
			// sends amount "10". The order number goes in "devloperpayid" and access_token is
			// empty.
			bundle.putString("appid", "YOUR_WOPLUS_APP_ID");
			bundle.putString("goodid", defaultPayItem.goodId);
			bundle.putString("goodprice", defaultPayItem.price);
			bundle.putString("goodcount", "1");
			bundle.putString("goodamount", defaultPayItem.price);
			bundle.putString("access_token", "");
			bundle.putString("devloperpayid",payNumber);
			intent.putExtras(bundle);
			
			// SDK_DATA_REQ is the request code that onActivityResult checks to pick out this SDK's
			// result.
			startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent); 
		// Results for any other request code are only passed to super.
		if(requestCode == ResourceTool.SDK_DATA_REQ){
			// A null intent or a missing "result" extra defaults to 1, which counts as failure.
			// Only 0 is success.
			int flag = intent != null ? intent.getIntExtra("result", 1) : 1;
			if(flag == 0){//支付成功，校验是否被劫持

				// Reaching here means the "result" extra was present and 0, so getExtras() is
				// non-null.
				Bundle bundle2 = intent.getExtras();

				// A missing returnJson makes getBytes() throw below, and the catch treats that as
				// failure.
				String returnjson = bundle2.getString("returnJson");
				String signature = bundle2.getString("serverSignature");
				try {
					// The server signature is checked over the JSON bytes, in Android's default
					// UTF-8 encoding, against the embedded public key. Only a valid signature
					// leads to the success path.
					boolean flagcheck = RSACoder.verify(returnjson.getBytes(),
							"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB",
							signature);
					if(flagcheck){
						// The intent gets an action and this package, but it is passed straight to
						// onReceive instead of being broadcast. Only smsReceiver sees it,
						// synchronously on this thread.
						Intent itSend = new Intent();
						itSend.setAction("HZPZ_SEND_WOPLUSSMS_ACTION");
						itSend.setPackage(getPackageName());
						smsReceiver.onReceive(WoPlusActivity.this, itSend);
						
					}else{

						confirmButton.setEnabled(true);
						loadingDialog.dismiss();
						AppUtils.showToast(WoPlusActivity.this, "Wo支付失败，稍后请重试或选用其它充值方式！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					confirmButton.setEnabled(true);
					loadingDialog.dismiss();
					AppUtils.showToast(WoPlusActivity.this, "Wo支付失败，稍后请重试或选用其它充值方式！");
				}
			}else{
				confirmButton.setEnabled(true);
				loadingDialog.dismiss();
				AppUtils.showToast(WoPlusActivity.this, "Wo支付失败，稍后请重试或选用其它充值方式！");
			}

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_layout, true,false);

		initViews();

		SildingFinishLayout llRootLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		llRootLayout.setOnSildingFinishListener(new WoPlusSildingFinishListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs onBack() and still passes the event on to the superclass.
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

}
