// Stand-in for the Tencent XG push SDK's register result (obfuscated class com.tencent.android.tpush.j).
package com.tencent.android.tpush;

import android.content.Intent;

/** The result of registering with push: the device token. */
public class j {

	private final String token;

	j(Intent intent) {
		token = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TOKEN);
	}

	/** The device token. */
	public String a() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
