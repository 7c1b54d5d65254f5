/*
 * Tests the news detail screen against the test backend. It checks text fields and web content,
 * comments listed newest first and paged by pull-to-refresh, the image gallery and video entry,
 * likes, and posting a comment. open builds a fresh NewsDetailActivity into controller, detail and
 * comments, which text and comment then read. Failure cases change the backend's news map by
 * reflection, or point Config.PATH at local port 1, and then expect the failure dialog.
 */
package com.velbevik.nanshaisland.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kapp.nanshaisland.R;
import com.kapp.nanshaisland.server.BackendServer;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.CommentTextActivity;
import com.velbevik.nanshaisland.ui.activity.LoginActivity;
import com.velbevik.nanshaisland.ui.activity.NewsDetailActivity;
import com.velbevik.nanshaisland.ui.activity.NewsImageActivity;

/** 资讯详情: 内容, 图集, 评论列表和翻页, 点赞, 评论 */
public class NewsDetailTest extends NewsTestBase {
	ActivityController<NewsDetailActivity> controller;
	NewsDetailActivity detail;
	ListView comments;

	/** 打开详情, 等内容加载完并让网页报告加载完成 (之后才取评论) */
	NewsDetailActivity open(int newsId) throws Exception {
		Intent intent = new Intent().putExtra("newsid", newsId);
		controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
		detail = controller.get();
		comments = (ListView) detail.findViewById(R.id.comment_listview);
		WebView web = (WebView) detail.findViewById(R.id.wv_news_content);
		// The chrome client is set during loading, so the test polls for it before use.
		waitUntil(() -> shadowOf(web).getWebChromeClient() != null);
		// Progress 100 is reported by hand, since no page really loads here.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return detail;
	}

	String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	String comment(int i) {
		// Comments have no header rows, so position 0 is the newest comment.
		return ((Map<?, ?>) comments.getItemAtPosition(i)).get("content").toString();
	}

	static void clickOk() throws Exception {
		// An alert dialog must be showing; with none, getLatestAlertDialog gives null and this
		// line throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void contentImagesAndComments() throws Exception {
		open(1);
		assertEquals("南沙滨海公园正式开放", text(R.id.tv_news_title));
		assertEquals("滨海公园今日起免费向市民开放。", text(R.id.tv_news_intro));
		// The date is a label prefix followed by a year starting with 20.
		assertTrue(text(R.id.tv_news_date).startsWith("发布时间:20"));
		assertEquals("12", text(R.id.like_num));
		// Content reaches the WebView through loadDataWithBaseURL, so the loaded HTML is checked
		// for a phrase from the article.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_news_content)).getLastLoadDataWithBaseURL().data.contains("观海长廊"));
		// 评论: 最新的在前
		waitUntil(() -> comments.getCount() == 2);
		assertEquals("风景很好，推荐！", comment(0));
		assertEquals("最新评论", text(R.id.comment_title));
		// 图集
		detail.findViewById(R.id.iv_news_image).performClick();
		NewsImageActivity images = next(detail, NewsImageActivity.class);
		// The counter shows the page index plus one over the image count: 1/2 on page 0 and 2/2 on
		// page 1.
		assertEquals("1/2", ((TextView) images.findViewById(R.id.img_num)).getText().toString());
		((ViewPager) images.findViewById(R.id.vp_content)).setCurrentItem(1);
		assertEquals("2/2", ((TextView) images.findViewById(R.id.img_num)).getText().toString());
		// 视频资讯: 点图片播放视频
		open(4);
		detail.findViewById(R.id.iv_news_image).performClick();
		// For video news the image starts an ACTION_VIEW of the video file URL rather than the
		// gallery.
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Config.PATH + "/upload/seed/video4.mp4", play.getDataString());
		// 离开后不再定时测量网页高度
		controller.destroy();
		// mHandler is private, so it is read by reflection. After destroy, no message with what 1
		// may stay queued.
		Field f = NewsDetailActivity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		assertFalse(((Handler) f.get(detail)).hasMessages(1));
		// 详情缺发布时间: 提示后返回
		f = BackendServer.class.getDeclaredField("news");
		f.setAccessible(true);
		((Map<?, Map<String, Object>>) f.get(server)).get(1).put("createDate", null);
		detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("newsid", 1)).setup().get();
		waitUntil(() -> "获取资讯详情失败".equals(dialogMessage()));
	}

	@Test
	public void likeAndComment() throws Exception {
		// 未登录点赞: 提示登录
		open(2);
		detail.findViewById(R.id.like_bar).performClick();
		clickOk();
		// Confirming the login prompt starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login();
		// The screen is reopened after login so it sees the logged-in user.
		open(2);
		detail.findViewById(R.id.like_bar).performClick();
		waitUntil(() -> "点赞成功".equals(dialogMessage()));
		// The first like raises the shown count to 6, and the repeated like below leaves it there.
		assertEquals("6", text(R.id.like_num));
		detail.findViewById(R.id.like_bar).performClick();
		waitUntil(() -> "请勿重复点赞".equals(dialogMessage()));
		assertEquals("6", text(R.id.like_num));
		// 评论: 空评论有提示, 发表后出现在评论列表
		detail.findViewById(R.id.et_comment).performClick();
		CommentTextActivity write = next(detail, CommentTextActivity.class);
		write.findViewById(R.id.comment_text_button).performClick();
		assertEquals("不能发送空评论", dialogMessage());
		TextView edit = (TextView) write.findViewById(R.id.comment_text_edit);
		// Builds a text of 501 copies of one character, one over the limit.
		edit.setText(new String(new char[501]).replace('\0', '字'));
		// 最多 500 字
		assertEquals("发表  500/500", ((TextView) write.findViewById(R.id.comment_text_button)).getText().toString());
		edit.setText("航线开了真方便");
		write.findViewById(R.id.comment_text_button).performClick();
		// The reply mentions a review step, yet the reopened page below lists the comment at once.
		waitUntil(() -> "评论成功,请等待审核..".equals(dialogMessage()));
		open(2);
		waitUntil(() -> comments.getCount() == 1);
		assertEquals("航线开了真方便", comment(0));
		assertEquals("1", text(R.id.tv_comment_num));
		// 已赞过: 实心图标
		ImageView like = (ImageView) detail.findViewById(R.id.like_img);
		// The like image was created from liked_fill because this user has already liked news 2.
		assertEquals(R.drawable.liked_fill, shadowOf(like.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentPagingAndFailure() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Eleven comments, c1 to c11, are added to news 3 directly, one more than a page of
			// ten.
			new URL(Config.NEWS_COMMENT_ADD + "?adid=1&newsid=3&content=c" + i).openStream().close();
		}
		open(3);
		waitUntil(() -> comments.getCount() == 10);
		// The first page holds ten comments, with the newest, c11, first.
		assertEquals("c11", comment(0));
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById(R.id.sv_news);
		detail.onRefresh(scroll);
		// The refresh loads the next page and appends the one oldest comment, c1, at index 10.
		waitUntil(() -> comments.getCount() == 11);
		assertEquals("c1", comment(10));
		// 没有更多评论时不变
		detail.onRefresh(scroll);
		// With no count to wait for, the end of refreshing marks that the reply arrived.
		waitUntil(() -> !scroll.isRefreshing());
		assertEquals(11, comments.getCount());
		// 取不到详情: 提示后返回
		Config.PATH = "http://127.0.0.1:1/nsproject";
		Config.change();
		detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("newsid", 1)).setup().get();
		waitUntil(() -> "获取资讯详情失败".equals(dialogMessage()));
		clickOk();
		// Confirming the failure dialog closes the screen.
		assertTrue(detail.isFinishing());
	}
}
