/*
 * Pages a list of ListViews, adding nothing to ContextPagerAdapter except that element type.
 */
package com.elmevia.hxzts.list;

import android.widget.ListView;

import java.util.List;

/**
 * 下载界面的翻页适配器：第0页为已下载列表，第1页为正在下载列表
 */
public class DownLoadViewPageAdapter extends ContextPagerAdapter
{
	public DownLoadViewPageAdapter(List<ListView> views)
	{
		super(views);
	}
}
