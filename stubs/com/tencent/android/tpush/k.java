// Stand-in for the Tencent XG push SDK's notification-shown result (obfuscated class com.tencent.android.tpush.k).
package com.tencent.android.tpush;

import android.content.Intent;

/** A notification-shown result: message id, title, content and custom content, as the clicked result holds them. */
public class k extends f_2 {

	k(Intent intent) {
		super(intent, "XGPushShowedResult");
	}
}
