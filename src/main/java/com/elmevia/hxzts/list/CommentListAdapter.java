/*
 * Holds user comments as four parallel vectors (content, nickname, time, origin) that addItem
 * appends together, and renders each comment as a row of three text views. Content is passed
 * through TData.stringFilter when it is added, so getView shows it as stored. The time view
 * combines time and origin into one parenthesised string.
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;

import java.util.Vector;

/**
 * 书友评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter
{
	private Vector<String>	contentV	= null;
	private Vector<String>	nicknameV	= null;
	private Vector<String>	timeV		= null;
	private Vector<String>	fromV		= null;
	private Context			context		= null;

	public CommentListAdapter(Context context)
	{
		super();
		this.context = context;
		this.contentV = new Vector<String>();
		this.nicknameV = new Vector<String>();
		this.timeV = new Vector<String>();
		this.fromV = new Vector<String>();
	}

	/**
	 * Only content is filtered; nickname, time and origin are stored unchanged.
	 */
	public void addItem(String content, String nickname, String time, String from)
	{
		this.contentV.add(TData.stringFilter(content));
		this.nicknameV.add(nickname);
		this.timeV.add(time);
		this.fromV.add(from);
		return;
	}

	public int getCount()
	{
		// Count follows contentV, so the other vectors must be filled through addItem to stay in
		// line.
		return this.contentV.size();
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
		RadioHodler hodler = null;
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.radioitem, null);
			hodler = new RadioHodler();
			hodler.content = (TextView) view.findViewById(R.id.radioitem_tv1);
			hodler.username = (TextView) view.findViewById(R.id.radioitem_tv2);
			hodler.time = (TextView) view.findViewById(R.id.radioitem_tv21);
			view.setTag(hodler);
		}
		else
		{
			hodler = (RadioHodler) view.getTag();
		}

		hodler.content.setText(this.contentV.elementAt(pos));
		hodler.username.setText(this.nicknameV.elementAt(pos));
		Log.e("BD","this.fromV.elementAt(pos) = " + this.fromV.elementAt(pos));
		hodler.time.setText("("+this.timeV.elementAt(pos)+")");
		
		// TextUtils.isEmpty treats null and "" alike, so both give just "(time)"; otherwise, for
		// time "12:00" and origin "web", the text becomes "(12:00 来自：web)".
		String userFrom = this.fromV.elementAt(pos);
		if(TextUtils.isEmpty(userFrom))
		{
			hodler.time.setText("("+this.timeV.elementAt(pos)+")");
		}
		else
		{
			hodler.time.setText("("+this.timeV.elementAt(pos)+" 来自："+this.fromV.elementAt(pos)+")");
		}

		return view;
	}

	/**
	 * Cached row views, stored as the row's tag so that a recycled view skips the findViewById
	 * lookups.
	 */
	public static class RadioHodler
	{
		TextView	content		= null;
		TextView	username	= null;
		TextView	time		= null;
		TextView	from		= null;
	}
}
