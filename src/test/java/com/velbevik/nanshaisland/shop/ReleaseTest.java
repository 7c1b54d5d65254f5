package com.velbevik.nanshaisland.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kapp.nanshaisland.R;
import com.kapp.nanshaisland.server.BackendServer;
import com.velbevik.nanshaisland.config.Config;
import com.velbevik.nanshaisland.ui.activity.PrivilegeListActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseDetailActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseImageActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseRecordListActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseTypeActivity;
import com.velbevik.nanshaisland.ui.activity.ReleaseTypecouponsActivity;
import com.velbevik.nanshaisland.ui.activity.ShopDetailActivity;

/** 发布: 加号菜单 -> 类型 -> 分类 -> 带图片的表单 -> 提交, 在列表和"我发布的"里看到并删除 */
public class ReleaseTest extends ShopTestBase {

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Checks the target first, so a wrong screen fails here with its class name rather than
		// later on a missing view.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static ListView coupons() throws Exception {
		PrivilegeListActivity a = Robolectric.buildActivity(PrivilegeListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptr_privilege)).getRefreshableView();
		waitUntil(() -> !shown(list, "content").isEmpty()); // 适配器计数含下拉头, 要等数据行
		return list;
	}

	/** 点列表行的"更多", 分享, 在加号菜单里点发布, 返回打开的界面 */
	static Intent plusRelease(ListView list) {
		View row = row(list, 0);
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.more_bar_share_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_plus_release).performClick();
		// The list's context is the activity that opened the plus menu, so it is the one that
		// recorded the started intent.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/** 在表单上点第一个图片位, 从相册选一张图片 */
	static void pickPhoto(ReleaseDetailActivity d) throws Exception {
		// A real 640x480 PNG is written to the cache directory, so the picked URI points at a
		// readable image.
		File png = new File(d.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		d.findViewById(R.id.iv_picture_add1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The file URI comes back as the gallery result for the request captured above.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	static void fill(Activity d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	static String error(Activity d, int id) {
		CharSequence e = ((TextView) d.findViewById(id)).getError();
		// Returns null when the field has no error, so a test can assert that a field passed
		// validation.
		return e == null ? null : e.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void publishShowsInListsAndDeletes() throws Exception {
		ListView list = coupons();
		// While logged out, the plus menu's release item opens login. After login the same steps
		// reach the type screen.
		assertTrue(plusRelease(list).getComponent().getClassName().endsWith("LoginActivity"));
		login();
		ReleaseTypeActivity type = start(ReleaseTypeActivity.class, plusRelease(list));
		((ListView) type.findViewById(R.id.lv_release_type)).performItemClick(null, 0, 0); // 优惠券
		// 后台多一个优惠券分类 (id 9)
		Field f = BackendServer.class.getDeclaredField("cats");
		f.setAccessible(true);
		Map<Integer, Map<String, Object>> cats = (Map<Integer, Map<String, Object>>) f.get(server);
		// Copies category 5 so that changing Id leaves the original entry untouched.
		Map<String, Object> extra = new LinkedHashMap<>(cats.get(5));
		extra.put("Id", 9);
		cats.put(9, extra);
		ReleaseTypecouponsActivity category = start(ReleaseTypecouponsActivity.class, shadowOf(type).getNextStartedActivity());
		ListView categories = (ListView) category.findViewById(R.id.lv_release_type_coupons);
		// Five seeded categories plus the added one make 6.
		waitUntil(() -> categories.getCount() == 6);
		categories.performItemClick(null, 5, 0);
		// The typeId is the category's server id (9), not its position (5).
		assertEquals(9, shadowOf(category).getNextStartedActivity().getIntExtra("typeId", 0));
		categories.performItemClick(null, 0, 0); // 美食餐饮
		Intent form = shadowOf(category).getNextStartedActivity();
		assertEquals(1, form.getIntExtra("typeId", 0));
		ActivityController<ReleaseDetailActivity> controller = Robolectric.buildActivity(ReleaseDetailActivity.class, form).setup();
		ReleaseDetailActivity d = controller.get();
		assertEquals("优惠券-美食餐饮", ((TextView) d.findViewById(R.id.tv_top_title)).getText());

		// The first submit with an empty form stops on the picture, before any text field is
		// checked.
		d.findViewById(R.id.button_ok).performClick();
		assertEquals("请添加一张图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pickPhoto(d);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_picture_add1)).getDrawable()).getBitmap();
		// The thumbnail is scaled to release_picture_width, not to the 640 px of the source image.
		assertEquals(d.getResources().getDimensionPixelSize(R.dimen.release_picture_width), thumb.getWidth());
		// Clicking a filled picture slot opens the preview instead of the picker.
		d.findViewById(R.id.iv_picture_add1).performClick();
		Intent preview = shadowOf(d).getNextStartedActivity();
		assertEquals(ReleaseImageActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getBundleExtra("imgUrls").getStringArrayList("imgUrls").size());

		d.findViewById(R.id.button_ok).performClick();
		assertEquals("标题不能为空", error(d, R.id.et_title));
		fill(d, R.id.et_title, "新开茶餐厅八折");
		fill(d, R.id.et_price, "八折");
		d.findViewById(R.id.tv_expiration).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based: (2031, 0, 31) is shown as "2031-1-31" without padding, while the
		// detail screen later shows "2031-01-31".
		date.updateDate(2031, 0, 31);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the date listener posted to the main looper before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2031-1-31", ((TextView) d.findViewById(R.id.tv_expiration)).getText().toString());
		fill(d, R.id.et_contacts, "吴先生");
		fill(d, R.id.et_phone, "13800000010");
		fill(d, R.id.et_address, "南沙区港前大道");
		fill(d, R.id.et_description, "开业全场八折。");
		d.findViewById(R.id.button_ok).performClick();
		// Runs main-looper tasks posted with up to one second of delay, so the submit can reach
		// the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> "发布成功，请等待审核".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The form is destroyed before the list is fetched again.
		controller.destroy();

		list = coupons();
		assertEquals("新开茶餐厅八折", shown(list, "content").get(0));
		// Position 1 is the first data row after the pull header, which holds the new coupon.
		list.performItemClick(null, 1, 0);
		ShopDetailActivity detail = start(ShopDetailActivity.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
		waitUntil(() -> ShopDetailTest.text(detail, R.id.tv_title).equals("新开茶餐厅八折"));
		assertEquals("2031-01-31", ShopDetailTest.text(detail, R.id.tv_expiration));
		assertEquals("13800000010", ShopDetailTest.text(detail, R.id.tv_phone));
		detail.findViewById(R.id.iv_shop_image).performClick();
		assertEquals(1, shadowOf(detail).getNextStartedActivity().getBundleExtra("imgUrls").getStringArrayList("imgUrls").size());
		ReleaseRecordListActivity mine = Robolectric.buildActivity(ReleaseRecordListActivity.class).setup().get();
		ListView records = ((PullToRefreshListView) mine.findViewById(R.id.ptr_release_record)).getRefreshableView();
		waitUntil(() -> shown(records, "title").contains("新开茶餐厅八折"));
		mine.findViewById(R.id.tv_title_right2).performClick(); // 编辑
		// The row is found by title, because the order of the records is not assumed.
		row(records, shown(records, "title").indexOf("新开茶餐厅八折")).findViewById(R.id.layout).performClick();
		TextView delete = (TextView) mine.findViewById(R.id.tv_title_left1);
		// The delete label counts the checked rows.
		assertEquals("删除(1)", delete.getText());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
		// Edit mode ends, and the label returns to "编辑", once the delete reply has arrived.
		waitUntil(() -> "编辑".equals(((TextView) mine.findViewById(R.id.tv_title_right2)).getText().toString()));
		assertFalse(shown(records, "title").contains("新开茶餐厅八折"));
		assertEquals(3, shown(records, "title").size());
		// The coupon list is fetched anew and is back to the three seeded coupons.
		assertEquals(3, shown(coupons(), "content").size());
	}

	@Test
	public void recordRowsReusedAndDeleteFails() throws Exception {
		login();
		ReleaseRecordListActivity mine = Robolectric.buildActivity(ReleaseRecordListActivity.class).setup().get();
		ListView records = ((PullToRefreshListView) mine.findViewById(R.id.ptr_release_record)).getRefreshableView();
		waitUntil(() -> shown(records, "title").size() == 3);
		mine.findViewById(R.id.tv_title_right2).performClick(); // 编辑
		row(records, 0).findViewById(R.id.layout).performClick();
		// 只显示一行高, 滚动后第三行复用第一行的 View, 不显示为选中
		records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// A 100 px high list shows about one row. Scrolling by 100 makes a later row reuse the
		// first row's view.
		records.layout(0, 0, 480, 100);
		records.scrollListBy(100);
		View reused = records.getChildAt(1);
		assertEquals("海鲜酒家满100减20", ((TextView) reused.findViewById(R.id.tv_title)).getText());
		// The checkbox follows the row's data, not the recycled view's earlier state.
		assertFalse(((CheckBox) reused.findViewById(R.id.cb_candelete)).isChecked());
		// 删除请求失败时行还在
		Config.PATH = "http://127.0.0.1:1/nsproject";
		Config.change();
		mine.findViewById(R.id.tv_title_left1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, shown(records, "title").size());
	}

	static ActivityController<ReleaseDetailActivity> form(int type, int typeId) {
		// Opens the form directly with type and typeId, skipping the type and category screens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseDetailActivity.class)
				.putExtra("title", "发布").putExtra("_f_EQI_c0type", type).putExtra("typeId", typeId);
		return Robolectric.buildActivity(ReleaseDetailActivity.class, intent).setup();
	}

	@Test
	public void requiredFieldsByTypeAndRefusal() throws Exception {
		login();
		// 优惠券要截止日期
		ActivityController<ReleaseDetailActivity> coupon = form(1, 1);
		ReleaseDetailActivity d = coupon.get();
		pickPhoto(d);
		fill(d, R.id.et_title, "标题");
		d.findViewById(R.id.button_ok).performClick();
		// For a coupon, fields are checked in order: title, price, then expiration date.
		assertEquals("价钱不能为空", error(d, R.id.et_price));
		fill(d, R.id.et_price, "10元");
		d.findViewById(R.id.button_ok).performClick();
		assertEquals("截止日期不能为空", error(d, R.id.tv_expiration));
		// 预览里删除图片后又要图片
		d.findViewById(R.id.iv_picture_add1).performClick();
		ReleaseImageActivity preview = start(ReleaseImageActivity.class, shadowOf(d).getNextStartedActivity());
		// Deleting in the preview also clears the slot in the still-open form.
		preview.findViewById(R.id.tv_title_right2).performClick(); // 删除
		assertFalse(((ImageView) d.findViewById(R.id.iv_picture_add1)).getDrawable() instanceof BitmapDrawable);
		d.findViewById(R.id.button_ok).performClick();
		assertEquals("请添加一张图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		coupon.destroy();
		// 悠游生活没有截止日期, 接着要联系人; 服务器拒绝时提示发布失败
		ActivityController<ReleaseDetailActivity> life = form(2, 99);
		d = life.get();
		pickPhoto(d);
		fill(d, R.id.et_title, "标题");
		fill(d, R.id.et_price, "10元");
		d.findViewById(R.id.button_ok).performClick();
		// Type 2 skips the expiration check and goes straight to the contacts field.
		assertEquals(null, error(d, R.id.tv_expiration));
		assertEquals("联系人不能为空", error(d, R.id.et_contacts));
		fill(d, R.id.et_contacts, "吴先生");
		fill(d, R.id.et_phone, "13800000010");
		fill(d, R.id.et_address, "南沙");
		fill(d, R.id.et_description, "描述");
		d.findViewById(R.id.button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> "发布失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		life.destroy();
	}
}
