/*
 * Tests two package screens: one lists packages per room type under a tab row, the other lists
 * them per food package size. Each is reached through login and the main screen's package buttons,
 * then driven through its add and edit forms. Forms are started by hand from the intent their
 * button queued, and back() passes their results to the list screen in place of the system's
 * delivery. Screen text is read by walking visible views, stored data is checked in the backend's
 * packages and ptypes tables, and refused() shows a form check stopped a commit by finding the
 * request queue empty.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsara.merchant.ui.manage.AddFoodPackageActivity;
import com.selsara.merchant.ui.manage.AddPackageActivity;
import com.selsara.merchant.ui.manage.FoodManageActivity;
import com.selsara.merchant.ui.manage.PackageManageActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;


/** KTV packages per room type, and food packages per package size */
public class PackageTest extends AppTestCase {

	/**
	 * Kept from open so the food package test can return to the main screen and reopen a fresh
	 * list.
	 */
	private MainActivity main;
	/** the intent the last form was opened by */
	private Intent started;

	private <T extends Activity> T open(String mobile, int button, Class<T> screen) {
		main = loginAs(mobile, MainActivity.class);
		click(main, button);
		return follow(screen);
	}

	/** the visible texts under v, space separated */
	private static String texts(View v) {
		// Hidden views give nothing, a TextView (EditText included) gives its text and a space
		// even when empty, and other groups are walked in child order.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	/** the rows of a list or tab row as the user sees them, ';' after each */
	private static String rows(Activity a, int id) {
		// Only rows that have child views are read, and a row holding tv_footer is left out.
		AdapterView<?> list = a.findViewById(id);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_footer) == null) {
				out.append(texts(list.getChildAt(i)).trim()).append(';');
			}
		}
		return out.toString();
	}

	private static void clickRow(Activity a, int position, int id) {
		click(((ListView) a.findViewById(R.id.list_view)).getChildAt(position).findViewById(id));
	}

	/**
	 * Answers null when no row has the name, which the delete checks rely on.
	 */
	private JsonObject pkg(String name) {
		for (JsonObject r : backend.table("packages")) {
			if (r.get("name").getAsString().equals(name)) {
				return r;
			}
		}
		return null;
	}

	/** opens the add or edit screen the click starts, and returns it with the intent it came by */
	private <T extends Activity> T openForm(View button, Class<T> cls) {
		click(button);
		// Kept for back(), which must hand the result over against the same intent.
		started = nextStarted();
		return start(cls, started);
	}

	/** hands the closed form's result back to the screen that started it */
	private void back(Activity to, Activity form) {
		assertTrue(form.isFinishing());
		// The form's own result code and intent are delivered as the system would deliver them on
		// return, then await lets the list reload.
		shadowOf(to).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		await();
	}

	private static void describe(Activity form, String desc) {
		click(form, R.id.ll_desc);
		// Answers the description editor's request directly with a desc extra instead of running
		// the editor.
		shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("desc", desc));
	}

	/** fills content row i (child i of ll_package_content, child 0 is the header) */
	private static void content(Activity form, int i, String name, String count) {
		// Children 0 and 1 of a row are its name and count fields; child 2 is its remove control.
		ViewGroup row = (ViewGroup) ((ViewGroup) form.findViewById(R.id.ll_package_content)).getChildAt(i);
		((EditText) row.getChildAt(0)).setText(name);
		((EditText) row.getChildAt(1)).setText(count);
	}

	private static void removeRow(Activity form, int i) {
		ViewGroup rows = form.findViewById(R.id.ll_package_content);
		click(((ViewGroup) rows.getChildAt(i)).getChildAt(2));
	}

	/** commits a form that its checks stop, answering their toast */
	private static String refused(Activity form) {
		// performClick does not wait, so pending() just after shows whether anything was queued.
		form.findViewById(R.id.btn_commit).performClick();
		assertEquals(0, pending());
		return toast();
	}

	@Test
	public void ktvPackagesPerRoomTypeGoDownAndUp() {
		PackageManageActivity pm = open("13800000001", R.id.btn_package_1, PackageManageActivity.class);
		assertEquals("套餐管理", pm.getTitle());
		assertEquals("大包;小包;", rows(pm, R.id.hlv_sliding_tab));
		assertTrue(((ViewGroup) pm.findViewById(R.id.hlv_sliding_tab)).getChildAt(0).isSelected());
		assertEquals("欢唱套餐 已上架 原价:¥398.00 天天价:¥298.00 编辑 下架;", rows(pm, R.id.list_view));

		// Taking a package down queues nothing until the confirm dialog's OK, while putting it
		// back up at the next click goes at once.
		clickRow(pm, 0, R.id.tv_sold_out);
		assertEquals(0, pending());
		clickDialog(R.id.btnOK);
		assertEquals("下架成功", toast());
		assertEquals("DOWN", pkg("欢唱套餐").get("status").getAsString());
		assertEquals("欢唱套餐 已下架 原价:¥398.00 天天价:¥298.00 编辑 上架;", rows(pm, R.id.list_view));
		clickRow(pm, 0, R.id.tv_sold_out);
		assertEquals("上架成功", toast());
		assertEquals("UP", pkg("欢唱套餐").get("status").getAsString());

		AdapterView<?> tabs = pm.findViewById(R.id.hlv_sliding_tab);
		// The second room type has no packages, so the list is empty and the no-data view shows.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		await();
		assertEquals("", rows(pm, R.id.list_view));
		assertEquals(View.VISIBLE, pm.findViewById(R.id.ll_no_data).getVisibility());
	}

	@Test
	public void ktvPackageAddedWithPictureThenToppedUpdatedAndDeleted() throws IOException {
		PackageManageActivity pm = open("13800000001", R.id.btn_package_1, PackageManageActivity.class);
		AddPackageActivity add = openForm(pm.findViewById(R.id.btn_add_product), AddPackageActivity.class);
		assertEquals("添加套餐", add.getTitle());
		type(add, R.id.et_name, "畅饮套餐");
		type(add, R.id.et_price, "500");
		type(add, R.id.et_sale_price, "388.5");
		String url = pickPicture(add);
		// The key is the part of the upload URL after its last slash, and the stored file is
		// looked up under the upload.dir the backend writes to, or its default.
		String key = url.substring(url.lastIndexOf('/') + 1);
		assertTrue(new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/uploads"), key)
				.length() > 0);
		describe(add, "畅饮三小时");
		content(add, 1, "啤酒", "6");
		// Adds a second empty content row, which becomes child 2.
		click(add, R.id.btn_add_package);
		content(add, 2, "果盘", "1");
		click(add, R.id.btn_commit);
		assertEquals("添加套餐成功", toast());
		JsonObject added = pkg("畅饮套餐");
		// The package is filed under the room type of the selected first tab.
		assertEquals(4001, added.get("roomTypeId").getAsLong());
		assertEquals("畅饮三小时", added.get("remark").getAsString());
		assertEquals(388.5, added.get("totalTtAmt").getAsDouble(), 0);
		assertEquals("[\"啤酒\",6,\"果盘\",1]", items(added));
		assertEquals(url, added.getAsJsonArray("imgs").get(0).getAsJsonObject().get("url").getAsString());
		back(pm, add);
		// A new package is listed after the existing one and starts taken down.
		assertEquals("欢唱套餐 已上架 原价:¥398.00 天天价:¥298.00 编辑 下架;"
				+ "畅饮套餐 已下架 原价:¥500.00 天天价:¥388.50 编辑 上架;", rows(pm, R.id.list_view));

		// Sort mode shows each row's top control; tapping it on row 1 moves that package first.
		click(pm, R.id.btn_action);
		assertEquals("完成", text(pm, R.id.btn_action));
		clickRow(pm, 1, R.id.tv_sort);
		assertEquals("置顶成功", toast());
		assertTrue(rows(pm, R.id.list_view).startsWith("畅饮套餐 已下架 原价:¥500.00 天天价:¥388.50 置顶 编辑 上架;欢唱套餐"));

		AddPackageActivity edit = openForm(((ListView) pm.findViewById(R.id.list_view)).getChildAt(0)
				.findViewById(R.id.tv_edit), AddPackageActivity.class);
		assertEquals("编辑套餐", edit.getTitle());
		// The edit form shows the header, the two stored rows and one empty row; since texts adds
		// a space after every field, the empty row's two fields add two spaces after the one
		// following the last count, so the string ends in three spaces, and content fills that
		// empty row as child 3.
		assertEquals("套餐内容（名称、数量） 啤酒 6 果盘 1   ", texts(edit.findViewById(R.id.ll_package_content)));
		type(edit, R.id.et_name, "畅饮欢唱套餐");
		content(edit, 3, "爆米花", "2");
		click(edit, R.id.btn_commit);
		assertEquals("更新套餐成功", toast());
		JsonObject updated = pkg("畅饮欢唱套餐");
		// The same pkgId shows the edit updated the stored package rather than adding one, and its
		// picture stays.
		assertEquals(added.get("pkgId"), updated.get("pkgId"));
		assertEquals("[\"啤酒\",6,\"果盘\",1,\"爆米花\",2]", items(updated));
		assertEquals(url, updated.getAsJsonArray("imgs").get(0).getAsJsonObject().get("url").getAsString());
		back(pm, edit);

		AddPackageActivity delete = openForm(((ListView) pm.findViewById(R.id.list_view)).getChildAt(0)
				.findViewById(R.id.tv_edit), AddPackageActivity.class);
		assertEquals("删除", text(delete, R.id.btn_action));
		// Delete waits for the confirm dialog before sending anything.
		click(delete, R.id.btn_action);
		assertEquals(0, pending());
		clickDialog(R.id.btnOK);
		assertEquals("删除套餐“畅饮欢唱套餐”成功", toast());
		assertNull(pkg("畅饮欢唱套餐"));
		back(pm, delete);
		// Sort mode is still on, so the remaining row shows its top control.
		assertEquals("欢唱套餐 已上架 原价:¥398.00 天天价:¥298.00 置顶 编辑 下架;", rows(pm, R.id.list_view));
	}

	private static String items(JsonObject pkg) {
		StringBuilder out = new StringBuilder("[");
		// Each item adds its JSON name and totalCnt as written, so names keep their quotes, with a
		// comma before every item after the first, as a length past the opening bracket tells.
		pkg.getAsJsonArray("items").forEach(e -> out.append(out.length() > 1 ? "," : "")
				.append(e.getAsJsonObject().get("name")).append(',').append(e.getAsJsonObject().get("totalCnt")));
		return out.append(']').toString();
	}

	@Test
	public void packageChecksStopBeforeSending() throws IOException {
		PackageManageActivity pm = open("13800000001", R.id.btn_package_1, PackageManageActivity.class);
		AddPackageActivity add = openForm(pm.findViewById(R.id.btn_add_product), AddPackageActivity.class);
		type(add, R.id.et_name, "畅饮套餐");
		// With only a name filled in, the price check is the first to fail.
		assertEquals("请输入原最低消费价", refused(add));
		type(add, R.id.et_price, "500");
		type(add, R.id.et_sale_price, "388");
		assertEquals("最少要上传一张图片", refused(add));
		pickPicture(add);
		assertEquals("请输入套餐描述", refused(add));
		describe(add, "畅饮三小时");
		assertEquals("请至少添加一个套餐内容", refused(add));
		// A row with a name but no count is refused as incomplete; removing it leaves only the
		// header, so the at-least-one check fails again.
		content(add, 1, "啤酒", "");
		assertEquals("请将套餐内容填写完整", refused(add));
		removeRow(add, 1);
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_package_content)).getChildCount());
		assertEquals("请至少添加一个套餐内容", refused(add));
		assertFalse(add.isFinishing());
		assertNull(pkg("畅饮套餐"));
	}

	@Test
	public void foodPackagesPerSizeWithPerPersonTypes() throws IOException {
		FoodManageActivity fm = open("13800000005", R.id.btn_package_2, FoodManageActivity.class);
		assertEquals("2人套餐管理", fm.getTitle());
		assertEquals("双人套餐 已上架 套餐价:¥168.00 编辑 下架;", rows(fm, R.id.list_view));
		clickRow(fm, 0, R.id.tv_sold_out);
		clickDialog(R.id.btnOK);
		assertEquals("下架成功", toast());
		assertEquals("双人套餐 已下架 套餐价:¥168.00 编辑 上架;", rows(fm, R.id.list_view));

		// The per-person type is added through an input dialog whose field takes decimal numbers.
		click(fm, R.id.btn_add_product_type);
		EditText input = dialog().findViewById(R.id.et_input_text);
		assertEquals("请输入2人套餐人均消费", input.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, input.getInputType());
		input.setText("150");
		clickDialog(R.id.btnOK);
		assertEquals("添加2人套餐人均消费150元成功", toast());
		// The new type is the last row of ptypes, stored under parent 50602 with the amount as its
		// name.
		JsonObject type = backend.table("ptypes").get(backend.table("ptypes").size() - 1);
		assertEquals("150 50602 人均消费150元", type.get("name").getAsString() + " " + type.get("parentId") + " "
				+ type.get("useDesc").getAsString());

		AddFoodPackageActivity add = openForm(fm.findViewById(R.id.btn_add_product), AddFoodPackageActivity.class);
		type(add, R.id.et_name, "四季套餐");
		assertEquals("最少要上传一张图片", refused(add));
		pickPicture(add);
		describe(add, "两荤一素");
		content(add, 1, "烧鹅", "1");
		type(add, R.id.et_sale_price, "298");
		click(add, R.id.btn_commit);
		assertEquals("添加套餐成功", toast());
		// The package goes under the newly added type.
		assertEquals(type.get("productTypeId"), pkg("四季套餐").get("productTypeId"));
		back(fm, add);
		// After the reload only the new package is listed.
		assertEquals("四季套餐 已下架 套餐价:¥298.00 编辑 上架;", rows(fm, R.id.list_view));
		clickRow(fm, 0, R.id.tv_sold_out);
		assertEquals("上架成功", toast());

		AddFoodPackageActivity edit = openForm(((ListView) fm.findViewById(R.id.list_view)).getChildAt(0)
				.findViewById(R.id.tv_edit), AddFoodPackageActivity.class);
		type(edit, R.id.et_sale_price, "268");
		click(edit, R.id.btn_commit);
		assertEquals("更新套餐成功", toast());
		back(fm, edit);
		assertEquals("四季套餐 已上架 套餐价:¥268.00 编辑 下架;", rows(fm, R.id.list_view));

		// Reopening from the main screen gives a fresh list holding both packages in their stored
		// order.
		click(main, R.id.btn_package_2);
		fm = follow(FoodManageActivity.class);
		click(fm, R.id.btn_action);
		clickRow(fm, 1, R.id.tv_sort);
		assertEquals("置顶成功", toast());
		// Topping row 1 moved the new package above the older one, and in sort mode both rows show
		// their top control.
		assertEquals("四季套餐 已上架 套餐价:¥268.00 置顶 编辑 下架;双人套餐 已下架 套餐价:¥168.00 置顶 编辑 上架;",
				rows(fm, R.id.list_view));
	}
}
