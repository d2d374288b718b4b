package com.elmevia.hxzts.list;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 播放界面的翻页适配器：猜你喜欢、播放信息、播放列表三页
 */
public class ContextPagerAdapter extends PagerAdapter
{
	/**
	 * The caller's own list is kept, not a copy, so pages the caller adds later are counted.
	 */
	private List<? extends View>		mViews	= null;

	public ContextPagerAdapter(List<? extends View> views)
	{
		super();
		this.mViews = views;
	}

	@Override
	public int getCount()
	{
		return this.mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = this.mViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}
