/*
 * Receives the password retrieval reply data and a read-failure flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TFindPwdData;

public interface FindPwdCallback {
	abstract void FindPwdResponse(TFindPwdData checkQuestionData, boolean bReadFailed);
}
