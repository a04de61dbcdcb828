/*
 * Builds its whole look in code: a red rounded rectangle background, bold white 11sp centred text,
 * and a minimum size of 20dp square.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small red round badge that shows a count (e.g. unread notices).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		// 10dp is half the 20dp minimum height, so a single digit shows as a circle and longer
		// counts stretch into a pill.
		background.setCornerRadius(10 * density);
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (20 * density));
		setMinHeight((int) (20 * density));
		// Side padding only, so the height stays at the minimum.
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
	}
}
