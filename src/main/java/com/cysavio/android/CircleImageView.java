/*
 * Clips the normal ImageView drawing to the largest centered circle and strokes a border ring over
 * it.
 */
package com.cysavio.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/** An ImageView that shows its picture in a circle, with a border. */
public class CircleImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path();
	private int borderWidth;

	public CircleImageView(Context context) {
		super(context);
		// CENTER_CROP fills the view, so the circle has no empty margins.
		setScaleType(ScaleType.CENTER_CROP);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		borderPaint.setColor(borderColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side. For example, 200x100 gives center (100, 50) and
		// radius 50.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		circle.reset();
		circle.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		// The border is drawn after restore, so it is not clipped. Its radius is moved in by half
		// the stroke: a width of 4 on radius 50 draws at 48, covering 46 to 50.
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
		}
	}
}
