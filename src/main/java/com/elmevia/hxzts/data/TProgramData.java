/*
 * Bundles program brief data with two Bitmap images, all null until assigned.
 */
package com.elmevia.hxzts.data;

import android.graphics.Bitmap;

public class TProgramData {
	
	public TProgramDJBriefData tProgramDJBriefData = null;
	public Bitmap programCover = null;
	public Bitmap DJIcon = null;
	public TProgramData(){
		
	}
	
}
