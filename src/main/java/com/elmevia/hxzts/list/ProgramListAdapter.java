/*
 * Shows a program schedule as rows of "time dj: program", with one row marked as playing now.
 * addItem appends to three parallel vectors in row order, and setNowProgram picks the marked row
 * and redraws the list.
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

public class ProgramListAdapter extends BaseAdapter {
	private Context context = null;
	private Vector<String> programV;
	private Vector<String> timeV;
	private Vector<String> djV;
	/**
	 * -1 matches no position, so no row is marked until setNowProgram is called.
	 */
	private int index = -1;

	public ProgramListAdapter(Context context) {
		this.context = context;
		this.programV = new Vector<String>();
		this.timeV = new Vector<String>();
		this.djV = new Vector<String>();
	}

	public void addItem(String programStr, String timeStr, String djStr) {
		this.programV.add(programStr);
		this.timeV.add(timeStr);
		this.djV.add(djStr);
	}

	public void setNowProgram(int i) {
		this.index = i;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.programV.size();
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
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.playinglistitem, null);
			
			// The background is set only when a row is first inflated; recycled rows already carry
			// it.
			convertView.setBackgroundResource(R.drawable.programlistbg);
		}
		
		TextView radio_billitem = (TextView) convertView.findViewById(R.id.playinglistitem_audioname);

		ImageView biaoji = (ImageView) convertView.findViewById(R.id.playinglistitem_biaoji);

		// For example, time "08:00", dj "DJ" and program "News" give "08:00 DJ: News", which is
		// then passed through stringFilter.
		String name = this.timeV.elementAt(pos) + " " + this.djV.elementAt(pos) + ": " + this.programV.elementAt(pos);
		name = TData.getInstance().stringFilter(name);
		radio_billitem.setText(name);
		// Unmarked rows are set INVISIBLE, so a recycled row that was once the marked one loses
		// its marker.
		if (this.index == pos) {
			biaoji.setBackgroundResource(R.drawable.playlistbiaoji);
			biaoji.setVisibility(View.VISIBLE);
		} else
			biaoji.setVisibility(View.INVISIBLE);

		return convertView;
	}

}
