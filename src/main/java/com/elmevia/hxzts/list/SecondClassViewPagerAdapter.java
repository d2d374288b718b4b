/*
 * Pages a list of ListViews, adding nothing to ContextPagerAdapter except that element type.
 */
package com.elmevia.hxzts.list;

import android.widget.ListView;

import java.util.List;

/**
 * 分类界面的翻页适配器：每页是一个关键字的图书列表
 */
public class SecondClassViewPagerAdapter extends ContextPagerAdapter
{
	public SecondClassViewPagerAdapter(List<ListView> views)
	{
		super(views);
	}
}
