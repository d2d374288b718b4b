/*
 * Hook a host implements to carry out a delete-all the user confirmed in DelAllDialog.
 */
package com.elmevia.hxzts.window;

public interface DelAllDialogCallback {
	public void deleteAll();
}
