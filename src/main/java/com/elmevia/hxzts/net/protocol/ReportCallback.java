/*
 * Delivers the result of a log report, or null, together with a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TReportData;

public interface ReportCallback {
	public void reportResponse(TReportData data, boolean istimeout);
}
