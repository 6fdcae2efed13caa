/*
 * Stand-in for com.polites.android.GestureImageView, an ImageView that zooms and pans with
 * gestures. The stand-in is a plain ImageView: it shows the image without gesture zoom.
 */
package com.polites.android;

import android.content.Context;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}
}
