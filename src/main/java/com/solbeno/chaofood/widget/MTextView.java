package com.solbeno.chaofood.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for reply text that may carry spans.
 */
public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		setText(text);
	}
}
