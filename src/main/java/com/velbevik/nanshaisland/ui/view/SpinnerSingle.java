/*
 * Shows a white single-column list whose rows are maps, each drawn by its "value" entry, and on a
 * tap passes that row's "id", parsed as an integer, and its "value" to the registered listener.
 * Rows added with addListData appear only after notifyDataSetChanged.
 */
package com.velbevik.nanshaisland.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.kapp.nanshaisland.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单列下拉列表(ExpandTabView的下拉内容)
 */
public class SpinnerSingle extends ListView implements AdapterView.OnItemClickListener {
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private OnSelectListener onSelectListener;

	public SpinnerSingle(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		adapter = new SimpleAdapter(context, listData, R.layout.view_spinner_item,
				new String[] { "value" }, new int[] { R.id.tv_spinner_item });
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void addListData(List<Map<String, String>> list) {
		// Appends without clearing, so repeated calls keep the earlier rows.
		listData.addAll(list);
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> map = listData.get(position);
		// Each row needs a numeric "id", and a listener must be set beforehand, or this tap
		// throws.
		onSelectListener.getValue(Integer.valueOf(map.get("id")), map.get("value"));
	}

	public interface OnSelectListener {
		public void getValue(Integer id, String value);
	}
}
