// Stand-in for the Tencent XG push SDK's text (pass-through) message (obfuscated class com.tencent.android.tpush.l).
package com.tencent.android.tpush;

import android.content.Intent;

/** A pass-through message: title, content and the custom content (a JSON text). */
public class l {

	private final String title;
	private final String content;
	private final String customContent;

	l(Intent intent) {
		title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	/** The custom content. */
	public String a() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
