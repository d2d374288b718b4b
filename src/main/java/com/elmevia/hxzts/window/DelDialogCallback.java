/*
 * Hook that receives the position and all flag once the user confirms a delete in DelDialog.
 */
package com.elmevia.hxzts.window;

public interface DelDialogCallback {
	public void delect(int pos, boolean all);
}
