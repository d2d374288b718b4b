/*
 * Purchase confirmation dialog that asks whether to buy productName at price yuan. On the first OK
 * press it dismisses itself, clears the shared TData.mflag, and starts an AliPay payment with the
 * account, price, product id and a prefixed product name. Cancel only dismisses.
 */
package com.elmevia.hxzts.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzpaytest.AliPay;
import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;

public class PayDialog extends Dialog implements View.OnClickListener{
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;
	private String acconut = "";
	private String price = "";
	private String productID = "";
	private String productName = "";
	
	/**
	 * Guard so one dialog instance creates at most one AliPay request, even if OK is tapped again
	 * before the dismiss takes effect.
	 */
	private boolean bFrist = true;
	
	
	public PayDialog(Context context, int theme,String acconut, String price,String productID,String productName) {
		super(context, theme);
		this.context = context;
		this.acconut = acconut;
		this.price = price;
		this.productID = productID;
		this.productName = productName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payinfo);
		mOK = (ImageView)findViewById(R.id.PayOK);
		mCancel = (ImageView)findViewById(R.id.PayCancel);
		mContent = (TextView)findViewById(R.id.PayContent);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mContent.setText("是否以"+price+"元的价格购买"+productName);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.PayOK:
			if(bFrist)
			{
				dismiss();
				TData.mflag = false;
				// The context must be an Activity for this cast; the product name gets a fixed
				// prefix before it is passed on.
				new AliPay((Activity) context,acconut,price,productID,"话匣子"+productName);
				bFrist = false;
			}
			
			break;
		case R.id.PayCancel:
			dismiss();
			break;
		}
	}
}
