/*
 * A RelativeLayout that scrolls its own content and animates it either out to the right or back to
 * 0. It tells an OnRightSlidingFinishListener when an outward animation ends. Touch moves do not
 * drag it; the position comes from callers through scrollToOffset, and downX and touchStartX are
 * public so they can read the gesture start. Release decides by a quarter of the width.
 * scrollToFinish and scrollBack are public and each sets finishing, which computeScroll checks
 * when the Scroller stops.
 */
package com.telsario.reader.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SildingRightLayout extends RelativeLayout {
	private int viewWidth;
	private Scroller scroller;
	public int downX;
	public int touchStartX;
	private int downY;
	private int touchSlop;
	private int firstX;
	private boolean dragging;
	public boolean finishing = true;

	private ViewGroup contentView;

	private OnRightSlidingFinishListener finishListener;

	public SildingRightLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SildingRightLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		scroller = new Scroller(context);

	}

	public void scrollToFinish() {
		// e.g. viewWidth 1080 and scrollX -300 give dx 780, animating from -300 to -1080, one full
		// width to the right.
		int dx = viewWidth + this.getScrollX();
		scroller.startScroll(this.getScrollX(), 0, -dx, 0, Math.abs(dx));
		finishing = true;
		postInvalidate();
	}

	public void scrollToOffset(int offset) {
		try {
			// A positive offset moves the content right with no animation, e.g. offset 200 sets
			// scrollX to -200.
			int dx = -offset;
			this.scrollTo(dx, 0);
			postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scrollBack() {
		int dx = this.getScrollX();
		scroller.startScroll(this.getScrollX(), 0, -dx, 0, Math.abs(dx));
		finishing = false;
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), 0);
			Log.e("DAIcompute", ""+finishing);
			// Fires only after the animation ends and only if the last animation started was
			// outward; with no listener the content just stays out.
			if (scroller.isFinished() && finishing) {
				if (finishListener != null){
					Log.e("DAI", "onSildingFinishListener.onSildingFinish");

					finishListener.onSildingFinish();
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) ev.getRawX();
			downX = firstX;
			touchStartX = firstX;
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Same rule as the finish layout: intercept only when the drag is past slop
			// horizontally and under slop vertically.
			if (Math.abs((int) ev.getRawX() - downX) > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
				return true;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			contentView = (ViewGroup) getParent();
			viewWidth = this.getWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 处理手势事件
		boolean retValue;

		// DOWN must return true so the rest of the gesture, including UP, reaches this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("DAI ACTION_DOWN ", "onTouchEvent ="+event.getRawX());

			retValue = true;
			break;

		case MotionEvent.ACTION_MOVE:
			retValue= false;
			break;

		case MotionEvent.ACTION_UP:
			retValue=false;
			dragging = false;
			Log.e("DAI", "ACTION_UP"+"|"+"viewWidth:"+this.getScrollX()+"|"+(-viewWidth / 4));
			// e.g. width 1080 gives -270: scrollX -300 finishes, -200 goes back; a tap at scrollX
			// 0 runs a zero-length scroll back.
			if (this.getScrollX() <= -viewWidth / 4) {
				scrollToFinish();
			} else {
				scrollBack();
			}
			break;

		default:
			retValue = true;
		}

		return retValue;
	}

	public void setOnSildingFinishListener(OnRightSlidingFinishListener onSildingFinishListener) {
		finishListener = onSildingFinishListener;
	}

}
