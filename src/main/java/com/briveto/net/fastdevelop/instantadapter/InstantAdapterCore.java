/*
 * Binds each item object to its inflated layout by reflection. The constructor scans the holder
 * class once for fields and methods marked @InstantText. For each item, bindToView reads every
 * marked member, formats the value, and writes it into the child view whose id the annotation
 * names. ImageView targets get the formatted text as an image address through the shared
 * FDImageLoader, and TextView targets get it as text, optionally as HTML. Registered ViewHandlers
 * run after that binding for every item, and the adapter passed in is only handed on to them.
 */
package com.briveto.net.fastdevelop.instantadapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** InstantAdapter 与 InstantCursorAdapter 共用: 按 @InstantText 注解把数据绑定到 View */
public class InstantAdapterCore<T> {

	private Context context;
	private BaseAdapter adapter;
	private int layoutId;
	/** 带 @InstantText 注解的字段和方法 */
	private ArrayList<AccessibleObject> members = new ArrayList<AccessibleObject>();
	/**
	 * Handlers keyed by view id; each runs on the child with that id inside every bound item.
	 */
	private SparseArray<ViewHandler<T>> viewHandlers = new SparseArray<ViewHandler<T>>();
	private InstantAdapter.OnItemChildClickListener onItemChildClickListener;
	public FDImageLoader fdImageLoader;

	public InstantAdapterCore(Context context, BaseAdapter adapter, int layoutId, Class<?> holderClass,
			String imageSubDirInSDCard) {
		this.context = context;
		this.adapter = adapter;
		this.layoutId = layoutId;
		// Only members declared on the holder class itself are scanned; inherited fields and
		// methods are not.
		for (Field field : holderClass.getDeclaredFields())
			addMember(field);
		for (Method method : holderClass.getDeclaredMethods())
			addMember(method);
		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader.setImageSubDirInSDCard(imageSubDirInSDCard);
	}

	private void addMember(AccessibleObject member) {
		if (member.isAnnotationPresent(InstantText.class)) {
			// setAccessible lets private fields and methods be read in bindToView without an
			// access error.
			member.setAccessible(true);
			members.add(member);
		}
	}

	public View createNewView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	public void bindToView(ViewGroup parent, View view, T item, final int position) {
		for (AccessibleObject member : members) {
			InstantText instantText = member.getAnnotation(InstantText.class);
			View child = view.findViewById(instantText.viewId());
			Object value;
			try {
				// Methods are invoked with no arguments; any reflection failure is rethrown
				// unchecked, so one failing member stops binding of the whole item.
				value = member instanceof Field ? ((Field) member).get(item) : ((Method) member).invoke(item);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// A nonzero resource id wins over the literal pattern; the pattern is applied only to
			// a non-null value, which must then be something SimpleDateFormat can format, such as
			// a Date or a Number.
			String datePattern = instantText.datePatternResId() != 0
					? context.getString(instantText.datePatternResId()) : instantText.datePattern();
			if (value != null && datePattern.length() > 0)
				value = new SimpleDateFormat(datePattern).format(value);
			String format = instantText.formatStringResId() != 0
					? context.getString(instantText.formatStringResId()) : instantText.formatString();
			// With a format string the value goes through String.format, so null prints as "null";
			// without one, null becomes an empty string. For example, format "%s km" and value 3
			// give "3 km".
			String text = format.length() > 0 ? String.format(format, value) : value == null ? "" : value.toString();

			// A null value shows the loader's default image instead of loading the text.
			if (child instanceof ImageView) {
				if (value == null)
					fdImageLoader.displayDefaultImage(child);
				else
					fdImageLoader.displayImage(text, child);
			} else if (child instanceof TextView) {
				((TextView) child).setText(instantText.isHtml() ? Html.fromHtml(text) : text);
			}
			// Position is captured at bind time, so a recycled view gets a new listener carrying
			// its current position on every bind.
			if (onItemChildClickListener != null) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemChildClickListener.onClick(v, position);
					}
				});
			}
		}
		// Handlers run after the annotated members, so they can overwrite values bound above.
		for (int i = 0; i < viewHandlers.size(); i++) {
			viewHandlers.valueAt(i).handleView(adapter, view, view.findViewById(viewHandlers.keyAt(i)), item, position);
		}
	}

	public void setViewHandler(int viewId, ViewHandler<T> handler) {
		viewHandlers.put(viewId, handler);
	}

	public void setOnItemChildClickListener(InstantAdapter.OnItemChildClickListener listener) {
		onItemChildClickListener = listener;
	}

	public void setDefaultImage(int res) {
		fdImageLoader.setDefaultImage(res);
	}

	public void setImageUpperLimitPix(int pix) {
		fdImageLoader.setImageUpperLimitPix(pix);
	}
}
