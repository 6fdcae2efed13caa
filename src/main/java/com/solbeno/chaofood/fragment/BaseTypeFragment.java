/*
 * Adds a display-mode field to BaseFragment, with constants for one or two entries per item.
 */
package com.solbeno.chaofood.fragment;

public abstract class BaseTypeFragment extends BaseFragment {
	protected int mDisplayType;

	public static final int DISPLAY_ONE_PER_ITEM = 0;

	public static final int DISPLAY_TWO_PER_ITEM = 1;
}
