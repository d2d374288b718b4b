/*
 * Hook a host implements to open the loading list when the user accepts LoadAudioOkDialog.
 */
package com.elmevia.hxzts.window;

public interface LoadAudioOkCallBack {

	public void gotoLoadingList();
}
