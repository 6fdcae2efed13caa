/*
 * Clips the drawn network image to a rectangle the size of the view with 5 dp corners. The radius
 * is converted once in the constructor, so at density 2 it is 10 px. The path is rebuilt on each
 * draw, and save and restore keep the clip from affecting later drawing.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image with rounded corners of 5dp.
 */
public class RoundNetworkImageView extends NetworkImageView {
	private float mRadius;
	private Path mClipPath = new Path();
	private RectF mRect = new RectF();

	public RoundNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 5 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
