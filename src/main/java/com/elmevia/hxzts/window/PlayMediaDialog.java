/*
 * Play confirmation dialog on the playinfo layout: OK forwards the stored arg2 either to
 * Product.gotoListPlay or to Play.playAudio, chosen by bProduct, and then dismisses. Cancel only
 * dismisses.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TPlayReportData;
import com.elmevia.hxzts.net.protocol.PlayReportCallback;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.Product;

public class PlayMediaDialog extends Dialog implements View.OnClickListener, PlayReportCallback{
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private int arg2;
	/**
	 * Picks the target screen: the context must be a Product when this is true and a Play when it
	 * is false, or the cast in onClick throws.
	 */
	private boolean bProduct = false;
	public PlayMediaDialog(Context context, int theme, int arg2,boolean bProduct) {
		super(context, theme);
		this.context = context;
		this.arg2 = arg2;
		this.bProduct = bProduct;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playinfo);
		mOK = (ImageView)findViewById(R.id.PlayOK);
		mCancel = (ImageView)findViewById(R.id.PlayCancel);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.PlayOK:
			if(bProduct)
			{
				((Product)context).gotoListPlay(arg2);
			}
			else
			{
				((Play)context).playAudio(arg2);
			}
			// Runs after the forward call, so a target that throws leaves the dialog open.
			dismiss();
			break;
		case R.id.PlayCancel:
			dismiss();
			break;
		}
	}

	@Override
	public void playReportResponse(TPlayReportData data, boolean isTimeOut) {
		
	}
}
