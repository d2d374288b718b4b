package com.elmevia.hxzts.client;

/**
 * Utility class to help with Android logging.
 * 
 */
public class LogUtil {

    /**
     * Make a standard log tag for Android
     * @param cls Class searching the tag
     * @return A tag formatted as "Androidpn_SimpleClassName"
     */
    public static String makeLogTag(Class cls) {
        // For example, a class named Foo gives "Androidpn_Foo".
        return "Androidpn_" + cls.getSimpleName();
    }
    

}
