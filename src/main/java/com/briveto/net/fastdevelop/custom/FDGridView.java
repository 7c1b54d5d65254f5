/*
 * A GridView that binds a list of maps to item layouts, with one or several layout types. setItem
 * stores the data plus four parallel lists, where index i of resources, resourcesFlags, froms and
 * tos together describe one item type. show installs an MAdapter that reads these fields on every
 * getView, so setItem must come before show. Each row's ITEM_FLAG value picks its type, and the
 * row's map values are copied into the child views named by that type's id array. The image loader
 * and the two listeners are optional and are only read while rows are rendered or clicked.
 */
package com.briveto.net.fastdevelop.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.bean.FDItemModel;
import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.listener.FDNetworkExceptionListener;
import com.briveto.net.fastdevelop.listener.FDOnItemChildViewClickListener;
import com.briveto.net.fastdevelop.listener.FDOnItemRenderListener;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FDGridView extends GridView {

	//数据源
	ArrayList<HashMap<String, Object>> data;
	//多资源item对应的唯一标识
	public static final String ITEM_FLAG = "item_flag";
	
	//数据key与控件id的对应关系，各项与资源标识一一对应
	ArrayList<String[]> froms;
	ArrayList<int[]> tos;
	ArrayList<Integer> resources;
	ArrayList<Integer> resourcesFlags;
	Context context;
	
	FDOnItemChildViewClickListener fdOnItemChildViewClickListener;
	FDOnItemRenderListener fdOnItemRenderListener;
	
	//用于显示图片及默认图片
	FDImageLoader fdImageLoader;
	
	public FDGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public FDGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FDGridView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 设置数据源
	 */
	public void setItem(ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to){
		
		// Changes the caller's maps in place, so each one carries flag 0, the only type in the
		// one-element lists built below.
		for (HashMap<String, Object> map : data) {
			map.put(ITEM_FLAG, 0);
		}
		
		ArrayList<String[]> froms = new ArrayList<String[]>();
		froms.add(from);
		
		ArrayList<int[]> tos = new ArrayList<int[]>();
		tos.add(to);
		
		ArrayList<Integer> resources = new ArrayList<Integer>();
		resources.add(resource);
		
		ArrayList<Integer> resourcesFlags = new ArrayList<Integer>();
		resourcesFlags.add(0);
		
		setItem(data, resources, resourcesFlags, froms, tos);
	}
	
	/**
	 * 设置多资源gridview的数据源
	 */
	public void setItem(ArrayList<HashMap<String, Object>> data,
			ArrayList<Integer> resources,
			ArrayList<Integer> resourcesFlags, 
			ArrayList<String[]> froms,
			ArrayList<int[]> tos) {
		// The lists are kept by reference, not copied, and must be the same length; an item type
		// at index i uses resources[i], resourcesFlags[i], froms[i] and tos[i].
		this.data = data;
		this.froms = froms;
		this.tos = tos;
		this.resources = resources;
		this.resourcesFlags = resourcesFlags;
	}
	
	/**
	 * 设置图片加载器
	 */
	public void setFDImageLoader(FDImageLoader fdImageLoader){
		this.fdImageLoader = fdImageLoader;
	}
	
	/**
	 * GridViewItem子view点击事件
	 */
	public void setFDOnItemChildViewClickListener(FDOnItemChildViewClickListener fdOnItemChildViewClickListener) {
		this.fdOnItemChildViewClickListener = fdOnItemChildViewClickListener;
	}

	/**
	 * GridViewItem子控件显示控制
	 */
	public void setFDOnItemRenderListener(FDOnItemRenderListener fdOnItemRenderListener) {
		this.fdOnItemRenderListener = fdOnItemRenderListener;
	}

	/**
	 * 根据url获取并解析json数据
	 */
	public void parseJson(String[] keys, String[] values, String url,
			Integer connectionTime, FDNetworkExceptionListener fdNetworkExceptionListener){
		// A new FDJsonUtil is made for each call, and this view's context is passed along with the
		// caller's arguments.
		FDJsonUtil fdJsonUtil = new FDJsonUtil();
		fdJsonUtil.parseJson(context, keys, values, url, connectionTime, fdNetworkExceptionListener);
	}
	
	public void show(){
		
		// A fresh adapter on each call makes the grid read the current data and list fields again.
		MAdapter adapter = new MAdapter();
		setAdapter(adapter);
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}
	
	class MAdapter extends BaseAdapter implements OnClickListener {

		FDItemModel fdItemModel;
		
		public int getCount() {
			// Throws if show is called before setItem, because data is still null.
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Reports one view type for each layout in resources.
			return resources.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			//Item 布局复用处理
			
			HashMap<String, Object> map = data.get(position);
			
			View v = null;
			
			FDItemModel fdItemModel;
			
			Integer itemFlag = (Integer)map.get(ITEM_FLAG);
			// Example: with resourcesFlags [0, 1] and a map flagged 1, index is 1, so the view
			// uses resources[1], froms[1] and tos[1].
			int index = resourcesFlags.indexOf(itemFlag);
			
			if (convertView == null) {
				v = LayoutInflater.from(context).inflate(resources.get(index), null);
				
				// The first layout id serves as the tag key that records which flag the view was
				// inflated for, so later reuse can check it.
				v.setTag(resources.get(0), itemFlag);
				
				fdItemModel = new FDItemModel();
				fdItemModel.itemView = v;
				v.setTag(fdItemModel);
			} else {
				v = convertView;
				fdItemModel = (FDItemModel) v.getTag();
				
				// A recycled view may have been inflated for another item type; if its recorded
				// flag differs, a new view is inflated for the current type.
				Object t = v.getTag(resources.get(0));
				if ((Integer)t != itemFlag) {
					//如果tag和当前需要的类型不一致, 需要重新inflate
					v = LayoutInflater.from(context).inflate(resources.get(index), null);
					v.setTag(resources.get(0), itemFlag);
					// The same FDItemModel object moves to the new view, so it is not created
					// again.
					fdItemModel.itemView = v;
					v.setTag(fdItemModel);
				}
			}
			
			//ItemView渲染
						
			fdItemModel.map = map;
			fdItemModel.position = position;
			
			int[] to = tos.get(index);
			String[] from = froms.get(index);
			View child;
			int childId;
			int len = to.length;
			
			// from[i] supplies the map key for view to[i], so from must be at least as long as to.
			for (int i = 0; i < len; i++) {
				
				childId = to[i];
				child = v.findViewById(childId);
				// Only children that are already clickable get this adapter as click listener and
				// the row model as tag, which replaces any tag they had.
				if (child.isClickable()) {
					child.setOnClickListener(this);
					child.setTag(fdItemModel);
				}
				
				String from_ = from[i];
				Object data = map.get(from_);
				
				// A missing value clears the child, so a recycled view does not show an earlier
				// row's content: an ImageView gets the default image only when a loader is set,
				// and a TextView gets empty text.
				if (null == data) {
					if(child instanceof ImageView){
						if(fdImageLoader != null){
							fdImageLoader.displayDefaultImage(child);
						}
					}else if(child instanceof TextView){
						TextView tv = (TextView)child;
						tv.setText("");
					}
				} else if (child instanceof TextView) {
					// A String is shown as it is, while an Integer goes to setText(int) and is
					// taken as a string resource id; any other type leaves the text unchanged.
					if (data instanceof String){
						((TextView) child).setText(data.toString());
					}else if (data instanceof Integer){
						((TextView) child).setText((Integer) data);
					}
				} else if(child instanceof ImageView) {
					
					ImageView iv = (ImageView)child;
					
					// A String is trimmed and loaded as a URL or path only when a loader is set,
					// an Integer is taken as a drawable resource id, and a Bitmap is shown
					// directly.
					if(data instanceof String && fdImageLoader != null){
						fdImageLoader.displayImage(data.toString().trim(), iv);
					}else if(data instanceof Integer){
						iv.setImageResource((Integer) data);
					}else if(data instanceof Bitmap){
						iv.setImageBitmap((Bitmap) data);
					}
				}
			}
			
			// Runs after all the default binding, so the listener can override what was just set.
			if(fdOnItemRenderListener != null){
				fdOnItemRenderListener.onItemRender(fdItemModel);
			}
			
			return v;
		}

		public void onClick(View v) {

			if(null != fdOnItemChildViewClickListener){
				// The tag set during getView gives the clicked child's row model, which supplies
				// its position, map and root view.
				fdItemModel = (FDItemModel) v.getTag();
				fdOnItemChildViewClickListener.onClick(v, fdItemModel,
						fdItemModel.position, fdItemModel.map, fdItemModel.itemView);
			}
		}
	}
}
