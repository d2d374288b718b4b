/*
 * Charges through Alipay: loadCardTypes asks CardTypeApi for the "alipay" charge list, and
 * showOptions puts its items into the amount grid. The user picks a grid amount, with
 * ZFBItemClickListener, or types one, with ZFBAmountWatcher. startPay reads the package-visible
 * price field, builds an AlipayPayment and pays with a ZFBPayCallback. The clean button empties
 * the typed amount through clearInput.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.reader.alipay.AlipayPayment;
import com.telsario.reader.android.R;
import com.telsario.reader.android.model.ChargeOptionList;
import com.telsario.reader.android.net.api.CardTypeApi;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

public class ZFBActivity extends BaseActivity {

	/**
	 * onCreate sets this to the activity itself. startPay uses it for its toast.
	 */
	Activity activity;

	private GridView gridView = null;

	// 适配器
	ZFBAmountAdapter adapter = null;

	private EditText inputEdit = null;
	ImageView cleanView = null;

	TextView payPromptView = null;

	String price = "";
	String orderId = "";
	private String payType = "1";

	private void loadCardTypes() {
		CardTypeApi api = new CardTypeApi();
		api.getChargeList("alipay",new ZFBChargeListCallback(this),AppUtils.getClientInfo(ZFBActivity.this));
	}

	private void initViews() {
		tvTitle.setText(getIntent().getStringExtra("title") != null ? getIntent()
				.getStringExtra("title").toString() : "支付宝充值");
		inputEdit = (EditText) findViewById(R.id.EditText);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ZFBAmountAdapter(this,this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ZFBItemClickListener(this));
		inputEdit.addTextChangedListener(new ZFBAmountWatcher(this));
		payPromptView =(TextView) findViewById(R.id.PayPrompt);
		cleanView = (ImageView) findViewById(R.id.Clean);
		cleanView.setOnClickListener(new ZFBCleanClickListener(this));
	}
	/**
	 * Empties the typed amount and hides the clean button.
	 */
	final void clearInput() {
		inputEdit.setText("");
		cleanView.setVisibility(View.GONE);
	}

	final void startPay() {
		// An empty price or a price of "0" stops with a toast before any payment object is built.
		if(TextUtils.isEmpty(price) || TextUtils.equals(price, "0")) {
			AppUtils.showToast(activity,"请选择金额");
			return;
		}

		AlipayPayment payway = null;
		// Typed text takes priority: with "30" typed and price "30", the name and amount are both
		// "30" and the item id is empty.
		if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
			 payway = new AlipayPayment(this,price, price, "书海", "书海阅读", "");
		}
		else if (adapter.getSelectedItem() != null) {
			payway = new AlipayPayment(this,adapter.getSelectedItem().name, price,"书海", "书海阅读", adapter.getSelectedItem().id);
		}
		else {
			return;
		}

		payway.pay(new ZFBPayCallback(this));
	}

	/**
	 * Replaces the grid's data with the loaded option items.
	 */
	protected void showOptions(ChargeOptionList model) {
		adapter.setData(model.items);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.zfb_layout, true,false);
		initViews();
		// loadCardTypes runs after initViews, so the adapter exists before any charge list can
		// arrive for showOptions.
		loadCardTypes();
		SildingFinishLayout llRootLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		llRootLayout.setOnSildingFinishListener(new ZFBSildingFinishListener(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key runs onBack() and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBack();

		}

		return super.onKeyUp(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
