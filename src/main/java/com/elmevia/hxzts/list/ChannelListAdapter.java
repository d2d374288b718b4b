package com.elmevia.hxzts.list;

import android.content.Context;

/**
 * 频道分类列表适配器，一行一个频道分类
 */
public class ChannelListAdapter extends MainClassListAdapter
{
	/**
	 * The row last tapped. MainClass sets it before going to the second class screen, which is
	 * opened for this row.
	 */
	private int					position	= 0;

	public ChannelListAdapter(Context context)
	{
		super(context);
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return this.position;
	}
}
