/*
 * Activity screen for sharing a message: it sets up a title-less window with the weibo layout,
 * then hands the share, back and send actions to the inherited gotoShare, gotoBack and gotoSend
 * methods. updateWeiBoShare copies getShareMsg into the content text view, so it depends on init
 * having already looked that view up.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.WeiBoFunc;

public class WeiBo extends WeiBoFunc implements View.OnClickListener {
	private ImageView back = null;
	private ImageView send = null;
	private TextView content = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.weibo);

		init();
	}

	private void init() {
		gotoShare();
		back = (ImageView) findViewById(R.id.WeiBoBack);
		back.setOnClickListener(this);
		send = (ImageView) findViewById(R.id.WeiBoSend);
		send.setOnClickListener(this);
		content = (TextView) findViewById(R.id.WeiBoContent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.WeiBoBack:
			gotoBack();
			break;

		case R.id.WeiBoSend:
			gotoSend();
			break;
		}
	}

	public void updateWeiBoShare() {
		content.setText(getShareMsg());
	}
}
