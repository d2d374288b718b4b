/*
 * Dialog announcing an app update. The text from the constructor is filtered through TData and
 * split into lines at each "/". OK closes the dialog and opens the update URL with an ACTION_VIEW
 * intent. Cancel either kills the process when the type is "1", or, with a network available,
 * moves on to the guide or navigation screen and finishes the host activity. The back key is
 * swallowed, so one of the two buttons must be used.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MainFunc;
import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.hxzts;
import com.elmevia.hxzts.view.Guide;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;
	private String updateWord="";
	private String updateType="";
	private String updateUrl="";
	public UpdateDialog(Context context, int theme,String type,String word,String url)
	{
		super(context, theme);
		this.context = context;
		this.updateType=type;
		this.updateWord=word;
		this.updateUrl=url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.updateinfo);
		
		mOK = (ImageView)findViewById(R.id.UpdateOK);
		mCancel = (ImageView)findViewById(R.id.UpdateCancel);
		
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		mContent = (TextView) findViewById(R.id.UpdateContent);
		mContent.setText(getUpdateText(TData.getInstance().stringFilter(updateWord)));
	}
	/**
	 * 将更新说明按 "/" 拆分为多行
	 */
	public String getUpdateText(String str) {

		StringBuilder buffer = new StringBuilder();
		String strs[];
		strs = str.split("/");

		for (String ss : strs)
			buffer.append(ss+"\n");
		return buffer.toString();
	}
	@Override
	public void onClick(View v) // listener for all button
	{
		switch (v.getId()) 
		{
			case R.id.UpdateOK:
				gotoUpdateOK();
				break;
			case R.id.UpdateCancel:
				gotoUpdateCancel();
				break;
			default:
				break;
		}
	}

	public void gotoUpdateOK(){
		this.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(updateUrl));
		context.startActivity(intent);
		
	}
	public void gotoUpdateCancel(){
		// With type "1", declining ends the whole process, so the app cannot go on without the
		// update.
		if(updateType.equals("1")){
			this.dismiss();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else{
			// Without a network nothing happens and the dialog stays open. The context must be a
			// MainFunc here and an hxzts activity below, or the casts throw.
			if(((MainFunc)context).isNet(context)){
				// New users go to the Guide screen first; others go straight to navigation.
				if(TData.getInstance().bNewUser )
				{
					Intent intent = new Intent(context, com.elmevia.hxzts.view.Guide.class);
					context.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(context, ViewNavigarion.class);
					context.startActivity(intent);
				}
				((hxzts)context).finish();
			this.dismiss();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) // listener for device buttons
	{
		boolean onKey = false;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				onKey = true;
				break;
			default:
				onKey = super.onKeyDown(keyCode, event);
				break;
		}
		
		return onKey;
	}
}
