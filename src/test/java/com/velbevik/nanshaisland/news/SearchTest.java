/*
 * Tests site search in MainActivity. It covers queries of two or more characters, opening news or
 * shop results, and the search history kept in SQLite, which shows as Cursor rows when the input
 * is empty. open fills main, input, results and history. search types into the title bar, fires
 * the search, and uses settle to wait for the progress dialog to close. The history tests show
 * entries newest first, with repeats merged and at most ten kept.
 */
package com.velbevik.nanshaisland.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;
import com.velbevik.nanshaisland.ui.activity.NewsDetailActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;

/** 站内搜索: 结果, 搜索历史 (SQLite), 输入太短, 从历史再搜, 打开结果 */
public class SearchTest extends NewsTestBase {
	MainActivity main;
	TextView input;
	ListView results, history;

	void open() throws Exception {
		main = main("站内搜索");
		input = (TextView) main.findViewById(R.id.tv_title);
		results = (ListView) main.findViewById(R.id.ptr_search);
		history = (ListView) main.findViewById(R.id.lv_search);
		settle();
	}

	/** 等搜索请求完成 (等待框关闭) */
	static void settle() throws Exception {
		// The dialog is captured when settle is called. With no dialog yet this throws, and a
		// dialog that is already closed makes the wait return at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	/** 在标题栏输入并点搜索 (回复到达前结果列表重新布局), 等 n 条结果 */
	void search(String text, int n) throws Exception {
		input.setText(text);
		main.findViewById(R.id.iv_title_right).performClick();
		results.layout(0, 0, 480, 800);
		settle();
		// Results have no header rows, so the count equals the number of hits.
		assertEquals(n, results.getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_result).getVisibility());
	}

	String result(int i, String key) {
		return ((Map<?, ?>) results.getItemAtPosition(i)).get(key).toString();
	}

	/** 清空输入, 显示的搜索历史 */
	List<String> history() throws Exception {
		// Empty input brings back the history list.
		input.setText("");
		waitUntil(() -> true);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < history.getCount(); i++) {
			Cursor c = (Cursor) history.getItemAtPosition(i);
			// Each history row is a Cursor, and the query text is in column m_content.
			l.add(c.getString(c.getColumnIndex("m_content")));
		}
		return l;
	}

	@Test
	public void searchHistoryAndOpen() throws Exception {
		open();
		search("南沙港", 1);
		assertEquals("南沙港新航线开通", result(0, "title"));
		assertEquals("本地资讯", result(0, "type"));
		results.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The result opens news 2 in NewsDetailActivity.
		assertEquals(2, detail.getIntExtra("newsid", 0));
		// 搜索记入历史, 点历史再搜一次
		assertEquals("[南沙港]", history().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_history).getVisibility());
		// Clicking a history entry refills the input and searches again.
		history.performItemClick(null, 0, 0);
		settle();
		assertEquals("南沙港", input.getText().toString());
		assertEquals("南沙港新航线开通", result(0, "title"));
		// 商铺结果打开商铺详情 (视频资讯最新, 其次酒店, 再次一日游)
		search("湿地", 3);
		assertEquals("视频资讯", result(0, "type"));
		// Result 2 is a shop. It opens ShopDetailActivity with shopid 4 and the extra
		// _f_EQI_c0type set to 2.
		assertEquals("悠游生活", result(2, "type"));
		results.performItemClick(null, 2, 0);
		detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("shopid", 0));
		assertEquals(2, detail.getIntExtra("_f_EQI_c0type", 0));
	}

	@Test
	public void tooShortAndNoResult() throws Exception {
		open();
		input.setText("南");
		main.findViewById(R.id.iv_title_right).performClick();
		// A one-character query is refused with a dialog before any request is sent.
		assertEquals("请至少输入两个字符", dialogMessage());
		search("火星基地", 0);
		TextView none = (TextView) main.findViewById(R.id.tv_no_result);
		assertEquals(View.VISIBLE, none.getVisibility());
		// The no-result text quotes the query, and the search is still saved to history.
		assertEquals("搜不到\"火星基地\"", none.getText().toString());
		assertEquals("[火星基地]", history().toString());
	}

	@Test
	public void historyNewestFirstNoRepeatAtMostTen() throws Exception {
		open();
		search("南沙港", 1);
		search("湿地", 3);
		search("湿地", 3);
		// Searching 湿地 again moves it to the top rather than adding a second entry.
		assertEquals("[湿地, 南沙港]", history().toString());
		for (int i = 1; i <= 10; i++) {
			search("搜索" + i, 0);
		}
		List<String> l = history();
		// Twelve distinct queries leave ten entries, from 搜索10 (newest) down to 搜索1; 湿地 and 南沙港
		// are dropped.
		assertEquals(10, l.size());
		assertEquals("搜索10", l.get(0));
		assertEquals("搜索1", l.get(9));
	}
}
