/*
 * Clips the whole view to a rounded rectangle of its own size before drawing.
 */
package com.framework.controlls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture and background are drawn with rounded corners. */
public class RoundImageView extends ImageView {
	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overriding draw rather than onDraw puts the background under the clip as well.
	 */
	@Override
	public void draw(Canvas canvas) {
		// 12 dp in pixels, for example 24 on a screen of density 2.
		float radius = 12 * getResources().getDisplayMetrics().density;
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restore();
	}
}
