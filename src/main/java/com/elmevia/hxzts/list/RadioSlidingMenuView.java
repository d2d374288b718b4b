package com.elmevia.hxzts.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 电台滚屏：子屏幕从左到右并排摆放，一次显示其中一屏
 */
public class RadioSlidingMenuView extends ViewGroup
{
	/**
	 * The screen shown. It may be set before the first layout; onLayout then scrolls to it.
	 */
	private int			mCurScreen		= 0;

	public RadioSlidingMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every screen gets the size of this view.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE)
			{
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		snapToScreen(mCurScreen);
	}

	/**
	 * 显示第whichScreen屏
	 */
	public void snapToScreen(int whichScreen)
	{
		mCurScreen = whichScreen;
		View screen = getChildAt(whichScreen);
		if (screen != null)
		{
			scrollTo(screen.getLeft(), 0);
		}
	}
}
