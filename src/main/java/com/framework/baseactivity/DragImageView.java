/*
 * Keeps one Matrix that places the picture. fit() rebuilds it from scratch whenever the picture,
 * the area or the view size changes, and onTouchEvent then adds drags and pinches to it. After
 * every move, keepInside() shifts the result back into the area. fitScale, set by fit(), is the
 * lower bound of zooming. A touch arriving while there is no picture is left to ImageView.
 */
package com.framework.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a report picture fitted and centred in the screen area (setScreen_W / setScreen_H, or the
 * view's own size until those are set). One finger drags it, two fingers pinch-zoom it between
 * the fitted size and four times that; the picture is kept centred where it is smaller than the
 * area and kept covering the area where it is larger.
 */
public class DragImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_ZOOM = 4f;

	private Activity mActivity;
	/**
	 * Zero means not set; the view's own width or height is used instead.
	 */
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	/**
	 * The scale that fits the picture; zoom stays between it and MAX_ZOOM times it.
	 */
	private float fitScale = 1f;
	private int mode = NONE;
	private float lastX, lastY, lastDist;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** The screen that shows this view. */
	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fit();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	private float areaW() {
		return screen_W > 0 ? screen_W : getWidth();
	}

	private float areaH() {
		return screen_H > 0 ? screen_H : getHeight();
	}

	/** Scales the picture to fit the area and centres it. */
	private void fit() {
		matrix.reset();
		// With no picture or a zero area the matrix stays the identity. Example: a 1000x500
		// picture in a 500x800 area gets scale min(0.5, 1.6) = 0.5, is drawn 500x250 and is moved
		// down by (800 - 250) / 2 = 275.
		if (getDrawable() != null && areaW() > 0 && areaH() > 0) {
			float w = getDrawable().getIntrinsicWidth();
			float h = getDrawable().getIntrinsicHeight();
			fitScale = Math.min(areaW() / w, areaH() / h);
			matrix.postScale(fitScale, fitScale);
			matrix.postTranslate((areaW() - w * fitScale) / 2, (areaH() - h * fitScale) / 2);
		}
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = spacing(ev);
			// Fingers ten pixels apart or closer start no zoom, because lastDist divides the next
			// distance and a tiny one would make the scale jump.
			mode = lastDist > 10f ? ZOOM : NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				lastX = ev.getX();
				lastY = ev.getY();
			} else if (mode == ZOOM && ev.getPointerCount() > 1) {
				float dist = spacing(ev);
				float current = scaleOf();
				// Clamps the new scale. Example: with fitScale 0.5, current 1.8 and fingers going
				// from 100 to 125 apart, 1.8 x 1.25 = 2.25 is cut to 2.0, so s = 2.0 / 1.8.
				float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * dist / lastDist));
				float s = target / current;
				// Scaling about the midpoint of the two fingers keeps the part of the picture
				// under them in place.
				matrix.postScale(s, s, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
				lastDist = dist;
			}
			keepInside();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// After any finger lifts the mode is NONE, so the remaining finger does not drag until
			// a new gesture starts.
			mode = NONE;
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float scaleOf() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Only uniform scaling and translation are ever applied, so the x scale entry is the whole
		// scale.
		return v[Matrix.MSCALE_X];
	}

	/** Centres the picture along an axis where it is smaller than the area, else closes gaps. */
	private void keepInside() {
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, areaW()), shift(r.top, r.bottom, areaH()));
	}

	private float shift(float start, float end, float size) {
		// Example with an area of 500: a picture spanning 0..300 fits and moves by (500 - 300) / 2
		// - 0 = 100 to centre; one spanning 100..900 moves by -100 to close the left gap.
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
