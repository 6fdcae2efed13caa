/*
 * A dialog in the caller's theme whose whole content is a ProgressBar built in code, with no
 * layout file.
 */
package com.solbeno.chaofood.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框: a spinning progress bar.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
