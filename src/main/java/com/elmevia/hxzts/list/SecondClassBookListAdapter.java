/*
 * Lists the books of a TProductListData, showing for each a cover, title, author, announcer,
 * episode count and new badge. setTProductListData supplies the data and addPhoto stores covers by
 * position. getView reads both for each row and reuses rows through a ViewHolder kept in the row's
 * tag. Covers are stored unscaled and are scaled to the home image size on every bind.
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
import com.elmevia.hxzts.data.TProductListData;

import java.util.HashMap;
import java.util.Map;

public class SecondClassBookListAdapter extends BaseAdapter {

	private static class ViewHolder {
		ImageView bookimg;
		TextView bookname;
		TextView author;
		TextView audio;
		ImageView intoimg;
		TextView bookNum;
		ImageView bookNew;
	}

	private Context context;
	private TProductListData listData;
	/**
	 * Keys are autoboxed Integer positions; rows with no entry show coverbg.
	 */
	private Map<Integer, Photo> photos;
	/**
	 * Reassigned on every bind, so it holds the holder of the last row bound.
	 */
	ViewHolder viewHolder;

	public SecondClassBookListAdapter(Context context) {
		this.context = context;
		photos = new HashMap<Integer, Photo>();
	}

	public void setTProductListData(TProductListData listData) {
		this.listData = listData;
	}

	public void addPhoto(int position, Photo photo) {
		photos.put(position, photo);
	}

	@Override
	public int getCount() {
		// The row count comes from listData.count, not from the length of books, so books needs at
		// least count entries for getView to index them.
		return listData == null ? 0 : listData.count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.homepageitem, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.bookimg = (ImageView) convertView.findViewById(R.id.bookimg);
			viewHolder.bookname = (TextView) convertView.findViewById(R.id.bookname);
			viewHolder.author = (TextView) convertView.findViewById(R.id.author);
			viewHolder.audio = (TextView) convertView.findViewById(R.id.audio);
			viewHolder.intoimg = (ImageView) convertView.findViewById(R.id.intoimg);
			viewHolder.bookNum = (TextView) convertView.findViewById(R.id.bookNum);
			viewHolder.bookNew = (ImageView) convertView.findViewById(R.id.booknew);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (photos.get(position) != null) {
			viewHolder.bookimg.setImageBitmap(TData.getInstance().ScaleImageTo(photos.get(position).getBm(), TData.HOME_IMAGE_W, TData.HOME_IMAGE_H));
		} else {
			viewHolder.bookimg.setImageResource(R.drawable.coverbg);
		}

		viewHolder.bookname.setText(listData.books[position].title);
		// The author and announcer texts are each prefixed with a localized label from string
		// resources.
		viewHolder.author.setText(context.getResources().getText(R.string.author) + listData.books[position].author);
		viewHolder.audio.setText(context.getResources().getText(R.string.audio) + listData.books[position].announcer);
		viewHolder.intoimg.setImageResource(R.drawable.arrow);

		// The count text gets the 集 suffix, plus 全 when state is 已完结; for example, count "20" with
		// that state shows "20集全", and with any other state "20集".
		if (!TextUtils.equals(listData.books[position].count, "")) {
			String bookCount = listData.books[position].count + "集";
			if (TextUtils.equals(listData.books[position].state, "已完结")) {
				bookCount += "全";
			}
			viewHolder.bookNum.setText(bookCount);
			viewHolder.bookNum.setBackgroundColor(Color.argb(135, 0, 0, 0));
		} else {
			viewHolder.bookNum.setText("");
			viewHolder.bookNum.setBackgroundDrawable(null);
		}

		// update is a string, so only the exact text "true" shows the new badge.
		if (TextUtils.equals(listData.books[position].update, "true")) {
			viewHolder.bookNew.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bookNew.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
