/*
 * Buffering indicator view. show fades it in and starts a worker thread that posts the next of the
 * three hint strings every 300 ms; InnerHandler sets each one on the hint text view. hide clears
 * isShowing, which ends the worker, fades the view out, and makes it invisible 500 ms later unless
 * show ran again.
 */
package com.elmevia.hxzts.window;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.hxzts.R;

public class PlayProgress extends LinearLayout {
	static final String[] hints = { "缓冲中.", "缓冲中..", "缓冲中..." };
	boolean isShowing = false;
	/**
	 * Volatile so a running worker sees the newer thread a later show stores here, and stops.
	 */
	volatile InnerThread worker;

	Context context;
	TextView hint;
	InnerHandler handelr;

	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	public PlayProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.playprogress,
				null);
		hint = (TextView) v.findViewById(R.id.hint);
		addView(v, params);

		// Created on the constructing thread, so setText for the worker's messages runs on that
		// thread's looper.
		handelr = new InnerHandler();
		setVisibility(View.INVISIBLE);
	}

	public void show() {
		if (!isShowing) {
			setVisibility(View.VISIBLE);
			startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_in));

			isShowing = true;
			// A new thread on every show. It runs until hide clears isShowing or a later show replaces it.
			worker = new InnerThread();
			worker.start();
		}
	}

	public void hide() {
		if (isShowing) {
			isShowing = false;
			startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_out));
			postDelayed(new Runnable() {
				public void run() {
					// Checked again because a show within those 500 ms sets isShowing back to
					// true, and the view must then stay visible.
					if (!isShowing) {
						setVisibility(View.INVISIBLE);
					}
				}
			}, 500);
		}
	}

	private class InnerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			hint.setText(msg.obj.toString());
		}
	}

	// Cycles through the hint texts while the progress is showing
	private class InnerThread extends Thread {
		@Override
		public void run() {
			int i = 0;
			while (isShowing && worker == this) {
				handelr.obtainMessage(-1, hints[i]).sendToTarget();
				// After the last hint is sent, i becomes -1 so the ++ below brings it to 0, giving
				// the sequence 0, 1, 2, 0, 1, and so on.
				if (i == hints.length - 1) {
					i = -1;
				}
				try {
					Thread.sleep(300);
				} catch (Exception ex) {

				}
				++i;
			}
		}
	}
}
