/*
 * A LinearLayout that turns touches it receives into OnSlidingRightListener callbacks: each move
 * reports the raw screen x, and lifting the finger reports either finish or cancel. It never
 * intercepts, so it only sees touches that no child consumed. While its Scroller is running,
 * computeScroll moves scrollX along it.
 */
package com.telsario.reader.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MyRightViewGroup extends LinearLayout {
	Scroller scroller = null;
	
	/**
	 * Compared with the raw x on release; it is never assigned, so it stays 0.
	 */
	private int threshold;
	private boolean moved;
	
	public OnSlidingRightListener rightListener;
	
	public MyRightViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);

	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Log.e("dai", "MyonInterceptTouchEvent");
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("dai", "MyonTouchEvent");
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			// There is no null check, so a listener must be set before any move arrives.
			rightListener.onSlideTo((int) event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			// Finish needs both an earlier move and a release right of threshold; a tap without
			// movement cancels.
			if ((int) event.getRawX() > threshold && moved) {
				rightListener.onSlideFinish();
			} else {
				rightListener.onSlideCancel();
			}

			moved = false;
			break;
		}

		// Returning true keeps this view as the target, so MOVE and UP keep arriving.
		return true;
	}
	
	public void setOnSildingRightListener(OnSlidingRightListener listener) {
		rightListener = listener;
	}

}
