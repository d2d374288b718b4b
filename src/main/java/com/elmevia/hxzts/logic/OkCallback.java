/*
 * Declares a one-method callback, okResponse, with no arguments or result.
 */
package com.elmevia.hxzts.logic;

public interface OkCallback {

	public void okResponse();
	
}
