/*
 * Lists playable audio items from three parallel vectors holding a title, the text shown in the
 * time field and an id. It marks the item now playing and can show delete icons. setPlayAudioId
 * stores the playing id and redraws the list. getView marks a row when that id matches either the
 * row's position as text or its stored id. Recycled rows are reused, so each bind sets every child
 * view it touches.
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

public class PlayListAdapter extends BaseAdapter {
	private Context context = null;
	private Vector<String> titleV;
	private Vector<String> timeV;
	private Vector<String> idV;
	private boolean m_bDel;
	/**
	 * Stays null until setPlayAudioId runs, and getView calls equals on it, so a non-null id must
	 * be set before any row is drawn.
	 */
	private String audioId = null;

	public PlayListAdapter(Context context) {
		this.context = context;
		this.titleV = new Vector<String>();
		this.timeV = new Vector<String>();
		this.idV = new Vector<String>();
	}

	public void addItem(String titleStr, String infoStr, String audioId) {
		this.titleV.add(titleStr);
		this.timeV.add(infoStr);
		this.idV.add(audioId);
	}

	/**
	 * pos must be valid in all three vectors, or Vector.remove throws.
	 */
	public void removeItem(int pos) {
		this.titleV.remove(pos);
		this.timeV.remove(pos);
		this.idV.remove(pos);
	}

	public void setDel(boolean b) {
		this.m_bDel = b;
	}

	public void setPlayAudioId(String audioId) {
		this.audioId = audioId;
		notifyDataSetChanged();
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
		if(convertView==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.playinglistitem, null);	
		}

		ImageView playinglistitem_tag = (ImageView) convertView.findViewById(R.id.playinglistitem_biaoji);

		TextView playinglistitem_name = (TextView) convertView.findViewById(R.id.playinglistitem_audioname);
		playinglistitem_name.setText(this.titleV.elementAt(pos).toString());

		TextView timeTV = (TextView) convertView.findViewById(R.id.playinglistitem_time);
		timeTV.setText(this.timeV.elementAt(pos).toString());
		timeTV.setVisibility(View.VISIBLE);

		// For example, with audioId "2", row 2 is marked, and so is any row whose stored id is
		// "2".
		if (this.audioId.equals(pos + "") || this.audioId.equals(this.idV.elementAt(pos).toString()))
			playinglistitem_tag.setVisibility(View.VISIBLE);
		else
			playinglistitem_tag.setVisibility(View.INVISIBLE);

		ImageView mylisten_delete = (ImageView) convertView.findViewById(R.id.playinglistitem_del);

		// GONE frees the icon's space when delete mode is off.
		if (this.m_bDel)
			mylisten_delete.setVisibility(View.VISIBLE);
		else
			mylisten_delete.setVisibility(View.GONE);

		return convertView;
	}

}
