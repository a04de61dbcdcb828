// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushBaseReceiver (obfuscated build's method names).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the push action intents into calls of the callbacks below, each message or result built
 * from the intent's extras. Nothing here connects to a push server: only a broadcast of one of
 * these actions (with the extras named below) reaches the callbacks.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** A pass-through (text) message: title, content, custom_content. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** A result of an operation or a notification event, told apart by {@link #EXTRA_FEEDBACK_TYPE}. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final String EXTRA_ERROR_CODE = "errCode";
	public static final String EXTRA_TAG_NAME = "tagName";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_MSG_ID = "msgId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	/** Feedback types: register (token), unregister, set tag, delete tag, notification shown, notification clicked. */
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFICATION_SHOWED = 5;
	public static final int TYPE_NOTIFICATION_CLICKED = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			a(context, new l(intent));
		} else if (ACTION_FEEDBACK.equals(action)) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
			switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
			case TYPE_REGISTER:
				a(context, errorCode, new j(intent));
				break;
			case TYPE_UNREGISTER:
				a(context, errorCode);
				break;
			case TYPE_SET_TAG:
				a(context, errorCode, tagName);
				break;
			case TYPE_DELETE_TAG:
				b(context, errorCode, tagName);
				break;
			case TYPE_NOTIFICATION_SHOWED:
				a(context, new k(intent));
				break;
			case TYPE_NOTIFICATION_CLICKED:
				a(context, new f_2(intent));
				break;
			default:
				break;
			}
		}
	}

	/** A notification was shown. */
	public abstract void a(Context context, k message);

	/** Unregister result. */
	public abstract void a(Context context, int errorCode);

	/** Set-tag result. */
	public abstract void a(Context context, int errorCode, String tagName);

	/** Delete-tag result. */
	public abstract void b(Context context, int errorCode, String tagName);

	/** Register result. */
	public abstract void a(Context context, int errorCode, j message);

	/** A pass-through (text) message arrived. */
	public abstract void a(Context context, l message);

	/** A notification was clicked. */
	public abstract void a(Context context, f_2 message);
}
