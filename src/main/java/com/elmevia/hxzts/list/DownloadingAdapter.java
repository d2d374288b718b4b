/*
 * Drives the download queue list: each TDownloadRecordData is wrapped in a PageData that carries
 * its progress percent and a delete-mode flag. The host changes rows by position through
 * updateData, setPause, tooglePauseAndWaiting and changeIconState, each of which writes iconState
 * into the shared record and calls notifyDataSetChanged. In delete mode every row shows a button
 * whose click is routed by reflection to the host context's transactRemoveLoad(int, boolean); the
 * adapter removes its own entry only when remove is called. Positions are list indices, so they
 * shift after each remove.
 */
package com.elmevia.hxzts.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.service.Constant.AllState;
import com.elmevia.hxzts.service.Constant.LoadIconState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
	private ViewHolder viewHolder;
	private Context context;
	/**
	 * One entry per row, in the order of the list passed to the constructor.
	 */
	List<PageData> pageDatas;
	final static String Tag = "DownloadingAdapter";
	public DownloadingAdapter(Context context,List<TDownloadRecordData> data) {
		this.context = context;
		pageDatas = new ArrayList<DownloadingAdapter.PageData>();
		for(int i = 0;i < data.size();i++){
			TDownloadRecordData recordData = data.get(i);
			PageData p = new PageData();
			// filesize is scaled by 1024×1024 before dividing downsize, then multiplied by 100 and
			// truncated: downsize 1048576 with filesize 2.0 gives 0.5 × 100 = 50. A filesize of 0
			// makes the float division infinite or NaN, which the int cast turns into
			// Integer.MAX_VALUE or 0.
			p.percents = (int) (recordData.downsize / (recordData.filesize * 1024.0F * 1024.0F) * 100.0F);
			p.data = recordData;
			p.isDelete = false;
			pageDatas.add(p);
		}
	}
	
	/**
	 * 更新特定的数据
	 * @param position
	 * @param percent
	 */
	public void updateData(int position,int percent){
		// Only the upper bound is checked: a position past the end is ignored, while a negative
		// one throws.
		if(pageDatas != null && pageDatas.size() > position){
			PageData pd = pageDatas.get(position);	
			// Any progress update also forces the LOADING state, so a paused or waiting row
			// switches to the loading icon.
			pd.data.iconState = LoadIconState.LOADING;
			pd.percents = percent;
			notifyDataSetChanged();
		}
	}
	
	public void replaceData(TDownloadRecordData data,int position){
		// Swaps the record without notifyDataSetChanged, so the row shows the new record only at
		// the next redraw.
		pageDatas.get(position).data = data;
	}
	
	/**
	 * 设定所有全部处于删除状态
	 */
	public void setAllDelete(){
		for(int i = 0;i < pageDatas.size();i++){
			pageDatas.get(i).isDelete = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置所有处于正常状态
	 */
	public void setAllNormal(){
		for(int i = 0;i < pageDatas.size();i++){
			pageDatas.get(i).isDelete = false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置某个位置处于暂停状态
	 * @param position
	 */
	public void setPause(int position){
		PageData pd = pageDatas.get(position);
		pd.data.iconState = LoadIconState.PAUSE;
		notifyDataSetChanged();
	}
	/**
	 * 等待和暂停相互切换
	 */
	public void tooglePauseAndWaiting(int position){
		PageData pd = pageDatas.get(position);
		// Only PAUSE and WAITING swap; any other state is left as it is, though the list still
		// refreshes.
		if(pd.data.iconState == LoadIconState.PAUSE)
			pd.data.iconState = LoadIconState.WAITING;
		else if(pd.data.iconState == LoadIconState.WAITING)
			pd.data.iconState = LoadIconState.PAUSE;
		notifyDataSetChanged();
	}
	/**
	 * 改变某个位置的状态
	 * @param position
	 * @param iconState
	 */
	public void changeIconState(int position,int iconState){
		PageData pd = pageDatas.get(position);	
		pd.data.iconState = iconState;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return pageDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 移除Load
	 * @param position
	 */
	private void removeLoad(int position) {
		try {
			// getMethod finds only public methods, declared or inherited, on the context's runtime
			// class; if none matches, the exception is caught and printed and the click does
			// nothing.
			Method removeLoad = context.getClass().getMethod("transactRemoveLoad",
					new Class[]{int.class,boolean.class});
			boolean all = false;
			// A SINGLE record sends false and an ALL record sends true; any other value keeps the
			// default false.
			switch (pageDatas.get(position).data.all) {
			case AllState.SINGLE:
				all = false;
				break;
			case AllState.ALL:
				all = true;
				break;
				
			}
			removeLoad.invoke(context,new Object[]{position,all});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除数据并更新视图
	 * @param position
	 */
	public void remove(int position){
		Log.i(Tag,"Adapter remove:"+position);
		pageDatas.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * 全部移除，更新视图
	 */
	public void removeAll(){
		// Removes through the iterator, emptying the list in place.
		Iterator<PageData> ite = pageDatas.iterator();
		while(ite.hasNext()){
			ite.next();
			ite.remove();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.loadingitem, null);
			viewHolder = new ViewHolder();
			viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
			viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			viewHolder.percent = (TextView) convertView.findViewById(R.id.loadPercent);
			viewHolder.stateImg = (ImageView) convertView.findViewById(R.id.loadStateImg);
			viewHolder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Delete mode overrides the icon state. Outside it, only WAITING, LOADING and PAUSE set
		// the button, percent and state views, so any other state leaves them as the recycled row
		// had them. WAITING hides the percent, while LOADING and PAUSE show it.
		PageData pd = pageDatas.get(position);
		if(!pd.isDelete){
			int iconState = pd.data.iconState;
			if (iconState == LoadIconState.WAITING) {
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.percent.setVisibility(View.GONE);
				viewHolder.stateImg.setVisibility(View.VISIBLE);
				viewHolder.stateImg.setBackgroundResource(R.drawable.download_wait);
			}else if(iconState == LoadIconState.LOADING){
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.percent.setVisibility(View.VISIBLE);
				viewHolder.percent.setText(pd.percents + "%");
				viewHolder.stateImg.setVisibility(View.VISIBLE);
				viewHolder.stateImg.setBackgroundResource(R.drawable.download_loading);
			}else if(iconState == LoadIconState.PAUSE){	
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.percent.setVisibility(View.VISIBLE);
				viewHolder.percent.setText(pd.percents + "%");
				viewHolder.stateImg.setVisibility(View.VISIBLE);
				viewHolder.stateImg.setBackgroundResource(R.drawable.download_pause);
			}
		}else{
			viewHolder.percent.setVisibility(View.GONE);
			viewHolder.stateImg.setVisibility(View.GONE);
			viewHolder.delete.setVisibility(View.VISIBLE);
		}
		// The record's all flag picks the layout: SINGLE hides the book name and shows only the
		// file name, while ALL shows both with a different cover.
		switch (pd.data.all) {
		case AllState.SINGLE:
			viewHolder.bookName.setVisibility(View.GONE);
			viewHolder.bookImg.setBackgroundResource(R.drawable.downloadlone);
			viewHolder.fileName.setText(pd.data.filename);
			break;
		case AllState.ALL:
			viewHolder.bookName.setVisibility(View.VISIBLE);
			viewHolder.bookImg.setBackgroundResource(R.drawable.downloadall);
			viewHolder.bookName.setText(pd.data.bookname);
			viewHolder.fileName.setText(pd.data.filename);
			break;
		}
		// A fresh listener is attached on every bind and captures this bind's position; after
		// remove() the refresh rebinds the rows, so each button holds its current index.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeLoad(position);
			}
		});
		return convertView;
	}
	
	/**
	 * Per-row view state kept beside the record: the progress percent and whether the row shows
	 * its delete button.
	 */
	static class PageData{
		TDownloadRecordData data;
		int percents;
		boolean isDelete;
	}
	
	static class ViewHolder {
		ImageView bookImg;
		TextView bookName;
		TextView fileName;
		TextView percent;
		ImageView stateImg;
		Button delete;
	}

}
