/*
 * Binds a list of maps to item views the way SimpleAdapter does: from[i] is the map key whose
 * value goes into the view with id to[i]. Two ids are special. iv_more gets a click handler that
 * reports the row, and iv_play is shown only when the value is "viedo". Other targets are filled
 * as text, as a drawable resource when the value is an Integer, or else as an image address loaded
 * through Universal Image Loader.
 */
package com.velbevik.nanshaisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 带网络图片的列表适配器(用法同SimpleAdapter)
 */
public class ImageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private onMoreBarListener onMoreBarListener;

	public interface onMoreBarListener {
		public void onMoreBarClick(int position, View view);
	}

	public ImageListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	public void setOnMoreBarClick(onMoreBarListener onMoreBarListener) {
		this.onMoreBarListener = onMoreBarListener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is, and every mapped view is rewritten below for the new
		// row.
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		final View itemView = convertView;
		Map<String, ?> map = data.get(position);
		for (int i = 0; i < to.length; i++) {
			View v = itemView.findViewById(to[i]);
			Object value = map.get(from[i]);
			// The map value for iv_more is ignored; a click reports the position and the whole row
			// view, and does nothing while no listener is set.
			if (to[i] == R.id.iv_more) {
				// 右上角更多
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (onMoreBarListener != null) {
							onMoreBarListener.onMoreBarClick(position, itemView);
						}
					}
				});
			} else if (to[i] == R.id.iv_play) {
				// 视频显示播放图标
				v.setVisibility("viedo".equals(value) ? View.VISIBLE : View.GONE);
			} else if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : value.toString());
			} else if (value instanceof Integer) {
				((ImageView) v).setImageResource((Integer) value);
			} else {
				ImageLoader.getInstance().displayImage((String) value, (ImageView) v);
			}
		}
		return itemView;
	}
}
