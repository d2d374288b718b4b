package com.elmevia.hxzts.data;

public interface TGiveProgramDJFlowersCallback {
	
	/**
	 * Delivers the flower result, or null when the request failed or timed out.
	 */
	public void giveProgramDJFlowersResponse(TGiveProgramDJFlowersData data, boolean isTimeOut);
}
