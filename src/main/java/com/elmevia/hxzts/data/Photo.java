package com.elmevia.hxzts.data;

import android.graphics.Bitmap;

/**
 * A downloaded picture and the name it was loaded under (its list position as text). The bitmap
 * may be null when the download failed.
 */
public class Photo {

	/**
	 * Told of each picture as it is loaded, with its position.
	 */
	public interface PhotoDownloadListener {
		public void onPhotoDownloadListener(int pos, Photo photo);
	}

	private Bitmap bm = null;
	private String name = "";

	public Photo(Bitmap bm, String name){
		this.bm = bm;
		this.name = name;
	}

	public Bitmap getBm(){
		return bm;
	}

	public void setBm(Bitmap bm){
		this.bm = bm;
	}

	public String getName(){
		return name;
	}
}
