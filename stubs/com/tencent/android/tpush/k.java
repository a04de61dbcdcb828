// Stand-in for the Tencent XG push SDK's notification-shown result (obfuscated class com.tencent.android.tpush.k).
package com.tencent.android.tpush;

import android.content.Intent;

/** A notification-shown result: message id, title, content and custom content. */
public class k {

	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	k(Intent intent) {
		msgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0L);
		title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
