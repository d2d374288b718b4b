/*
 * STAND-IN for the Sina Weibo SDK (signing in to Weibo and posting a status), which is not rebuilt:
 * its sign-in and posting services cannot be had. Signing in answers at once with one fixed Weibo
 * account; a post is kept in this process's memory, where a test reads it with getPostsForTest.
 */
package com.weibo.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Weibo {

	/** The fixed account every sign-in answers with. */
	public static final String UID = "1900000001";
	public static final String SCREEN_NAME = "微博听友";

	private static final List<String> posts = new ArrayList<String>();

	public interface AuthListener {
		public void onComplete(String uid, String screenName);
	}

	public interface PostListener {
		/** sent is false when Weibo refused the status (an empty text). */
		public void onComplete(boolean sent);
	}

	/** Signs in: answers at once with the fixed account. */
	public static void authorize(Activity activity, AuthListener listener) {
		listener.onComplete(UID, SCREEN_NAME);
	}

	/** Posts a status under the signed-in account; an empty text is refused. */
	public static void update(String status, PostListener listener) {
		boolean sent = status != null && status.trim().length() > 0;
		if (sent) {
			synchronized (posts) {
				posts.add(status);
			}
		}
		listener.onComplete(sent);
	}

	/** For tests only: the statuses posted so far, oldest first. */
	public static List<String> getPostsForTest() {
		synchronized (posts) {
			return new ArrayList<String>(posts);
		}
	}
}
