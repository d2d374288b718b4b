/*
 * Supplies the DJ brief, cover and DJ icon bitmaps for the current program from TData.
 * getProgramDJBrief copies the brief into a field and passes it to updateProgramDJInfo. The bitmap
 * getters prefer cached images and otherwise fall back to that field, so getProgramDJBrief must
 * succeed first.
 */
package com.elmevia.hxzts.controller;

import android.graphics.Bitmap;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramDJBriefData;
import com.elmevia.hxzts.logic.IconManager;

public abstract class ProgramDJBriefFunc extends MainFunc {

	/**
	 * Stays null until getProgramDJBrief finds a brief for the current program.
	 */
	private TProgramDJBriefData tProgramDJBriefData = null;

	//读取节目封面
	public Bitmap getProgramCover() {
		// 节目封面
		return TData.getInstance().tProgramDatas
						.get(TData.getInstance().getT()).programCover != null ? TData
						.getInstance().ScaleImageTo(
								TData.getInstance().tProgramDatas.get(
										TData.getInstance().getT()).programCover,
										90, 98)
						: IconManager.getInstance().getCoverBitmap(
								this,
								tProgramDJBriefData
										.programCover,
										90, 98,
										R.drawable.radiobigcover);
	}
	
	//获取主播图标
	public Bitmap getDJIcon() {
		// Same 90x98 target as the cover; the DJ icon also uses the big cover.
		return TData.getInstance().tProgramDatas
						.get(TData.getInstance().getT()).DJIcon != null ? TData
						.getInstance().ScaleImageTo(
								TData.getInstance().tProgramDatas.get(
										TData.getInstance().getT()).DJIcon,
										90, 98)
						: IconManager.getInstance().getCoverBitmap(
								this,
								tProgramDJBriefData.djInfo.DJPic, 
										90, 98,
										R.drawable.radiobigcover);
	}
	
	protected void getProgramDJBrief() {
		// If the entry or its brief is missing, the field keeps its previous value and the
		// subclass is not updated.
		if (TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) != null
				&& TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData != null) {
			tProgramDJBriefData = TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData;
			updateProgramDJInfo(tProgramDJBriefData);
		}
	}
	
	public abstract void updateProgramDJInfo(TProgramDJBriefData t);
}
