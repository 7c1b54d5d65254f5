/*
 * A callback that gets a row's adapter, root view, body view, item and position.
 */
package com.briveto.net.fastdevelop.instantadapter;

import android.view.View;
import android.widget.ListAdapter;

public interface ViewHandler<T> {

	public void handleView(ListAdapter listAdapter, View listItemRootView, View listItemBodyView, T data,
			int position);

}
