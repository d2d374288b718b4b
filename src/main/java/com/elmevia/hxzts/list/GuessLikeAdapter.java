/*
 * Lists recommended titles with optional cover images: titles arrive in order through addItem,
 * while photos arrive by row through addPhoto and are kept in a map keyed by the row number as a
 * string. getView shows the scaled bitmap when that row has a photo and a default cover background
 * otherwise.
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
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 猜你喜欢列表适配器
 */
public class GuessLikeAdapter extends BaseAdapter
{
	private Context				context	= null;
	private Vector<String>		titleV	= null;
	private Map<Object, Photo>	photos	= null;

	public GuessLikeAdapter(Context context)
	{
		super();
		this.context = context;
		this.titleV = new Vector<String>();
		this.photos = new Hashtable<Object, Photo>();
	}

	public void addItem(String title)
	{
		this.titleV.add(title);
		return;
	}

	public void addPhoto(int pos, Photo photo)
	{
		// The bitmap is scaled to TData's HOME_IMAGE_W by HOME_IMAGE_H once here and written back
		// into the photo, so getView draws it without further work.
		Bitmap bm = TData.getInstance().ScaleImageTo(photo.getBm(), TData.getInstance().HOME_IMAGE_W, TData.getInstance().HOME_IMAGE_H);
		photo.setBm(bm);
		// The key for row 3 is "3"; adding again for the same row replaces the earlier photo.
		this.photos.put("" + pos, photo);
	}

	public int getCount()
	{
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
		
		// A new row is inflated on every call, so a row without a photo never shows a bitmap left
		// by another row.
		view = LayoutInflater.from(this.context).inflate(R.layout.guesslikeitem, null);
		ImageView cover = (ImageView) view.findViewById(R.id.GuessLikeCover);
		TextView title = (TextView) view.findViewById(R.id.GuessLikeTitle);
		// The photo is looked up by its key alone, so photos added out of order (e.g. only at 0 and
		// 5) still show on their rows.
		if (this.photos.get("" + pos) != null)
		{
			cover.setImageBitmap(this.photos.get("" + pos).getBm());
		}
		else
		{
			cover.setBackgroundResource(R.drawable.coverbg);
		}
		title.setText(this.titleV.elementAt(pos).toString());
		return view;
	}
}
