// FancyCoverFlow 示例适配器的替身: 每条路线一项, 显示 from 各键的值
package at.technikum.mti.fancycoverflow.samples.shared;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FancyCoverFlowSampleAdapter extends BaseAdapter {
	private final List<Map<String, String>> data;
	private final String[] from;

	public FancyCoverFlowSampleAdapter(List<Map<String, String>> data, String[] from) {
		this.data = data;
		this.from = from;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(parent.getContext());
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setPadding(24, 12, 24, 12);
			view.setBackgroundColor(Color.WHITE);
			view.setTextColor(Color.DKGRAY);
		}
		List<String> values = new ArrayList<String>();
		for (String key : from) values.add(getItem(position).get(key));
		view.setText(TextUtils.join("\n", values));
		return view;
	}
}
