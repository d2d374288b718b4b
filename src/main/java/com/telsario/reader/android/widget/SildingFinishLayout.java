/*
 * A RelativeLayout that lets a rightward swipe drag its parent's content, then either slides the
 * content off to the right or springs it back. It intercepts once the horizontal travel exceeds
 * touch slop while the vertical travel stays under it, then scrolls the parent by each move's
 * delta. Past a third of its width, release animates the content out and tells an
 * OnSlidingFinishListener when that ends; otherwise it animates back. The parent and width are
 * captured in onLayout, so both are needed before any drag.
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

public class SildingFinishLayout extends RelativeLayout {
	private int viewWidth;
	private Scroller scroller;
	private int downX;
	private int downY;
	private int touchSlop;
	private int lastX;
	private boolean dragging;
	private boolean finishing;

	private ViewGroup contentView;

	private OnSlidingFinishListener finishListener;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		scroller = new Scroller(context);

	}

	private void scrollToFinish() {
		// The parent's scrollX is negative when the content is shifted right; e.g. width 1080 and
		// scrollX -400 give dx 680, scrolling by -679 to -1079, with a duration in ms equal to the
		// pixel distance.
		int dx = viewWidth + contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -dx+1, 0, Math.abs(dx));
		postInvalidate();
	}

	private void scrollBack() {
		// Returns scrollX to 0, taking one ms per pixel.
		int dx = contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, Math.abs(dx));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();

			// finishing is set only on the outward path, so the end of a spring-back never fires
			// the listener; with no listener, the content springs back instead of staying out.
			if (scroller.isFinished() && finishing) {
				if (finishListener != null)
					finishListener.onSildingFinish();
				else {
					scrollBack();
					finishing = false;
				}

			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			lastX = downX;
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts only a mostly horizontal drag, more than slop across and less than slop
			// down; otherwise the children keep the events.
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
			// The parent must be a ViewGroup or the cast throws; it is refreshed only when the
			// layout changes.
			contentView = (ViewGroup) getParent();
			viewWidth = this.getWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getRawX();
			// A rightward move makes deltaX negative, and scrollBy with a negative x shifts the
			// content right.
			int deltaX = lastX - moveX;
			Log.e("DAI", "tempX:"+lastX+"   moveX:"+moveX);
			lastX = moveX;

			if (Math.abs(moveX - downX) > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
				dragging = true;
			}

			// The content moves only while the finger is at or right of the down point; dragging
			// back left of it stops moving the content.
			if (moveX - downX >= 0 && dragging) {
				contentView.scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.e("DAI", "mParentView.getScrollX():"+contentView.getScrollX()+"   -viewWidth / 3:"+(-viewWidth / 3));
			dragging = false;
			// e.g. width 1080 gives -360: scrollX -400 finishes, -300 springs back.
			if (contentView.getScrollX() <= -viewWidth / 3) {
				finishing = true;
				scrollToFinish();
			} else {
				scrollBack();
				finishing = false;
			}
			break;
		}

		return true;
	}

	public void setOnSildingFinishListener(
			OnSlidingFinishListener onSildingFinishListener) {
		finishListener = onSildingFinishListener;
	}
}
