/*
 * A CursorAdapter that uses InstantAdapterCore to inflate and bind rows, with a subclass turning
 * each cursor row into a T through getInstance.
 */
package com.briveto.net.fastdevelop.instantadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class InstantCursorAdapter<T> extends CursorAdapter {

	private InstantAdapterCore<T> mInstantAdapterCore;

	public InstantCursorAdapter(Context context, int layoutId,
			Class<?> holderClass, Cursor c, String imageSubDirInSDCard) {
		// Passing false turns off auto-requery.
		super(context, c, false);
		mInstantAdapterCore = new InstantAdapterCore<T>(context, this, layoutId,
				holderClass,imageSubDirInSDCard);
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		T item = getInstance(cursor);
		// Binding receives a null parent, and the row's position comes from the cursor.
		mInstantAdapterCore.bindToView(null, view, item, cursor.getPosition());
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInstantAdapterCore.createNewView(context, parent);
	}

	public void setViewHandler(int viewId, ViewHandler<T> handler) {
		mInstantAdapterCore.setViewHandler(viewId, handler);
	}

	/**
	 * MUST implements this method in child class to get an instance of object
	 * @param cursor
	 */
	public abstract T getInstance(Cursor cursor);

}
