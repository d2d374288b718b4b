package com.elmevia.hxzts.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TChannelClassData;

/**
 * 频道分类列表适配器，一行一个频道分类
 */
public class ChannelListAdapter extends BaseAdapter
{
	private Context				context		= null;
	private TChannelClassData	data		= null;
	/**
	 * The row last tapped. MainClass sets it before going to the second class screen, which is
	 * opened for this row.
	 */
	private int					position	= 0;

	public ChannelListAdapter(Context context, TChannelClassData data)
	{
		super();
		this.context = context;
		this.data = data;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return this.position;
	}

	public int getCount()
	{
		return this.data.count;
	}

	/**
	 * The channel class of the row, with its id and className.
	 */
	public Object getItem(int position)
	{
		return this.data.types[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int pos, View view, ViewGroup group)
	{
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.mainclassitem, null);
			view.setBackgroundResource(R.drawable.myviewcontentbg2bt);
		}

		TextView flitem_classname = (TextView) view.findViewById(R.id.flitem_classname);
		flitem_classname.setText(this.data.types[pos].className);
		ImageView flitem_img = (ImageView) view.findViewById(R.id.flitem_img);
		flitem_img.setImageResource(R.drawable.arrow);

		return view;
	}
}
