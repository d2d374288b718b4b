/*
 * Single-button notice that shows the caller's text in the playendinfo layout; OK calls okResponse
 * on the hosting context and then dismisses. It looks up the LoginOK and LoginContent ids, so
 * those must exist in that layout.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.logic.OkCallback;

public class PlayEndDialog extends Dialog implements View.OnClickListener {
	private Context m_Context = null;
	private String m_Text = null;
	private ImageView mOK = null;
	private TextView m_TextView = null;
	private OkCallback m_OkCallback = null;

	private int m_Theme;

	public PlayEndDialog(Context context, int theme, String text) {
		super(context, theme);
		m_Context = context;
		// The context must implement OkCallback, otherwise this cast fails while the dialog is
		// being constructed.
		m_OkCallback = (OkCallback) m_Context;
		m_Theme = theme;
		m_Text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playendinfo);
		mOK = (ImageView) findViewById(R.id.LoginOK);
		mOK.setOnClickListener(this);
		m_TextView = (TextView) findViewById(R.id.LoginContent);
		m_TextView.setText(m_Text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LoginOK:
			// The callback runs before dismiss, so if okResponse throws the dialog remains open.
			m_OkCallback.okResponse();
			dismiss();
			break;

		default:
			break;
		}

	}
}
