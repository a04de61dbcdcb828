/*
 * Process-wide registry of open activities behind a lazily created singleton, with every use of
 * the stack made under the instance lock; exit empties it newest first, finishing each activity,
 * and then ends the process.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The screens that are open, pushed by BaseActivity.onCreate and removed in onDestroy.
 * exit finishes them all and then ends the process.
 */
public class ActivityStack {

	private static ActivityStack instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void push(Activity activity) {
		activities.push(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	public void exit(Context context) {
		synchronized (this) {
			while (!activities.isEmpty()) {
				// pop empties the stack as it goes, so a later remove from onDestroy finds nothing
				// to take out.
				Activity activity = activities.pop();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		// The caller is finished too, so a caller that is not on the stack also closes.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
