/*
 * Callback contract that reports a single integer result code to its implementer.
 */
package com.elmevia.hxzts.logic;

public interface BackCallback {

	public void BackCallbackResponse(int resultCode);
}
