/*
 * Hook a host implements to delete the offline entry at the given position.
 */
package com.elmevia.hxzts.window;

public interface OffLineDelCallback {
	public void offLineDel(int pos);
}
