/*
 * All drawing is computed from the current size in onDraw. The setters only store clamped values
 * and post a redraw, so max stays positive and progress stays within 0..max.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a background ring, an arc of 360*progress/max over it and the percent
 * in the middle.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor = Color.LTGRAY;
	private int progressColor = Color.rgb(0x2f, 0x9b, 0xe8);
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The ring width is a twelfth of the smaller side, at least 2px. The radius is pulled in
		// by half of it so the stroke stays inside: a size of 120 gives a width of 10 and a radius
		// of 55.
		float ringWidth = Math.max(2f, size / 12f);
		float radius = size / 2f - ringWidth / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at the top (-90 degrees) and sweeps clockwise: progress 25 of 100 gives
		// 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		// The long product avoids int overflow for large values, and the division truncates, so 2
		// of 3 shows 66%.
		int percent = (int) (100L * progress / max);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(size / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifts the baseline so that the middle of the text sits on the centre.
		canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// A zero or negative max is ignored, which keeps the divisions in onDraw away from zero.
		if (max <= 0) {
			return;
		}
		this.max = max;
		if (progress > max) {
			progress = max;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Safe to call from any thread: it clamps to 0..max and redraws through postInvalidate. */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
