/*
 * Clips the drawn network image to a circle centred in the view, with a radius of half the shorter
 * side. A 100 by 60 view gets a circle at (50, 30) with radius 30, so the image is cut off at the
 * left and right.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image drawn inside the largest circle that fits the view, for head pictures.
 */
public class CircleImageView extends NetworkImageView {
	private Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The path is rebuilt on each draw so the circle follows size changes. save and restore
		// keep the clip from affecting later drawing on the canvas.
		mClipPath.reset();
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
