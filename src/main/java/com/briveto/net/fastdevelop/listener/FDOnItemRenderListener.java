/*
 * Callback receiving an item's view, data and position after rendering.
 */
package com.briveto.net.fastdevelop.listener;

import com.briveto.net.fastdevelop.bean.FDItemModel;

/** Item 渲染完成后回调, 用于控制子控件显示 */
public interface FDOnItemRenderListener {
	void onItemRender(FDItemModel model);
}
