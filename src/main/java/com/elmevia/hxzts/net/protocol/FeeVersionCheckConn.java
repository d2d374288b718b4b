/*
 * An empty class with no fields or methods beyond those inherited from Object.
 */
package com.elmevia.hxzts.net.protocol;

public class FeeVersionCheckConn{
}
