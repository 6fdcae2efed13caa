package com.solbeno.chaofood.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	
	/**
	 * @param newEmptyView - New Empty View to set
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * @param newEmptyView - New Empty View to set
	 */
	public void setEmptyViewInternal(View newEmptyView);
	
}
