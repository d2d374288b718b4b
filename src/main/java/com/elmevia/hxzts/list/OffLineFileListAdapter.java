/*
 * Shows download records as rows, each with a file name, a current-offline badge, a now-playing
 * marker and an optional delete icon. The constructor copies the given array into a list, and each
 * bind reads the record at that row's index. A view holder kept in each row's tag lets recycled
 * rows skip findViewById. The now-playing marker compares against TData's shared
 * currentPlayAudioID, so the list must be redrawn when that value changes.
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
import com.elmevia.hxzts.data.TDownloadRecordData;

import java.util.ArrayList;
import java.util.List;

public class OffLineFileListAdapter extends BaseAdapter {
	private Context context = null;
	private boolean m_bDel;

	List<TDownloadRecordData> data;
	/**
	 * Reassigned on every getView call, so it holds the holder of the row bound most recently.
	 */
	private MyViewHodler viewHolder;

	/**
	 * dataObj must be non-null, because the for-each loop dereferences it.
	 */
	public OffLineFileListAdapter(Context context,TDownloadRecordData[] dataObj) {
		this.context = context;
		data = new ArrayList<TDownloadRecordData>();
		for(TDownloadRecordData per : dataObj){
			data.add(per);
		}
	}

	/**
	 * pos must be a valid index or ArrayList.remove throws; no redraw is triggered here.
	 */
	public void removeItem(int pos) {
		this.data.remove(pos);
	}

	public void setDel(boolean b) {
		this.m_bDel = b;
	}

	@Override
	public int getCount() {
		return data == null ? 0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.playinglistitem, null);
			
			viewHolder = new MyViewHodler();
			convertView.setTag(viewHolder);
			
			viewHolder.myviewitem_bookname = (TextView)convertView.findViewById(R.id.playinglistitem_audioname);
			viewHolder.mylisten_delete = (ImageView)convertView.findViewById(R.id.playinglistitem_del);
			viewHolder.currentListen = (ImageView)convertView.findViewById(R.id.playinglistitem_biaoji);
			viewHolder.time = (TextView)convertView.findViewById(R.id.playinglistitem_time);
			
			convertView.setTag(viewHolder);
		}else {
			
			viewHolder = (MyViewHodler)convertView.getTag();
		}
		
		TDownloadRecordData record = data.get(pos);
		
		viewHolder.myviewitem_bookname.setText(record.filename);
		// offLineCurrent of 1 marks the current offline item; the time view then shows the
		// currentplay background as a badge, and no text is set on it.
		if(record.offLineCurrent == 1){
			viewHolder.time.setBackgroundResource(R.drawable.currentplay);
			viewHolder.time.setVisibility(View.VISIBLE);
		}else {
			viewHolder.time.setVisibility(View.INVISIBLE);
		}
		
		// fileId must be non-null, because equals is called on it.
		if (record.fileId.equals(TData.getInstance().currentPlayAudioID)) {
			viewHolder.currentListen.setVisibility(View.VISIBLE);
		}else {
			viewHolder.currentListen.setVisibility(View.INVISIBLE);
		}
		
		// INVISIBLE hides the icon but keeps its space, so row layout does not shift when delete
		// mode toggles.
		if (m_bDel) {
			viewHolder.mylisten_delete.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mylisten_delete.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}


	public static class MyViewHodler{
		TextView myviewitem_bookname;
		ImageView mylisten_delete;
		ImageView currentListen;
		TextView time;
		
	}
	
}
