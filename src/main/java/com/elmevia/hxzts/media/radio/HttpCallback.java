/*
 * Receives chunks of streamed bytes; SCClient passes a null buffer on failure.
 */
package com.elmevia.hxzts.media.radio;

public interface HttpCallback {

    public void handleData(byte[] buf, int start, int len);

}
