/*
 * Shows the about screen. onCreate builds BaseActivity's title-bar layout, sets the title, fills
 * the version label from UserSession.version, and lets a swipe via SildingFinishLayout or the back
 * key close the screen.
 */
package com.telsario.reader.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.widget.SildingFinishLayout;

public class AboutUsActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutUsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about, true, false);

		tvTitle.setText("关于我们");
		TextView version = (TextView) findViewById(R.id.tvVersionNow);
		// Keeps only the last five characters of UserSession.version, which must be at least five
		// long or substring throws; e.g. "abc2.3.1" gives "2.3.1", so the label reads 超阅V2.3.1.
		version.setText("超阅V"
				+ UserSession.version.substring(
						UserSession.version.length() - 5,
						UserSession.version.length()));

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new FinishListener(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}
}
