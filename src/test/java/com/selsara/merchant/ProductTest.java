/*
 * Tests the product list screen that the main screen opens for drinks, snacks, tea, recommended
 * items and leisure services, with its add and edit forms and the picture grid those forms share.
 * Each test points uploads at its own temporary folder, logs in as a seeded account, and reads
 * rows, tabs and picture URLs after forcing a layout so the adapter views hold children. Changes
 * are checked both on screen and in the backend's products and uploadTokens tables, and form
 * results are handed back to the list by hand, which then reloads. Picture picking answers the
 * app's chooser or camera request with a small PNG written by the test.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsara.merchant.adapter.PictureAdapter;
import com.selsara.merchant.bean.IpConfig;
import com.selsara.merchant.ui.base.WriteDescActivity;
import com.selsara.merchant.ui.manage.AddLeisureProductActivity;
import com.selsara.merchant.ui.manage.AddProductActivity;
import com.selsara.merchant.ui.manage.ProductManageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The product screen, its add and edit forms, and their pictures */
public class ProductTest extends AppTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void uploadDir() {
		// Set before each test so the backend stores uploads in this test's folder, where the
		// picture tests look files up by key.
		System.setProperty("upload.dir", tmp.getRoot().getPath());
	}

	private ProductManageActivity open(String mobile, int button) {
		MainActivity main = loginAs(mobile, MainActivity.class);
		click(main, button);
		return follow(ProductManageActivity.class);
	}

	/** the views of the list's rows, or of the tabs or pictures, after layout */
	private static ViewGroup layout(Activity a, int id) {
		// Robolectric lays nothing out by itself; measuring and laying out at a fixed 1080 by 1600
		// makes list, tab and grid views create their child views before they are read.
		ViewGroup v = (ViewGroup) a.findViewById(id);
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1600);
		return v;
	}

	/** "name status" of each product row */
	private static String rows(ProductManageActivity a) {
		AdapterView<?> list = (AdapterView<?>) layout(a, R.id.list_view);
		StringBuilder s = new StringBuilder();
		// The adapter's last item is not a product row, so it is skipped: three items give two
		// rows.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getChildAt(i);
			s.append(text(row, R.id.tv_name)).append(' ').append(text(row, R.id.tv_status)).append(';');
		}
		return s.toString();
	}

	/** the text of the view, or of its child with the id */
	private static String text(View v, int id) {
		// An id of 0 reads the given view itself.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	private static View rowView(ProductManageActivity a, int row, int id) {
		return layout(a, R.id.list_view).getChildAt(row).findViewById(id);
	}

	/** the tab names, the selected one in brackets */
	private static String tabs(ProductManageActivity a) {
		// With the first of two tabs selected this gives "[啤酒];洋酒;".
		ViewGroup hlv = layout(a, R.id.hlv_sliding_tab);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < hlv.getChildCount(); i++) {
			String name = text(hlv.getChildAt(i), R.id.tv_group);
			s.append(hlv.getChildAt(i).isSelected() ? "[" + name + "]" : name).append(';');
		}
		return s.toString();
	}

	/**
	 * Null when absent, which the delete checks rely on.
	 */
	private JsonObject product(String name) {
		for (JsonObject p : backend.table("products")) {
			if (p.get("name").getAsString().equals(name)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void clubProductsFollowTheChosenTabAndReloadAfterEdit() {
		// a product always has a picture
		JsonObject img = new JsonObject();
		// Edits the backend's stored record directly, so the edit form opens with a picture and
		// passes the picture check on commit.
		img.addProperty("url", "http://good.cdn.example/old");
		product("芝华士12年").getAsJsonArray("imgs").add(img);
		ProductManageActivity screen = open("13800000002", R.id.btn_drinks_manage);
		assertEquals("酒水管理", screen.getTitle().toString());
		assertEquals("[啤酒];洋酒;", tabs(screen));
		assertEquals("青岛啤酒 已上架;百威啤酒 已下架;", rows(screen));
		assertEquals("原价:¥20.00 天天价:¥15.00", text(rowView(screen, 0, R.id.tv_price), 0) + " "
				+ text(rowView(screen, 0, R.id.tv_sale_price), 0));

		ViewGroup hlv = layout(screen, R.id.hlv_sliding_tab);
		((AdapterView<?>) hlv).performItemClick(hlv.getChildAt(1), 1, 1);
		await();
		assertEquals("啤酒;[洋酒];", tabs(screen));
		assertEquals("芝华士12年 已上架;", rows(screen));

		click(rowView(screen, 0, R.id.tv_edit));
		AddProductActivity form = follow(AddProductActivity.class);
		assertEquals("编辑酒水 芝华士12年 580", form.getTitle() + " " + text(form, R.id.et_name) + " " + text(form, R.id.et_price));
		type(form, R.id.et_name, "芝华士18年");
		click(form, R.id.btn_commit);
		assertEquals("更新酒水成功", toast());
		// The form sets RESULT_OK, and the product keeps the type id of the tab it was edited
		// under.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(2002, product("芝华士18年").get("productType").getAsLong());

		// Delivering the result against the form's intent makes the list reload.
		shadowOf(screen).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		await();
		assertEquals("芝华士18年 已上架;", rows(screen));
	}

	@Test
	public void sortModeTopsAndDownWaitsForConfirm() {
		ProductManageActivity screen = open("13800000002", R.id.btn_drinks_manage);
		// Sort mode flips the action button's label and shows each row's top control; leaving it
		// hides the control again.
		click(screen, R.id.btn_action);
		assertEquals("完成", text(screen, R.id.btn_action));
		click(rowView(screen, 1, R.id.tv_sort));
		assertEquals("置顶成功", toast());
		click(screen, R.id.btn_action);
		assertEquals("排序", text(screen, R.id.btn_action));
		assertEquals(View.GONE, rowView(screen, 0, R.id.tv_sort).getVisibility());

		// up is sent at once
		click(rowView(screen, 0, R.id.tv_sold_out));
		// After topping, row 0 is the taken down product, so this click puts it up.
		assertEquals("上架成功", toast());
		// down only after the confirm dialog
		click(rowView(screen, 1, R.id.tv_sold_out));
		assertEquals("确定将“青岛啤酒”下架？", text(dialog().findViewById(R.id.tvMsg), 0));
		// Still up while the confirm dialog waits.
		assertEquals("UP", product("青岛啤酒").get("status").getAsString());
		clickDialog(R.id.btnOK);
		assertEquals("下架成功", toast());
		assertEquals("DOWN", product("青岛啤酒").get("status").getAsString());
		assertEquals("百威啤酒 已上架;青岛啤酒 已下架;", rows(screen));
	}

	@Test
	public void clubAndBarTabsComeFromTheServerAndAProductIsAddedAndDeletedUnderOne() throws IOException {
		StringBuilder s = new StringBuilder();
		ProductManageActivity screen = null;
		// Both accounts open drinks, snacks and tea in turn; the tab names come from the backend,
		// so the second account's drinks tabs differ.
		for (String mobile : new String[] { "13800000002", "13800000003" }) {
			MainActivity main = loginAs(mobile, MainActivity.class);
			for (int button : new int[] { R.id.btn_drinks_manage, R.id.btn_snack_manage, R.id.btn_smoke_tea_manage }) {
				click(main, button);
				screen = follow(ProductManageActivity.class);
				s.append(tabs(screen)).append(screen.findViewById(R.id.btn_add_product).isEnabled()).append('|');
			}
		}
		assertEquals("[啤酒];洋酒;true|[小吃];果盘;true|[香烟];茶饮;true|[啤酒];鸡尾酒;true|[小吃];果盘;true|[香烟];茶饮;true|",
				s.toString());

		// the bar's 烟茶: a product added under the second tab, then deleted from its form
		ViewGroup hlv = layout(screen, R.id.hlv_sliding_tab);
		((AdapterView<?>) hlv).performItemClick(hlv.getChildAt(1), 1, 1);
		// screen is the last one opened, the second account's tea list, and its second tab holds
		// no products yet.
		await();
		assertEquals("", rows(screen));
		click(screen, R.id.btn_add_product);
		AddProductActivity form = follow(AddProductActivity.class);
		type(form, R.id.et_name, "龙井");
		type(form, R.id.et_price, "12.5");
		type(form, R.id.et_sale_price, "9.99");
		pick(form);
		// The first grid entry is the uploaded picture; the last is the add entry.
		String url = urls(form).split(";")[0];
		click(form, R.id.btn_commit);
		assertEquals("添加烟茶成功", toast());
		JsonObject added = product("龙井");
		// Expected fields: the selected tab's type id, the second account's merchant id, and both
		// prices as typed.
		assertEquals("2013 1003 12.5 9.99", added.get("productType") + " " + added.get("merchantId") + " "
				+ added.get("price") + " " + added.get("ttPrice"));
		assertTrue(added.get("imgs").toString().contains(url));
		shadowOf(screen).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		await();
		// New products start taken down.
		assertEquals("龙井 已下架;", rows(screen));

		click(rowView(screen, 0, R.id.tv_edit));
		form = follow(AddProductActivity.class);
		click(form, R.id.btn_action);
		assertEquals("确定将烟茶“龙井”删除？", text(dialog().findViewById(R.id.tvMsg), 0));
		// Five seeded products plus the new one remain, since deletion waits for OK.
		assertEquals(6, backend.table("products").size());
		clickDialog(R.id.btnOK);
		assertEquals("删除烟茶“龙井”成功", toast());
		assertNull(product("龙井"));
		// The form reports RESULT_OK so the list can reload.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void recommendLoadsFromItsParentWithoutTabs() {
		ProductManageActivity screen = open("13800000002", R.id.btn_recommend_manage);
		// The recommend list has no tab row and loads its products directly.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_tab).getVisibility());
		assertTrue(screen.findViewById(R.id.btn_add_product).isEnabled());
		assertEquals("水果拼盘 已上架;", rows(screen));
	}

	/** the grid's picture URLs */
	private static String urls(Activity form) {
		// Every adapter item is listed, including the trailing add entry.
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.hlv_images);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(grid.getAdapter().getItem(i)).append(';');
		}
		return s.toString();
	}

	private static File writeImage(File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			// A 40 by 30 PNG gives the app small but real image data to decode and upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** taps the add cell and one of the dialog's buttons; returns the intent that was started */
	private static Intent addPicture(Activity form, int button) {
		ViewGroup grid = layout(form, R.id.hlv_images);
		// The last grid cell is the add cell; tapping it shows the dialog offering the picker or
		// the camera.
		click(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_image));
		click(dialog().findViewById(button));
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		boolean pick = button == R.id.btn_select_pic;
		// Joining request code and action checks both in one assertion; each dialog button has its
		// own request code.
		assertEquals((pick ? 9162 + Intent.ACTION_GET_CONTENT : 9163 + MediaStore.ACTION_IMAGE_CAPTURE),
				started.requestCode + started.intent.getAction());
		return started.intent;
	}

	private AddProductActivity addForm() {
		click(open("13800000002", R.id.btn_drinks_manage), R.id.btn_add_product);
		return follow(AddProductActivity.class);
	}

	/** picks a picture and waits for its upload */
	private void pick(Activity form) throws IOException {
		// Counts entries, the add entry included, so waitFor can see when exactly one upload has
		// joined the grid.
		int count = urls(form).split(";").length;
		Intent pick = addPicture(form, R.id.btn_select_pic);
		File image = writeImage(new File(tmp.getRoot(), "pick.png"));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		waitFor(() -> urls(form).split(";").length == count + 1);
	}

	@Test
	public void picturesUploadJoinTheGridOpenAndDelete() throws IOException {
		AddProductActivity form = addForm();
		pick(form);
		assertEquals("上传成功", toast());
		String url = urls(form).split(";")[0];
		// The key is the path after the URL's host prefix; the backend saved the file under it and
		// recorded the same key and bucket in the upload token.
		String key = url.substring("http://good.cdn.example/".length());
		assertTrue(url.startsWith("http://good.cdn.example/") && new File(tmp.getRoot(), key).length() > 0);
		JsonObject token = backend.table("uploadTokens").get(0);
		assertEquals("good " + key, token.get("bucket").getAsString() + " " + token.get("key").getAsString());

		Intent camera = addPicture(form, R.id.btn_camera_pic);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT file the app chose, so the test writes there and
		// returns no data.
		writeImage(new File(output.getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// Three entries: two pictures and the add entry.
		waitFor(() -> urls(form).split(";").length == 3);
		String taken = urls(form).split(";")[1];
		assertTrue(taken.startsWith("http://good.cdn.example/") && !taken.equals(url));

		click(layout(form, R.id.hlv_images).getChildAt(0).findViewById(R.id.iv_image));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " " + url + " image/*", view.getAction() + " " + view.getData() + " " + view.getType());
		// The icon on a picture cell removes it, leaving the camera picture and the add entry.
		click(layout(form, R.id.hlv_images).getChildAt(0).findViewById(R.id.iv_icon));
		assertEquals(taken + ";add item;", urls(form));
	}

	@Test
	public void aFailedUploadTokenRequestIsReported() throws IOException {
		AddProductActivity form = addForm();
		IpConfig config = sp.getIpConfig();
		// The token request to port 1 fails, as the expected toast shows.
		config.port = "1";
		sp.setIpConfig(config);
		Intent pick = addPicture(form, R.id.btn_select_pic);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(writeImage(new File(tmp.getRoot(), "pick.png")))));
		await();
		assertEquals("上传失败", toast());
		// The failed picture never joins the grid.
		assertEquals("add item;", urls(form));
	}

	@Test
	public void aReusedPictureCellShowsOnlyItsOwnPicture() {
		// Position 0 first shows a remote URL, then the list drops it so the same cell is reused
		// for the add entry.
		java.util.ArrayList<String> list = new java.util.ArrayList<>(
				java.util.List.of("https://127.0.0.1:" + backend.port() + "/none.png", PictureAdapter.ADD_ITEM));
		PictureAdapter adapter = new PictureAdapter(RuntimeEnvironment.getApplication(), list, new Handler(Looper.getMainLooper()));
		ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View cell = adapter.getView(0, null, parent);
		list.remove(0);
		adapter.getView(0, cell, parent);
		await();
		// Await and a further second of looper time let any late load of the dropped URL finish;
		// the reused cell must still show the add drawable.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ImageView image = cell.findViewById(R.id.iv_image);
		assertEquals(R.drawable.ic_add_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void formChecksRunInOrderAndSendNothing() throws IOException {
		AddProductActivity form = addForm();
		// Each case is name|price|sale price|expected toast, in the order the checks run; the last
		// passes every field check and stops at the missing picture.
		String[] cases = { "|||请输入酒水名称", "红星|||请输入原最低消费价", "红星|12 ||原最低消费价不能包含空格",
				"红星|12.345||最多允许两位小数的数字", "红星|0.00||原最低消费价必须大于0", "红星|12.5||请输入天天最低消费价",
				"红星|12.5|9.999|最多允许两位小数的数字", "红星|12.5|0|天天最低消费价必须大于0", "红星|12.5|9.99|最少要上传一张图片" };
		for (String line : cases) {
			String[] c = line.split("\\|", -1);
			type(form, R.id.et_name, c[0]);
			type(form, R.id.et_price, c[1]);
			type(form, R.id.et_sale_price, c[2]);
			click(form, R.id.btn_commit);
			assertEquals(c[3], toast());
		}
		// The five seeded products are unchanged.
		assertEquals(5, backend.table("products").size());
		assertFalse(form.isFinishing());
	}

	@Test
	public void leisureItemNeedsDescriptionFromTheEditorAndEditsBack() throws IOException {
		ProductManageActivity screen = open("13800000004", R.id.btn_service_rate);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_tab).getVisibility());
		assertEquals("项目管理 添加项目 足浴按摩 已上架;", screen.getTitle() + " " + text(screen, R.id.btn_add_product) + " " + rows(screen));
		click(screen, R.id.btn_add_product);
		AddLeisureProductActivity form = follow(AddLeisureProductActivity.class);
		type(form, R.id.et_name, "精油SPA");
		type(form, R.id.et_price, "298");
		type(form, R.id.et_sale_price, "238");
		pick(form);
		click(form, R.id.btn_commit);
		// A leisure item needs a description even when name, prices and picture are set.
		assertEquals("请输入项目描述", toast());
		assertEquals(5, backend.table("products").size());

		click(form, R.id.ll_desc);
		WriteDescActivity editor = follow(WriteDescActivity.class);
		assertEquals("项目描述", editor.getTitle().toString());
		type(editor, R.id.et_desc, "90分钟全身精油");
		click(editor, R.id.btn_commit);
		// Here the real editor runs, and its result is handed back to the form by hand.
		shadowOf(form).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("90分钟全身精油", text(form, R.id.tv_desc));
		click(form, R.id.btn_commit);
		assertEquals("添加项目成功", toast());
		JsonObject added = product("精油SPA");
		assertEquals("40100 90分钟全身精油", added.get("productType") + " " + added.get("proDesc").getAsString());

		// editing shows the item's pictures once and posts them once
		shadowOf(screen).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		await();
		// The new item is row 1, after the seeded one.
		click(rowView(screen, 1, R.id.tv_edit));
		form = follow(AddLeisureProductActivity.class);
		assertEquals("编辑项目 90分钟全身精油", form.getTitle() + " " + text(form, R.id.tv_desc));
		// The single picture appears once, followed by the add entry.
		assertEquals(urls(form).split(";")[0] + ";add item;", urls(form));
		assertTrue(added.get("imgs").toString().contains(urls(form).split(";")[0]));
		type(form, R.id.et_sale_price, "228");
		click(form, R.id.btn_commit);
		assertEquals("更新项目成功", toast());
		// The update changed the price and still stores one picture.
		assertEquals("228 1", added.get("ttPrice") + " " + added.getAsJsonArray("imgs").size());
	}
}
