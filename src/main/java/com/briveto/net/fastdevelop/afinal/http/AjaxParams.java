/*
 * Collects request parameters in insertion order and joins them into a query string, UTF-8
 * encoding each key and value.
 */
package com.briveto.net.fastdevelop.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** 请求参数 */
public class AjaxParams {

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/** value 为 null 时忽略 */
	public void put(String key, String value) {
		// A null value is dropped, so getParamString never encodes null; putting an existing key
		// again replaces its value but keeps its first position.
		if (value != null)
			params.put(key, value);
	}

	/** UTF-8 编码的 k=v&k2=v2 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
}
