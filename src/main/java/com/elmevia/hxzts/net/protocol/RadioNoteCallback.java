/*
 * Delivers the result of sending a note, or null, together with a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TRadioNoteData;

public interface RadioNoteCallback {
	public void radioNoteResponse(TRadioNoteData data, boolean istimeout);
}
