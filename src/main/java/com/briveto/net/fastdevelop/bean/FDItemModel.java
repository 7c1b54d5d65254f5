/*
 * Plain holder for one item's view, data map and list position.
 */
package com.briveto.net.fastdevelop.bean;

import android.view.View;

import java.util.HashMap;

/** FDGridView 每一项的View、数据及位置 */
public class FDItemModel {
	public View itemView;
	public HashMap<String, Object> map;
	public int position;
}
