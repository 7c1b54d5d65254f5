/*
 * Sends an add-to-favourites request for an item of the given type on behalf of a user, then shows
 * a toast with the outcome.
 */
package com.velbevik.nanshaisland.util;

import android.content.Context;
import android.widget.Toast;

import com.briveto.net.fastdevelop.afinal.http.AjaxCallBack;
import com.briveto.net.fastdevelop.afinal.http.AjaxParams;
import com.velbevik.nanshaisland.app.MyApplication;
import com.velbevik.nanshaisland.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class Collect {

	/**
	 * 添加收藏
	 * @param type 1资讯, 2商铺
	 */
	public static void collect(final Context context, Integer userId, int id, int type) {
		AjaxParams params = new AjaxParams();
		// A null userId is sent as the text "null" by the string concatenation.
		params.put("adid", userId + "");
		params.put("szid", id + "");
		params.put("szdx", type + "");
		MyApplication.getFinalHttp().get(Config.COLLECT_ADD, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					String msg;
					// Status 2 means added and 3 means already saved. Any other value, a non-JSON
					// reply or a missing status shows the system error toast.
					switch (new JSONObject(t).getInt("status")) {
					case 2:
						msg = "收藏成功";
						break;
					case 3:
						msg = "已收藏过了";
						break;
					default:
						msg = "系统错误";
						break;
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "收藏失败，请检查网络...", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
