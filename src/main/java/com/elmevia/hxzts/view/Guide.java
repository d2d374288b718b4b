/*
 * Shows a swipeable two-page guide in a ViewFlipper. Touches on the flipper go to onTouch, which
 * skips the guide when the top-left corner is pressed and otherwise feeds the GestureDetector.
 * onFling moves between pages with slide animations and keeps guideIndex in step with the page
 * shown. Leaving at the end or through the corner first opens ViewNavigarion and clears
 * TData.mflag when TData marks a new user.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MainFunc;
import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.data.TData;

/**
 * 引导页面
 * 
 */
public class Guide extends MainFunc implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	/** 对象声明 */
	private ViewFlipper mViewFlipper = null;
	private GestureDetector mGestureDetector = null;

	/** 图片数组 */
	private Integer[] guideArray = { 
			R.drawable.guide3, R.drawable.guide4, };
	/**
	 * Index of the page on screen, from 0 to guideArray.length - 1. Reaching guideArray.length
	 * ends the guide.
	 */
	private int guideIndex = 0;

	/**
	 * Minimum horizontal travel in pixels, and minimum speed in pixels per second, for a fling to
	 * turn a page.
	 */
	private static final int FLING_MIN_DISTANCE = 30;
	private static final int FLING_MIN_VELOCITY = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去TITLE */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myguide);
		init();
	}

	/** 初始化资源 */
	private void init() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.GuideViewFlipper);
		// The cast selects the constructor that takes only a listener.
		mGestureDetector = new GestureDetector((GestureDetector.OnGestureListener) this);
		// 一幅幅图片以此显示出来
		for (int i = 0; i < guideArray.length; i++) {
			// Pages are added in array order, so index i shows guideArray[i].
			mViewFlipper.addView(addImageView(guideArray[i]));
		}
		mViewFlipper.setOnTouchListener(this);
		// onDown returns false, so the detector does not claim the down event. The long-clickable
		// flipper then consumes it itself, which keeps the rest of the gesture arriving so flings
		// can be detected.
		mViewFlipper.setLongClickable(true);
	}

	/**
	 * 返回键响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity(this);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press within 80 by 80 pixels of the view's top-left corner skips the guide. For
		// example, a down at (40, 60) qualifies, while one at (40, 90) does not.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() <= 80
				&& event.getY() <= 80) {
			if (TData.getInstance().bNewUser) {
				System.out.println("guide");
				TData.mflag = false;
				Intent intent = new Intent(this, ViewNavigarion.class);
				startActivity(intent);
			}
			finishActivity(this);
		}
		System.out.println("x:" + event.getX() + "y:" + event.getY());
		// The event is still handed to the detector, even after the skip has started finishing.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe needs start x minus end x of at least 30 (e.g. 300 to 250 gives 50) and
		// a horizontal speed of 80 or more.
		if (e1.getX() - e2.getX() >= FLING_MIN_DISTANCE
				&& Math.abs(velocityX) >= FLING_MIN_VELOCITY) {
			mViewFlipper.setInAnimation(inFromRightAnimation());
			mViewFlipper.stopFlipping();
			mViewFlipper.setOutAnimation(outToLeftAnimation());
			mViewFlipper.showNext();
			// With two pages, a left fling on the second page raises guideIndex to 2. That equals
			// the length, so the guide closes.
			if (++guideIndex >= guideArray.length) {

				if (TData.getInstance().bNewUser) {
					TData.mflag = false;
					Intent intent = new Intent(this, ViewNavigarion.class);
					startActivity(intent);
				}
				finish();
			}
		} else if (e2.getX() - e1.getX() >= FLING_MIN_DISTANCE
				&& Math.abs(velocityX) >= FLING_MIN_VELOCITY) {
			// Backward flings are ignored on the first page, so guideIndex never drops below 0.
			if (guideIndex >= 1) {
				mViewFlipper.setInAnimation(inFromLeftAnimation());
				mViewFlipper.stopFlipping();
				mViewFlipper.setOutAnimation(outToRightAnimation());
				mViewFlipper.showPrevious();
				guideIndex--;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return false;
	}

	protected Animation inFromRightAnimation() {
		// Slides the new page in from one full parent width to the right. All four animations take
		// 500 ms and speed up as they go.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Wraps a drawable resource in a new ImageView to be used as a flipper page.
	 */
	public View addImageView(int id) {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(id);

		return imageView;
	}
}
