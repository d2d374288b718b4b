/*
 * Callback that receives program brief data together with a boolean lrt.
 */
package com.elmevia.hxzts.data;

public interface TProgramDJBriefCallback {
	
	public void programDJBriefResponse(TProgramDJBriefData data, boolean lrt);
}
