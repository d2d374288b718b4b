/*
 * Share screen: onCreate sets up a window with no title and no background, then init calls the
 * parent's gotoShare and wires the back and send buttons, which call gotoBack and gotoLoginSina.
 * When the parent calls updateWeiBoShare, the text view shows WeiBoContent from the TData
 * singleton.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.SinaWeiBoFunc;
import com.elmevia.hxzts.data.TData;

public class SinaWeiBo extends SinaWeiBoFunc implements View.OnClickListener{
	
	private ImageView back = null;
	private ImageView send = null;
	private TextView content = null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		getWindow();
		// The title feature is requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// With the window background cleared, only the layout is drawn.
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.weibo);
		init();
	}
	private void init(){
		gotoShare();
		back = (ImageView)findViewById(R.id.WeiBoBack);
		back.setOnClickListener(this);
		send = (ImageView)findViewById(R.id.WeiBoSend);
		send.setOnClickListener(this);
		content = (TextView)findViewById(R.id.WeiBoContent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.WeiBoBack:
			gotoBack();
			break;
		case R.id.WeiBoSend:
			gotoLoginSina();
			break;
		}
		
	}
	@Override
	public void updateXM() {
	}
	@Override
	public void updateWeiBoShare() {
		// Reads the share text from the TData singleton.
		content.setText(TData.getInstance().WeiBoContent);
	}
}
