/*
 * Lets the relay report to the player; SocketServer passes -1 on stream loss.
 */
package com.elmevia.hxzts.media.radio;

public interface PlayerCallback {

    public void playerType(int type);

}
