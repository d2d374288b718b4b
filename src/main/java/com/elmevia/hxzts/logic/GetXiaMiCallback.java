/*
 * Callback contract delivering one integer result code to its implementer.
 */
package com.elmevia.hxzts.logic;

public interface GetXiaMiCallback {
	public void getXiaMiCallbackResponse(int resultCode);
}
