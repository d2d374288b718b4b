/*
 * Lists category names added in order through addItem, each row showing the name beside an arrow
 * image. A row is inflated only when no recycled view is given, and the name and arrow are set on
 * every bind.
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;

import java.util.Vector;

/**
 * 主分类列表适配器
 */
public class MainClassListAdapter extends BaseAdapter
{
	private Context				context		= null;
	private Vector<String>		classNameV	= null;

	public MainClassListAdapter(Context context)
	{
		super();
		this.context = context;
		this.classNameV = new Vector<String>();
	}

	public void addItem(String classname)
	{
		this.classNameV.add(classname);
	}

	public int getCount()
	{
		return this.classNameV.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int pos, View view, ViewGroup group)
	{
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.mainclassitem, null);
			// The background is set only on inflation; recycled rows keep it, since nothing else
			// changes it.
			view.setBackgroundResource(R.drawable.myviewcontentbg2bt);
		}

		TextView flitem_classname = (TextView) view.findViewById(R.id.flitem_classname);
		// Row count and text both come from classNameV, so positions run from 0 to its size minus
		// 1.
		flitem_classname.setText(this.classNameV.elementAt(pos).toString());
		ImageView flitem_img = (ImageView) view.findViewById(R.id.flitem_img);
		flitem_img.setImageResource(R.drawable.arrow);

		return view;
	}
}
