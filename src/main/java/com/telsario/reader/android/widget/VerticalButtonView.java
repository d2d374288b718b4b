/*
 * A Button that stacks its text vertically by putting a line break after each character, so "AB"
 * becomes "A\nB\n". Every setText call that reaches this overload is converted, and null or empty
 * text becomes empty.
 */
package com.telsario.reader.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class VerticalButtonView extends Button {
	protected VerticalButtonView() {
		super(null);

	}

	public VerticalButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		StringBuffer sb = new StringBuffer();
		if (text != null && text.length() > 0) {
			int len = text.length();
			for (int i = 0; i < len; i++) {
				// The trailing break follows every character, including the last.
				sb.append(String.valueOf(text.charAt(i)) + "\n");
			}


		}
		super.setText(sb, type);
	}

}
