/*
 * Lists the downloaded files of one book, marks the file now playing and the file in the saved
 * play record, and offers a delete button on each row while in edit mode. The records are copied
 * from the constructor's array, and the play record is read once from DBAdapter using the first
 * record's bookId. Delete clicks are routed by reflection to a public removeFile(int) on the host
 * context, while deleteItem drops the row from this adapter.
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.DBAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于下载详细页的adapter
 */
public class MyDownloadFileAdapter extends BaseAdapter {

	private Context context = null;
	List<TDownloadRecordData> data;
	TPlayRecordData tPlayRecordData;
	private ViewHolder viewHolder;
	private boolean edit;
	
	public MyDownloadFileAdapter(Context context,TDownloadRecordData[] data) {
		this.context = context;
		// A null or empty array leaves data null; getCount then reports 0 and no play record is
		// loaded.
		if(data != null && data.length != 0){
			this.data = new ArrayList<TDownloadRecordData>();
			for(TDownloadRecordData per : data){
				this.data.add(per);
			}
			tPlayRecordData = DBAdapter.getInstance().getPlayRecord(data[0].bookId);
		}
	}
	
	/**
	 * 删除在指定位置的数据
	 * @param position
	 */
	public void deleteItem(int position){
		data.remove(position);
		notifyDataSetChanged();
	}
	
	
	/**
	 * 切换编辑状态
	 */
	public void toogleEdit(){
		// Flipping edit only changes which delete buttons show; the refresh rebinds every row.
		if(edit){
			edit = false;
		}else{
			edit = true;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0:data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	private void remove(int position){
		try {
			// getMethod needs a public removeFile(int) on the context's runtime class; any failure
			// is caught and printed, so the click has no effect.
			Method removeFile = context.getClass().getMethod("removeFile",
					new Class[]{int.class});
			removeFile.invoke(context,new Object[]{position});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.mydownloadingfileitem, null);

			viewHolder = new ViewHolder();
			
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.delete = (Button) view.findViewById(R.id.delete);
			viewHolder.currentListen = (ImageView) view.findViewById(R.id.playinglistitem_playnow);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final TDownloadRecordData record = data.get(position);
		viewHolder.name.setText(record.filename);
		// The currently playing id wins, and only otherwise is the stored play record compared,
		// where TextUtils.equals handles null ids. If neither matches, the marker is hidden but
		// keeps its space.
		if(record.fileId.equals(TData.getInstance().currentPlayAudioID)){				
			viewHolder.currentListen.setBackgroundResource(R.drawable.playlistbiaoji);
			viewHolder.currentListen.setVisibility(View.VISIBLE);
		}else if(tPlayRecordData != null && TextUtils.equals(tPlayRecordData.fileId,record.fileId)){
			viewHolder.currentListen.setBackgroundResource(R.drawable.currentplay);
			viewHolder.currentListen.setVisibility(View.VISIBLE);
		}else{
			viewHolder.currentListen.setVisibility(View.INVISIBLE);
		}
		// Outside edit mode the button is INVISIBLE rather than GONE, so rows keep the same layout
		// in both modes; a listener left from an earlier bind stays attached but cannot be tapped.
		if(edit){
			viewHolder.delete.setVisibility(View.VISIBLE);
			// Each bind attaches a listener that captures this position, refreshed whenever the
			// list is notified.
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					remove(position);
				}
			});
		}else{
			viewHolder.delete.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	private static class ViewHolder {
		
		TextView name;
		Button delete;
		ImageView currentListen; 
	}

}
