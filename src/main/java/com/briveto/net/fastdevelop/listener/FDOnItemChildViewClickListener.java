package com.briveto.net.fastdevelop.listener;

import android.view.View;

import com.briveto.net.fastdevelop.bean.FDItemModel;

import java.util.HashMap;

/** 子组件的监听回调,回调 View,model 所在位置和数据 */
public interface FDOnItemChildViewClickListener {
	/** view 受 listView 回调的View,model 始终 FDItemModel,model 所在位置,整条数据,被点击的View */
	public void onClick(View view,FDItemModel model, int locationInmodel, HashMap<String, Object> item,View itemView) ;
}
