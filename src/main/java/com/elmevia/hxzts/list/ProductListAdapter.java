/*
 * Backs book lists, optionally ranked, from five parallel vectors plus a photo table keyed by row
 * position. The three addItem overloads chain into the five-argument one, filling a missing book
 * number with null and a missing update flag with false, so each vector keeps one entry per row.
 * addPhoto scales each cover to the home image size once, before storing it, so getView binds it
 * as it is. getView reuses rows through a HomepageHolder kept in each row's tag, and in ranked
 * mode it badges the first three positions.
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;

import java.util.Hashtable;
import java.util.Vector;

public class ProductListAdapter extends BaseAdapter {
	private Context context = null;
	private Vector<String> titleV;
	private Vector<String> authorV;
	private Vector<String> announcerV;
	private Vector<String> bookNums;
	private Vector<Boolean> isUpdates;
	/**
	 * Keys are the position as a String, e.g. "3"; getView looks them up the same way, so an
	 * Integer key would never match.
	 */
	private Hashtable<Object, Photo> photos;
	/**
	 * When true, getView shows rank badges; when false, rankIV is never touched and keeps whatever
	 * state the layout gives it.
	 */
	private boolean bRankList;

	public ProductListAdapter(Context context, boolean _bRankList) {
		super();
		this.context = context;
		this.titleV = new Vector<String>();
		this.authorV = new Vector<String>();
		this.announcerV = new Vector<String>();
		this.bookNums = new Vector<String>();
		this.isUpdates = new Vector<Boolean>();
		this.photos = new Hashtable<Object, Photo>();
		bRankList = _bRankList;
	}

	public void addItem(String titleStr, String authorStr, String announcerStr) {
		addItem(titleStr, authorStr, announcerStr, null);
	}

	public void addItem(String titleStr, String authorStr, String announcerStr, String bookNum) {
		addItem(titleStr, authorStr, announcerStr, bookNum, false);
	}

	public void addItem(String titleStr, String authorStr, String announcerStr, String bookNum, boolean isUpdate) {
		this.titleV.add(titleStr);
		this.authorV.add(authorStr);
		this.announcerV.add(announcerStr);
		this.bookNums.add(bookNum);
		this.isUpdates.add(isUpdate);
	}

	public void addPhoto(int pos, Photo p) {
		// Replaces p's bitmap with the result of scaling it to HOME_IMAGE_W by HOME_IMAGE_H, so
		// the caller's Photo object is changed too.
		p.setBm(TData.getInstance().ScaleImageTo(p.getBm(), TData.HOME_IMAGE_W, TData.HOME_IMAGE_H));
		this.photos.put(pos + "", p);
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
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.homepageitem, null);
			Holder = new HomepageHolder();
			Holder.bookimg = (ImageView) convertView.findViewById(R.id.bookimg);
			Holder.bookname = (TextView) convertView.findViewById(R.id.bookname);
			Holder.author = (TextView) convertView.findViewById(R.id.author);
			Holder.announcer = (TextView) convertView.findViewById(R.id.audio);
			Holder.intoimg = (ImageView) convertView.findViewById(R.id.intoimg);
			Holder.rankIV = (ImageView) convertView.findViewById(R.id.Rank);
			Holder.bookNum = (TextView) convertView.findViewById(R.id.bookNum);
			Holder.bookNew = (ImageView) convertView.findViewById(R.id.booknew);
			convertView.setTag(Holder);
		} else {
			Holder = (HomepageHolder) convertView.getTag();
			// A recycled view without a holder tag gets one built and attached here, the same way
			// as a freshly inflated row.
			if (Holder == null) {
				Holder = new HomepageHolder();
				Holder.bookimg = (ImageView) convertView.findViewById(R.id.bookimg);
				Holder.bookname = (TextView) convertView.findViewById(R.id.bookname);
				Holder.author = (TextView) convertView.findViewById(R.id.author);
				Holder.announcer = (TextView) convertView.findViewById(R.id.audio);
				Holder.intoimg = (ImageView) convertView.findViewById(R.id.intoimg);
				Holder.rankIV = (ImageView) convertView.findViewById(R.id.Rank);
				Holder.bookNum = (TextView) convertView.findViewById(R.id.bookNum);
				Holder.bookNew = (ImageView) convertView.findViewById(R.id.booknew);
				convertView.setTag(Holder);
			}
		}

		if (this.photos.get(pos + "") != null) {
			Bitmap bm = this.photos.get(pos + "").getBm();
			if (bm != null)
				Holder.bookimg.setImageBitmap(bm);
			else
				Holder.bookimg.setImageResource(R.drawable.coverbg);
		} else {
			Holder.bookimg.setImageResource(R.drawable.coverbg);
		}

		// The trailing else binds to the innermost if, so in ranked mode rows 0 to 2 show rank1 to
		// rank3 and every later row hides the badge with GONE.
		if (bRankList)
			if (pos == 0) {
				Holder.rankIV.setVisibility(View.VISIBLE);
				Holder.rankIV.setBackgroundResource(R.drawable.rank1);
			} else if (pos == 1) {
				Holder.rankIV.setVisibility(View.VISIBLE);
				Holder.rankIV.setBackgroundResource(R.drawable.rank2);
			} else if (pos == 2) {
				Holder.rankIV.setVisibility(View.VISIBLE);
				Holder.rankIV.setBackgroundResource(R.drawable.rank3);
			} else
				Holder.rankIV.setVisibility(View.GONE);

		Holder.bookname.setText(this.titleV.elementAt(pos).toString());
		Holder.author.setText(this.authorV.elementAt(pos).toString());
		Holder.announcer.setText(this.announcerV.elementAt(pos).toString());
		Holder.intoimg.setImageResource(R.drawable.arrow);

		// Rows added without a book number hold null, which TextUtils.isEmpty treats like "", so
		// the label is cleared and its background removed.
		if (!TextUtils.isEmpty(bookNums.get(pos))) {
			Holder.bookNum.setText(bookNums.get(pos));
			// Alpha 135 out of 255 gives a roughly half-transparent black backing behind the
			// number text.
			Holder.bookNum.setBackgroundColor(Color.argb(135, 0, 0, 0));
		} else {
			Holder.bookNum.setText("");
			Holder.bookNum.setBackgroundDrawable(null);
		}

		// Unboxes the stored Boolean; rows added through the shorter addItem overloads hold false.
		if (isUpdates.get(pos))
			Holder.bookNew.setVisibility(View.VISIBLE);
		else
			Holder.bookNew.setVisibility(View.INVISIBLE);

		return convertView;
	}

	/**
	 * Shared across calls and reassigned on each bind, so it holds the holder of the last row
	 * bound.
	 */
	private HomepageHolder Holder = null;

	static public class HomepageHolder {
		ImageView bookimg;
		TextView bookname;
		TextView author;
		TextView announcer;
		ImageView intoimg;
		ImageView rankIV;
		TextView bookNum;
		ImageView bookNew;
	}

}
