package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TPlayReportData;

/**
 * Receives the parsed play report, or null when the reply is empty or timed out.
 */
public interface PlayReportCallback {
	public void playReportResponse(TPlayReportData tReportData,boolean isTimeOut);
}
