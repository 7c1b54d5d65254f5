/*
 * An ArrayAdapter that hands view creation and binding to an InstantAdapterCore. getView inflates
 * only when there is no recycled view, then binds the item at that position every time. The
 * setters only forward to the core, and getFDImageLoader exposes the core's loader.
 */
package com.briveto.net.fastdevelop.instantadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;

import java.util.List;

public class InstantAdapter<T> extends ArrayAdapter<T> {

	private InstantAdapterCore<T> mInstantAdapterCore;
	public Context mContext;

	public interface OnItemChildClickListener {

		void onClick(View v, int position);
	}

	public InstantAdapter(Context context, int layoutId, Class<?> holderClass,
			List<T> objects, String imageSubDirInSDCard) {

		super(context, layoutId, objects);
		mContext = context;
		mInstantAdapterCore = new InstantAdapterCore<T>(context, this, layoutId,
				holderClass, imageSubDirInSDCard);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflation happens only without a recycled view; binding below runs for every call,
			// so reused views get the current item.
			view = mInstantAdapterCore.createNewView(mContext, parent);
		}

		// Binding receives the real parent and position, unlike the cursor adapter.
		T item = getItem(position);
		mInstantAdapterCore.bindToView(parent, view, item, position);
		return view;
	}

	public void setViewHandler(int viewId, ViewHandler<T> handler) {
		mInstantAdapterCore.setViewHandler(viewId, handler);
	}

	public void setOnItemChildClickListener(OnItemChildClickListener handler) {
		mInstantAdapterCore.setOnItemChildClickListener(handler);
	}

	public void setDefaultImage(int res) {
		mInstantAdapterCore.setDefaultImage(res);
	}

	public void setImageUpperLimitPix(int pix) {
		mInstantAdapterCore.setImageUpperLimitPix(pix);
	}

	/**
	 * 返回imageLoader,方便进一步操作
	 */
	public FDImageLoader getFDImageLoader() {
		return mInstantAdapterCore.fdImageLoader;
	}

}
