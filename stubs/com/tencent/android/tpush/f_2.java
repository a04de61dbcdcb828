// Stand-in for the Tencent XG push SDK's notification-clicked result (obfuscated class com.tencent.android.tpush.f_2).
package com.tencent.android.tpush;

import android.content.Intent;

/** A notification-clicked result: message id, title, content and custom content. */
public class f_2 {

	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;
	private final String kind;

	f_2(Intent intent) {
		this(intent, "XGPushClickedResult");
	}

	f_2(Intent intent, String kind) {
		this.kind = kind;
		msgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0L);
		title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	@Override
	public String toString() {
		return kind + " [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
