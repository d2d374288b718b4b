/*
 * Shows topics as rows of image, title and introduction, built from two parallel vectors plus a
 * photo table. addItem appends text in row order, while addPhoto stores an image for a given
 * position and can be called in any order. getView inflates a fresh zhuanti_list_item row on every
 * call, so no state carries between rows.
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
import com.elmevia.hxzts.data.Photo;

import java.util.Hashtable;
import java.util.Vector;

public class TopicListAdapter extends BaseAdapter {
	private Context context = null;
	private Vector<String> titleV;
	private Vector<String> introduceV;
	/**
	 * Keyed by the position as a String, e.g. "5", which matches the lookup in getView.
	 */
	private Hashtable<Object, Photo> photos;

	public TopicListAdapter(Context context) {
		this.context = context;
		this.titleV = new Vector<String>();
		this.introduceV = new Vector<String>();
		this.photos = new Hashtable<Object, Photo>();
	}

	public void addItem(String titleStr, String introduceStr) {
		this.titleV.add(titleStr);
		this.introduceV.add(introduceStr);
	}

	/**
	 * photo must be non-null, because Hashtable rejects null values; a second photo for the same
	 * pos replaces the first.
	 */
	public void addPhoto(int pos, Photo photo) {
		this.photos.put(pos + "", photo);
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
		View view = inflater.inflate(R.layout.zhuanti_list_item, null);

		ImageView topicimg = (ImageView) view.findViewById(R.id.topicimg);

		TextView topicname = (TextView) view.findViewById(R.id.topicname);

		TextView topic_introduce = (TextView) view.findViewById(R.id.topic_introduce);

		// A photo shows whenever one is stored for pos. For example, photos at positions 0 and 5
		// show on rows 0 and 5; other rows show topictitleimg.
		if (this.photos.get(pos + "") != null)
			topicimg.setImageBitmap(this.photos.get(pos + "").getBm());
		else
			topicimg.setBackgroundResource(R.drawable.topictitleimg);
		// pos must be below the sizes of titleV and introduceV, which addItem keeps equal.
		topicname.setText(this.titleV.elementAt(pos).toString());

		topic_introduce.setText(this.introduceV.elementAt(pos).toString());

		return view;
	}

}
