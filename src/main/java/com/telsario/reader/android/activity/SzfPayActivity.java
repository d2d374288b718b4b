/*
 * Pays for a top-up with a phone recharge card. The user picks a card type from a radio group and
 * an amount from a grid, enters card number and password, and submit sends a recharge request.
 * onCreate wires the views and ends with loadCardTypes, whose response fills the amount grid
 * through setChargeOptions. For polling an order by batch id, scheduleTimeout posts a delayed
 * message to the handler and queryOrder sends a status request whose callback also receives the
 * batch id.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telsario.reader.android.R;
import com.telsario.reader.android.config.Constants;
import com.telsario.reader.android.net.api.CardTypeApi;
import com.telsario.reader.android.net.api.ChargeQueryApi;
import com.telsario.reader.android.net.api.RechargeApi;
import com.telsario.reader.android.model.ChargeOptionList;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.StringUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.android.window.LoadingDialog;

/**
 * 
 * @ClassName: SzfPayActivity 
 * @Description: 手机充值卡支付  
 *
 */
public class SzfPayActivity extends BaseActivity implements
		View.OnClickListener {
	// 充值金额适配器
	SzfAmountAdapter adapter; 
	
	/**
	 * Grid of selectable amounts, backed by the amount adapter created in onCreate.
	 */
	GridView gridView;
	//充值卡种类 
	String selectedCardType = "";
	//充值的面额 
	int selectedIndex = 1;
	/**
	 * Submit button; onClick disables it while validating and re-enables it on each failed check.
	 */
	ImageView submitButton;
	LoadingDialog loadingDialog;
	EditText cardEdit;
	EditText pwdEdit;
	private View topView ;
	
	
	/**
	 * Created at construction, so it already exists before onCreate; it receives the delayed
	 * messages posted by scheduleTimeout.
	 */
	Handler handler = new SzfPayHandler(this);

/**
 * Builds a new CardTypeApi per call and asks for the "szf" card types; the callback receives this
 * activity.
 */
private void loadCardTypes() {
	CardTypeApi api = new CardTypeApi();
	api.request("szf", new SzfCardTypesCallback(
			this), AppUtils.isNetworkAvailable((Context) this));
}
	
	/**
	 * 手机充值卡充值
	 * @param activity
	 * @param title
	 */
	public static void start(Activity activity, String title) {
		Intent intent = new Intent(activity, SzfPayActivity.class);
		intent.putExtra("title", title);
		// Request code 1000 lets the caller recognise this screen's result in its
		// onActivityResult.
		activity.startActivityForResult(intent, 1000);
	}

	protected void setChargeOptions(ChargeOptionList list) {
		// Replaces the grid's items, so it must run after onCreate has created the adapter.
		adapter.setItems(list.options);
	}

	/**
	 * Posts a message with what 100 carrying the batch id, delivered to the handler after 10000 ms
	 * (10 s).
	 */
	public void scheduleTimeout(String batchId) {
		Message msg = new Message();
		msg.what = 100;
		msg.obj = batchId;
		handler.sendMessageDelayed(msg, 10000);
	}

	/**
	 * 查询订单
	 * @param batchId
	 */
	public void queryOrder(String batchId) {
		// The batch id goes both to the request and to the callback, so the response can be
		// matched to its order.
		ChargeQueryApi.getInstance().request(batchId,
				new SzfQueryCallback(this, batchId), AppUtils.isNetworkAvailable((Context) this));
	}

	@Override
	public void onBack() {
		super.onBack();
	}
	
	@Override
	public boolean onLoadingDialogBack() {
		return false;
	}

	/**
	 * 删除输入的卡号
	 * @param v
	 */
	public void onCleanCard(View v) {
		cardEdit.setText("");
	}
	
	/**
	 * 删除输入的密码
	 * @param v
	 */
	public void onCleanPwd(View v) {
		pwdEdit.setText("");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			// Disabled at once to block repeated taps; each validation failure below re-enables it
			// before returning.
			submitButton.setEnabled(false);
			// 充值金额
			if (adapter == null | adapter.getSelectedItem() == null) {
				showToast("\u8bf7\u9009\u62e9\u5145\u503c\u91d1\u989d");
				submitButton.setEnabled(true);
				return;
			}
			
			// 没有选择充值卡类型
			if (StringUtils.isEmpty(selectedCardType)) {
				showToast("\u8bf7\u9009\u62e9\u5145\u503c\u5361\u7c7b\u578b");
				submitButton.setEnabled(true);
				return;
			}

			if (adapter.getSelectedItem() == null) {
				submitButton.setEnabled(true);
				return;
			}

			// Card number and password are checked only after an amount and a card type have been
			// chosen.
			String card = cardEdit.getText().toString();
			String pwd = pwdEdit.getText().toString();
			if (StringUtils.isEmpty(card)
					|| StringUtils.isEmpty(pwd)) {
				showToast("\u5145\u503c\u5361\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				submitButton.setEnabled(true);
				return;
			}
			// 显示加载框
			if (!loadingDialog.isShowing()) {
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				loadingDialog.messageView.setText("\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u7b49\u2026\u2026");
				submitButton.setEnabled(true);
			}
			
			// 充值逻辑 
			AppUtils.onRequestStart(this);
			// Sends the selected option's amount, price and id with the global account id and
			// channel "szf". Card number and password go to the callback, not to this request.
			RechargeApi.getInstance()
					.request(adapter.getSelectedItem().amount,
							adapter.getSelectedItem().price, Constants.accountId,
							adapter.getSelectedItem().id, "szf", "", "",
							new SzfRechargeCallback(this, card, pwd),
							AppUtils.isNetworkAvailable((Context) this));

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout, true ,false);

		// Replaced at once by the line below, which uses the "title" extra or a built-in default
		// when the extra is absent.
		tvTitle.setText(R.string.phone_recharge);
		// 充值种类的名称
		tvTitle.setText(getIntent().getStringExtra("title") == null ? "\u624b\u673a\u5145\u503c\u5361\u5145\u503c"
				:getIntent().getStringExtra("title").toString());
		topView = findViewById(R.id.mTop);
		submitButton = (ImageView)findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		cardEdit = (EditText)findViewById(R.id.pCard);
		pwdEdit = (EditText)findViewById(R.id.pPwd);
		loadingDialog = new LoadingDialog(this);
		//加载 充值面额  
		gridView = (GridView)findViewById(R.id.gridview);
		
		// The grid's item clicks go to a separate listener that receives this activity.
		adapter = new SzfAmountAdapter(this, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new SzfAmountClickListener(this));

		// Each field gets its own watcher, which is given the field it observes.
		cardEdit.addTextChangedListener(new SzfInputWatcher(this,
				cardEdit));
		pwdEdit.addTextChangedListener(new SzfInputWatcher(this,
				pwdEdit));
		// 充值卡类型选择
		RadioGroup group = (RadioGroup) findViewById(R.id.rg);

		group.setOnCheckedChangeListener(new SzfCardTypeChangeListener(
				this));

		// Runs last, after the adapter exists, because its response is applied to the amount grid.
		loadCardTypes(); // 预制充值卡金额  
		
		SildingFinishLayout slidingLayout = (SildingFinishLayout)findViewById(R.id.pullLeftToFinish);
		slidingLayout.setOnSildingFinishListener(new SzfSlidingFinishListener(this));
	}
	
	@Override
	protected void onResume() {
		// On resume, each field's clear button is shown only when that field holds text.
		super.onResume();
		// 卡输入的删除
		findViewById(R.id.pC).setVisibility(cardEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
		// 密码输入框的删除
		findViewById(R.id.pP).setVisibility(pwdEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
        	onBack();
     }
		return super.onKeyUp(keyCode, event);
	}
}
