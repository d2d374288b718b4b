package com.elmevia.hxzts.list;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/**
 * 下载界面的翻页适配器：第0页为已下载列表，第1页为正在下载列表
 */
public class DownLoadViewPageAdapter extends PagerAdapter
{
	/**
	 * The caller's own list is kept, not a copy, so pages the caller adds later are counted.
	 */
	private List<ListView>		mViews	= null;

	public DownLoadViewPageAdapter(List<ListView> views)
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
