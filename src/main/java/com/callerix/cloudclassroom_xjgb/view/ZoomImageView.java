/*
 * Shows a drawable through one Matrix that holds both zoom and pan. fitImage rebuilds the matrix
 * to a centred fit whenever the drawable or the view size changes, and its scale becomes the
 * lowest zoom. Pinches and double taps go through zoomBy, and drags go through onTouchEvent; both
 * end in keepInBounds and setImageMatrix. The zoom is always read back from the matrix, so no
 * separate zoom field can drift from it.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, double-tap zoom and drag. The image starts fitted to the view; while
 * it is zoomed in, the parent (a ViewPager) is kept from taking the touch events.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastX, lastY;
	private int lastPointerCount;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// The 1 % margin absorbs float error after zooming back to the fit. Above it, a
				// double tap returns to the fit; otherwise it zooms to twice the fit.
				float target = scale > fitScale * 1.01f ? fitScale : fitScale * 2f;
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the image to fit inside the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// The superclass constructor can call this override before field initializers run, so
		// matrix may still be null here. Zero sizes would divide by zero below.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio makes both axes fit. A 2000×1000 image in a 1000×1000 view gives
		// min(0.5, 1.0) = 0.5, then a vertical offset of (1000 - 500) / 2 = 250.
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// Only scales and translations are applied, so the X scale is also the Y scale.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float px, float py) {
		float scale = getScale();
		// The target is clamped to between fitScale and fitScale × 4, and the factor is then
		// recomputed from the clamp. With fitScale 0.5, scale 1.8 and a pinch factor 1.5, the
		// target 2.7 becomes 2.0, and the applied factor is 2.0 / 1.8 ≈ 1.11.
		float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
		factor = target / scale;
		matrix.postScale(factor, factor, px, py);
		keepInBounds();
		setImageMatrix(matrix);
	}

	/** Centres an axis smaller than the view; otherwise keeps the image edges outside the view edges. */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		int w = getWidth(), h = getHeight();
		if (rect.width() <= w) {
			// In a view 1000 wide, a mapped image 800 wide at left 50 gets dx = 100 - 50 = 50,
			// which centres it. A wider image only has a gap at one edge closed.
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);

		// The centre of all pointers, so that lifting or adding a finger does not make the image jump.
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// A change in pointer count resets the reference point, so the first move after it pans by
		// zero.
		if (count != lastPointerCount) {
			lastX = x;
			lastY = y;
		}
		lastPointerCount = count;

		boolean zoomed = getScale() > fitScale * 1.01f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Set at touch down: the parent may page only while the image is at its fit scale.
				getParent().requestDisallowInterceptTouchEvent(zoomed);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoomed && !scaleDetector.isInProgress()) {
				matrix.postTranslate(x - lastX, y - lastY);
				keepInBounds();
				setImageMatrix(matrix);
			}
			if (getParent() != null) {
				// A second finger also holds back the parent, so a pinch that starts at the fit
				// scale is not taken as a page swipe.
				getParent().requestDisallowInterceptTouchEvent(zoomed || count > 1);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}
}
