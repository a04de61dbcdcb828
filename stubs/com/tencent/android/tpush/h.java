// Stand-in for the Tencent XG push SDK's obfuscated class com.tencent.android.tpush.h (its static b(Context)).
package com.tencent.android.tpush;

import android.content.Context;

/** The push service's control, as called when the app shuts down after a crash. */
public class h {

	private h() {
	}

	/**
	 * Stops the push service for this app. The stand-in runs no push service and holds no
	 * connection, so there is nothing to stop.
	 */
	public static void b(Context context) {
	}
}
