package com.callerix.cloudclassroom_xjgb.view.dialog;

import android.content.Context;

/**
 * The builder of view.CustomDialog under the name these callers use: new CustomDialog(ctx), the
 * setters, then create().show().
 */
public class CustomDialog extends com.callerix.cloudclassroom_xjgb.view.CustomDialog.Builder {

	public CustomDialog(Context context) {
		super(context);
	}
}
