/*
 * Backs a list of audio entries with three parallel vectors (title, time, free flag) that addItem
 * fills in step, so index i in each one belongs to the same row. getView inflates or recycles a
 * row, keeps its views in a holder stored as the view's tag, and binds the title, the time and an
 * icon chosen from the free flag. The "new" badge is hidden on every row, then shown only on row 0
 * when the product state from TData is not "已完结".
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
import com.elmevia.hxzts.data.TData;

import java.util.Vector;

/**
 * 图书列表适配器
 */
public class AudioListAdapter extends BaseAdapter
{
	/*
	 *
	 * titleV
	 * 图书标题列表
	 *
	 * timeV
	 * 时间数据
	 *
	 * freeV
	 * 为"Y"时显示免费图标，否则显示锁定图标
	 *
	 * */
	private Vector<String>			titleV			= null;
	private Vector<String>			timeV			= null;
	private Vector<String>			freeV			= null;
	private Context					context			= null;
	/**
	 * Holder of the row most recently bound; each getView call overwrites it before use, so it
	 * carries no state from one row to the next.
	 */
	private MyViewHodler			hodler			= null;

	public AudioListAdapter(Context context)
	{
		super();
		this.context = context;
		this.titleV = new Vector<String>();
		this.timeV = new Vector<String>();
		this.freeV = new Vector<String>();
	}

	/**
	 * Appends to all three vectors together; adding to only one would misalign rows and make
	 * getView read past the end of the shorter vectors.
	 */
	public void addItem(String title, String time,String isFree)
	{
		this.titleV.add(title);
		this.timeV.add(time);
		this.freeV.add(isFree);
		return;
	}

	public int getCount()
	{
		// Row count follows titleV alone, relying on addItem keeping the other vectors the same
		// length.
		return this.titleV.size();
	}

	public Object getItem(int pos)
	{
		return pos;
	}

	public long getItemId(int pos)
	{
		return pos;
	}

	public View getView(int pos, View view, ViewGroup group)
	{
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.myviewitem, null);
			this.hodler = new MyViewHodler();
			this.hodler.myviewitem_free = (ImageView) view.findViewById(R.id.myviewitem_free);
			this.hodler.myviewitem_bookname = (TextView) view.findViewById(R.id.myviewitem_audioname);
			this.hodler.myviewitem_time = (TextView) view.findViewById(R.id.myviewitem_time);
			this.hodler.myviewitem_new = (ImageView) view.findViewById(R.id.myviewitem_new);
			view.setTag(hodler);
		}
		else
		{
			this.hodler = (MyViewHodler) view.getTag();
		}


		String sTitle = this.titleV.elementAt(pos).toString();
		// Titles pass through TData.getInstance().ToDBC before display; times are shown as stored.
		hodler.myviewitem_bookname.setText(TData.getInstance().ToDBC(sTitle));
		hodler.myviewitem_time.setText(this.timeV.elementAt(pos).toString());
		// Exact, case-sensitive match: "Y" shows the free icon, and anything else, including "y"
		// or "", shows the lock icon.
		if(this.freeV.elementAt(pos).toString().equals("Y"))	//免费图书
		{
			this.hodler.myviewitem_free.setBackgroundResource(R.drawable.free);
			this.hodler.myviewitem_new.setVisibility(View.GONE);
		}
		else
		{
			this.hodler.myviewitem_free.setBackgroundResource(R.drawable.lock);
			this.hodler.myviewitem_new.setVisibility(View.GONE);
		}	


		// Both branches above hide the badge first, so a recycled view that once showed row 0 does
		// not keep it.
		if(pos == 0)	//第一项可以显示new图标
		{
			if(TData.getInstance().productInfoData.state.equals("已完结"))
			{
				this.hodler.myviewitem_new.setVisibility(View.GONE);
			}
			else
			{
				this.hodler.myviewitem_new.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	public static class MyViewHodler
	{
		ImageView			myviewitem_free		= null;
		TextView			myviewitem_bookname	= null;
		TextView			myviewitem_time		= null;
		ImageView			myviewitem_new		= null;
	}
}
