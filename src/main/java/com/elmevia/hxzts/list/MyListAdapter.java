/*
 * Feeds a list of titled rows from parallel vectors, each row with a cover image, an info line and
 * a trailing icon. Callers add text with addItem and images with addPhoto, and row i reads index i
 * of each vector, so both must be appended in the same row order. setDel switches every row's
 * trailing icon between a delete button and an arrow. No method here notifies the list, so callers
 * refresh it after changing data or mode.
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;

import java.util.Vector;

public class MyListAdapter extends BaseAdapter {
	private Context context = null;
	private Vector<String> titleV;
	private Vector<String> textV;
	/**
	 * Photos are matched to rows by index, so the nth appended bitmap belongs to row n; rows past
	 * the end, or with a null entry, show coverbg.
	 */
	private Vector<Bitmap> photos;
	private boolean m_bDel;

	public MyListAdapter(Context context) {
		this.context = context;
		this.titleV = new Vector<String>();
		this.textV = new Vector<String>();
		this.photos = new Vector<Bitmap>();
	}

	public void addItem(String titleStr, String infoStr) {
		this.titleV.add(titleStr);
		this.textV.add(infoStr);
	}
	
	/**
	 * pos must be valid in all three vectors, or Vector.remove throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void removeItem(int pos) {
		this.titleV.remove(pos);
		this.textV.remove(pos);
		this.photos.remove(pos);
	}

	public void removeAll() {
		this.titleV.removeAllElements();
		this.textV.removeAllElements();
		this.photos.removeAllElements();
	}

	public void addPhoto(int pos, Bitmap bit) {
		this.photos.add(bit);
	}

	public void setDel(boolean b) {
		this.m_bDel = b;
	}

	@Override
	public int getCount() {
		return this.titleV.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.myloaditem, null);

		ImageView mylisten_img = (ImageView) view.findViewById(R.id.myload_img);
		if (pos < this.photos.size() && this.photos.elementAt(pos) != null)
			mylisten_img.setImageBitmap(this.photos.elementAt(pos));
		else
			mylisten_img.setBackgroundResource(R.drawable.coverbg);
		TextView mylisten_bookname = (TextView) view.findViewById(R.id.myload_bookname);
		// Titles over 10 characters are cut and written back to titleV, so later reads of titleV
		// see the short form; e.g. "ABCDEFGHIJKL" becomes "ABCDEFGHIJ...", which later binds leave
		// as it is because its first 10 characters are the same.
		if (this.titleV.elementAt(pos).toString().length()>10){
			this.titleV.set(pos, this.titleV.elementAt(pos).toString().substring(0, 10)+"...");
		}
		mylisten_bookname.setText(this.titleV.elementAt(pos).toString());

		TextView mylisten_finish = (TextView) view.findViewById(R.id.myload_finish);
		mylisten_finish.setText(TData.getInstance().stringFilter(this.textV.elementAt(pos).toString()));

		ImageView mylisten_delete = (ImageView) view.findViewById(R.id.myload_arrow);

		if (this.m_bDel)
			mylisten_delete.setBackgroundResource(R.drawable.shanchubt);
		else
			mylisten_delete.setBackgroundResource(R.drawable.arrow);

		return view;
	}

}
