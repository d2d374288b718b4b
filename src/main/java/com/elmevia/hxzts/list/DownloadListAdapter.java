/*
 * Backs the episode-picker list: each row shows a name, a free or locked icon and a tick mark.
 * Three parallel Vectors hold the name, fee flag and selection for each position. addItem grows
 * all three together, so they always have the same length, and getCount reads their size. Tapping
 * a row goes through tootle, which redraws the list; getSelectedIndexs reports the ticked
 * positions, and the caller can map them back to its own items.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 下载选集列表适配器，点击一行勾选或取消勾选
 */
public class DownloadListAdapter extends BaseAdapter
{
	/*
	 *
	 * nameV
	 * 音频名称列表
	 *
	 * feeV
	 * 为"Y"时显示免费图标，否则显示锁定图标
	 *
	 * selectV
	 * 是否已勾选
	 *
	 * */
	private Vector<String>			nameV			= null;
	private Vector<String>			feeV			= null;
	private Vector<Boolean>			selectV			= null;
	private Context					context			= null;
	/**
	 * Holds the row being bound in the current getView call; each row view keeps its own holder as
	 * its tag.
	 */
	private MyViewHodler			hodler			= null;

	public DownloadListAdapter(Context context)
	{
		super();
		this.context = context;
		this.nameV = new Vector<String>();
		this.feeV = new Vector<String>();
		this.selectV = new Vector<Boolean>();
	}

	/**
	 * Rows are added unselected, in the order of data.audios, so a row's position is its index
	 * there.
	 */
	public void addItem(String name, String isFee)
	{
		this.nameV.add(name);
		this.feeV.add(isFee);
		this.selectV.add(false);
	}

	/**
	 * 勾选或取消勾选一行
	 */
	public void tootle(int pos)
	{
		// pos must be an existing row, or the Vector throws. Calling it twice on the same row
		// restores the original state.
		this.selectV.set(pos, !this.selectV.elementAt(pos));
		notifyDataSetChanged();
	}

	/**
	 * 取消全部勾选
	 */
	public void calcleAll()
	{
		for (int i = 0; i < this.selectV.size(); i++)
		{
			this.selectV.set(i, false);
		}
		notifyDataSetChanged();
	}

	public int getSelectCount()
	{
		// Rebuilds the index list on every call, so the cost grows with the number of rows.
		return getSelectedIndexs().size();
	}

	/**
	 * The selected positions in ascending order.
	 */
	public List<Integer> getSelectedIndexs()
	{
		List<Integer> indexs = new ArrayList<Integer>();
		for (int i = 0; i < this.selectV.size(); i++)
		{
			if (this.selectV.elementAt(i))
			{
				indexs.add(i);
			}
		}
		return indexs;
	}

	public int getCount()
	{
		return this.nameV.size();
	}

	public Object getItem(int pos)
	{
		// Returns the position itself, not row data.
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
			// Inflated without a parent, then given a new holder that is stored as the view's tag
			// so recycled views skip the lookups.
			view = LayoutInflater.from(this.context).inflate(R.layout.downloadlistitem, null);
			this.hodler = new MyViewHodler();
			this.hodler.name = (TextView) view.findViewById(R.id.Name);
			this.hodler.free = (ImageView) view.findViewById(R.id.Free);
			this.hodler.arrow = (ImageView) view.findViewById(R.id.Arrow);
			view.setTag(hodler);
		}
		else
		{
			this.hodler = (MyViewHodler) view.getTag();
		}

		this.hodler.name.setText(this.nameV.elementAt(pos));
		// The fee flag must not be null. Only the exact value "Y" shows the free icon; "y" or "N"
		// show the lock.
		if (this.feeV.elementAt(pos).equals("Y"))	//免费
		{
			this.hodler.free.setBackgroundResource(R.drawable.downloadfree);
		}
		else
		{
			this.hodler.free.setBackgroundResource(R.drawable.downloadlock);
		}
		if (this.selectV.elementAt(pos))	//已勾选
		{
			this.hodler.arrow.setBackgroundResource(R.drawable.loadlist1);
		}
		else
		{
			this.hodler.arrow.setBackgroundResource(R.drawable.loadlist);
		}

		return view;
	}

	public static class MyViewHodler
	{
		TextView			name		= null;
		ImageView			free		= null;
		ImageView			arrow		= null;
	}
}
