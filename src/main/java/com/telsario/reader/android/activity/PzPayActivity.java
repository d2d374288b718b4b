/*
 * Payment screen that loads charge options into a grid, lets the user enter an amount, creates an
 * order and starts payment through a PayManager. onCreate creates the PayManager with a
 * PayCallback, builds the views and then requests the plans with a PayPlanCallback. showPayPlan
 * puts the returned option items into the grid's adapter. submitPay creates an order through
 * RechargeApi with a PayOrderCallback2, and startPayment hands an order id and an image value to
 * the PayManager. The PayManager is released in onDestroy.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.pay.PayManager;
import com.telsario.reader.android.R;
import com.telsario.reader.android.net.api.PayChannelRequest;
import com.telsario.reader.android.net.api.RechargeApi;
import com.telsario.reader.android.model.ChargeOptionList;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

public class PzPayActivity extends BaseActivity implements View.OnClickListener {
	
	private PayManager payManager;
	
	private GridView payGrid = null;
	PayAdapter payAdapter = null;
	private EditText amountInput = null;
	
	TextView promptView = null;
	ImageView clearButton = null;
	TextView moneyView =  null;
	Activity activity;
	
	String userId = "";
	String bookId = "";
	
	String payChannel = "";
	
	private void loadPayPlans() {
		
		AppUtils.showLoading(activity);
		
		PayChannelRequest request = 
				new PayChannelRequest();
		request.queryPlans("pzpay",
				new PayPlanCallback(this), 
				AppUtils.createLoadingDialog((Context)this));
	}
	
	/**
	 * The "title" extra set here is read by initViews, which shows a default title when it is
	 * absent.
	 */
	public static void start(Context c, String title) {
		Intent intent = new Intent(c, PzPayActivity.class);
		intent.putExtra("title", title);
		c.startActivity(intent);
	}
	
	private void initViews() {
		
		tvTitle.setText((getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title").toString() : "移动游戏支付"));
		findViewById(R.id.rlsubmit).setVisibility(View.GONE);
		promptView = (TextView) findViewById(R.id.PayPrompt);
		amountInput = (EditText)findViewById(R.id.EditText);
		payGrid = (GridView) findViewById(R.id.gridview);
		
		payAdapter  = new PayAdapter(this, this);
		payGrid.setAdapter(payAdapter);
		
		payGrid.setOnItemClickListener(new PayItemClickListener(this));
		amountInput.addTextChangedListener(new AmountWatcher(this));
		
		clearButton = (ImageView) findViewById(R.id.Clean);
		
		clearButton.setOnClickListener(new ClearClickListener(this));
		
		moneyView = (TextView) findViewById(R.id.money);
	}

	final void submitPay() {
		
		// Shows the loading indicator and also passes a separate loading dialog to the order
		// request.
		AppUtils.showLoading(activity);
		
		// bookId, userId and payChannel are read from the fields at call time; the response goes
		// to a PayOrderCallback2 holding this activity.
		RechargeApi.getInstance().createOrder(bookId, userId, 
				"1111", payChannel, "pzpay", "", "", 
				new PayOrderCallback2(this), 
				AppUtils.createLoadingDialog((Context)this));
	}
	
	final void clearInput() {
		amountInput.setText("");
		// Emptying the amount also hides the clear button.
		clearButton.setVisibility(View.GONE);
	}
	
	protected void showPayPlan(ChargeOptionList options) {
		payAdapter.setItems(options.items);
	}
	
	protected void onDestroy() {
	    super.onDestroy();
	    // payManager is assigned in onCreate, so release() depends on onCreate having run.
	    payManager.release();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pzpay, true, false);
		
		activity = this;
		
		// The PayManager must exist before startPayment or onDestroy runs, since both dereference
		// it.
		payManager = PayManager.create(this, "6",0,null, new PayCallback(this));
		
		initViews();
		loadPayPlans();
		
		findViewById(R.id.ConfirmBG).setOnClickListener(new ConfirmClickListener(this));
		  
		SildingFinishLayout mSildingFinishLayout = 
			(SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout.setOnSildingFinishListener(
				new PzSlideFinishListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	public void startPayment(String cpOrderId,int img) {
		
		Log.i("TAG", "cporderid:"+cpOrderId);
		
		// Arguments go in the order image value, order id, then an empty string.
		payManager.pay(
				img, cpOrderId, "");
	}

	@Override
	public void onClick(View v) {
	}
}
