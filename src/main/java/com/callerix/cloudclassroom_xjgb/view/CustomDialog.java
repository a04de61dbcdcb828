/*
 * Dialog whose content is built in code by Builder.create. The setters only store texts and
 * listeners. create lays out a white rounded vertical panel holding the title, the message and a
 * row of buttons, leaving out each part whose text was never set. Clicks go through makeButton,
 * which hands the dialog and its button code to the caller's listener.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt dialog with a title, a message and up to two buttons, made through its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Resource ids are turned into text at once through the builder's context, so whichever
		 * overload is called last wins.
		 */
		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** Builds the dialog; each button passes the dialog and BUTTON_POSITIVE/BUTTON_NEGATIVE to its listener. */
		public CustomDialog create() {
			// Theme 0 leaves the choice of theme to the platform default.
			final CustomDialog dialog = new CustomDialog(context, 0);
			// This must come before setContentView, because the platform refuses window features
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			float density = context.getResources().getDisplayMetrics().density;
			// pad is 16dp in pixels, for example 48 at density 3, and spaces both the panel and
			// the message.
			int pad = (int) (16 * density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The bottom padding is half the other sides, since the buttons end the panel.
			layout.setPadding(pad, pad, pad, pad / 2);
			layout.setMinimumWidth((int) (280 * density));
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(6 * density);
			layout.setBackgroundDrawable(background);

			// A null title adds no view, so the message moves to the top.
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(Color.BLACK);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleView.setGravity(Gravity.CENTER);
				layout.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				messageView.setGravity(Gravity.CENTER);
				messageView.setPadding(0, pad, 0, pad);
				layout.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Zero width with weight 1 splits the row equally; the positive button is added first,
			// so it sits on the left.
			if (positiveButtonText != null) {
				buttons.addView(makeButton(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (negativeButtonText != null) {
				buttons.addView(makeButton(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * which is the DialogInterface constant passed through to the listener, letting a listener
		 * shared by both buttons tell them apart.
		 */
		private Button makeButton(final CustomDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener dismisses it;
					// without one, the click just dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
