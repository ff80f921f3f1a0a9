/*
 * Exercises the room management screens of KTV, club, bar and hotel merchants and their add and
 * edit room type forms, against the backend tables roomTypes and rooms. Screen state is read back
 * as compact strings, so that one assertEquals checks a whole layout. cells() flattens a tab strip
 * or room grid into names with delete and selection marks, and details() flattens the price rows
 * and the description. Forms are followed from the rooms screen, and back() hands their result
 * back and awaits the reload. Refused inputs go through refused(), which also asserts nothing was
 * sent. refusals() edits a backend record and restarts the screen to test each 上架 precondition one
 * at a time.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selsara.merchant.ui.base.WriteDescActivity;
import com.selsara.merchant.ui.manage.AddHotelRoomTypeActivity;
import com.selsara.merchant.ui.manage.AddKTVRoomTypeActivity;
import com.selsara.merchant.ui.manage.AddRoomTypeActivity;
import com.selsara.merchant.ui.manage.BarRoomManageActivity;
import com.selsara.merchant.ui.manage.RoomManageActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


/** Room types and their rooms, and the room type forms of each industry */
public class RoomTest extends AppTestCase {

	/** the texts of an adapter view's cells (tabs, rooms, add cell), "x" marking a shown delete mark, "*" the selected tab */
	private static String cells(Activity a, int id) {
		// Reads the laid-out child views rather than the adapter, so the add cell is listed after
		// the rooms.
		ViewGroup g = a.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Each cell is either a TextView itself or holds its name in tv_name, falling back to
			// tv_group. One of these must exist, or getText() fails.
			TextView t = c instanceof TextView ? (TextView) c : c.findViewById(R.id.tv_name);
			t = t != null ? t : (TextView) c.findViewById(R.id.tv_group);
			View mark = c.findViewById(R.id.iv_icon);
			// For example, the selected tab 大包 gives "大包* ", and room A01 in delete mode gives
			// "A01x ".
			sb.append(t.getText()).append(mark != null && mark.getVisibility() == View.VISIBLE ? "x" : "")
					.append(c.isSelected() ? "* " : " ");
		}
		return sb.toString();
	}

	/** the visible price rows (title, and value on the rooms screen), then the description title and text */
	private static String details(Activity a) {
		// Each row is a container, a title and a value. A row counts only while its container is
		// visible, and its value is added only where that view exists. So a form with no value
		// views yields titles only, e.g. "原价 天天价 房间类型描述 " with an empty description.
		int[][] rows = { { R.id.ll_price, R.id.tv_price_title, R.id.tv_price },
				{ R.id.ll_sale_price, R.id.tv_sale_price_title, R.id.tv_sale_price },
				{ R.id.ll_start_price, R.id.tv_start_price_title, R.id.tv_start_price } };
		StringBuilder sb = new StringBuilder();
		for (int[] r : rows) {
			if (a.findViewById(r[0]).getVisibility() == View.VISIBLE) {
				sb.append(text(a, r[1])).append(a.findViewById(r[2]) != null ? " " + text(a, r[2]) : "").append(' ');
			}
		}
		return sb.append(text(a, R.id.tv_desc_title)).append(' ').append(text(a, R.id.tv_desc)).toString();
	}

	private JsonObject roomType(long id) {
		// get() throws NoSuchElementException when no record has the id.
		return backend.table("roomTypes").stream().filter(r -> r.get("roomTypeId").getAsLong() == id).findFirst().get();
	}

	/** the names of one merchant's records in a backend table */
	private String names(String table, long merchant) {
		List<String> out = new ArrayList<>();
		// Names are kept in table order and printed as a list, e.g. "[A02, A03]".
		backend.table(table).stream().filter(r -> r.get("merchantId").getAsLong() == merchant)
				.forEach(r -> out.add(r.get("name").getAsString()));
		return out.toString();
	}

	private static int count(Activity a, int id) {
		// Counts adapter items rather than child views.
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	private <T extends RoomManageActivity> T openRooms(String mobile, Class<T> cls) {
		// The caller's class states which rooms screen is expected; the bar merchant gets
		// BarRoomManageActivity.
		click(loginAs(mobile, MainActivity.class), R.id.btn_room_manage);
		return follow(cls);
	}

	/** writes the description through the form's WriteDescActivity */
	private static void writeDesc(Activity form, String desc) {
		click(form, R.id.ll_desc);
		WriteDescActivity write = follow(WriteDescActivity.class);
		type(write, R.id.et_desc, desc);
		click(write, R.id.btn_commit);
		// The write screen's result code and data are delivered to the form, against the write
		// screen's own intent.
		shadowOf(form).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
	}

	/** hands the finished form's result back to the rooms screen */
	private static void back(Activity rooms, Activity form) {
		assertTrue(form.isFinishing());
		// The form's result is delivered with no data. await() then lets the rooms screen finish
		// reloading before the caller asserts.
		shadowOf(rooms).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
		await();
	}

	/** a click that sends nothing and shows the message */
	private static void refused(View button, String message) {
		button.performClick();
		assertEquals(0, pending());
		assertEquals(message, toast());
	}

	@Test
	public void ktvAddsAndDropsRoomsAndPutsTypesDownAndUp() {
		RoomManageActivity rooms = openRooms("13800000001", RoomManageActivity.class);
		assertEquals("大包* 小包 ", cells(rooms, R.id.hlv_sliding_tab));
		assertEquals("房间类型描述 可容纳15人，含独立卫生间", details(rooms));
		assertEquals("A01 A02 添加房间 ", cells(rooms, R.id.gv_room_list));

		AdapterView<?> grid = rooms.findViewById(R.id.gv_room_list);
		// Child 2 is the add cell after A01 and A02, and its dialog takes the room number.
		click(grid.getChildAt(2));
		((TextView) dialog().findViewById(R.id.et_input_text)).setText("A03");
		clickDialog(R.id.btnOK);
		assertEquals("添加房间成功", toast());
		assertEquals("A01 A02 A03 添加房间 ", cells(rooms, R.id.gv_room_list));

		// Delete mode marks every room but not the add cell. Clicking a room drops it from the
		// grid with no request, and the batch is only sent on save.
		click(rooms, R.id.btn_delete_room);
		assertEquals("A01x A02x A03x 添加房间 ", cells(rooms, R.id.gv_room_list));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(0, pending());
		await();
		assertEquals("A02x A03x 添加房间 ", cells(rooms, R.id.gv_room_list));
		click(rooms, R.id.btn_save_room);
		assertEquals("批量删除成功", toast());
		assertEquals("A02 A03 添加房间 ", cells(rooms, R.id.gv_room_list));
		// 1001 is this KTV merchant's id in the backend.
		assertEquals("[A02, A03]", names("rooms", 1001));
		// a later save sends neither the deleted room nor one shown again by a reload
		click(rooms, R.id.btn_delete_room);
		// Saving with nothing dropped sends no request.
		rooms.findViewById(R.id.btn_save_room).performClick();
		assertEquals(0, pending());
		click(rooms, R.id.btn_delete_room);
		// A02 is dropped on the device. The tab round trip then reloads it with its mark still
		// shown, and the backend keeps both rooms after the save.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AdapterView<?> tabs = rooms.findViewById(R.id.hlv_sliding_tab);
		tabs.performItemClick(null, 1, 1);
		await();
		tabs.performItemClick(null, 0, 0);
		await();
		assertEquals("A02x A03x 添加房间 ", cells(rooms, R.id.gv_room_list));
		click(rooms, R.id.btn_save_room);
		assertEquals("[A02, A03]", names("rooms", 1001));

		// Putting a type down asks for confirmation, but putting it up does not. The button text
		// swaps with the stored status.
		click(rooms, R.id.btn_sold_out);
		clickDialog(R.id.btnOK);
		assertEquals("下架成功 上架 UNABLE", toast() + " " + text(rooms, R.id.btn_sold_out) + " "
				+ roomType(4001).get("status").getAsString());
		click(rooms, R.id.btn_sold_out);
		assertEquals("上架成功 下架 ENABLE", toast() + " " + text(rooms, R.id.btn_sold_out) + " "
				+ roomType(4001).get("status").getAsString());
	}

	/** 上架 is refused for each (field, bad value, toast) in turn, then for the missing rooms */
	private void refusals(RoomManageActivity rooms, long typeId, String noRooms, Object... cases) {
		// cases is a flat list of (field, bad value, toast) triples. The loop runs one step past
		// the last triple to check the no-rooms refusal with every field good. For the club: i=0
		// zeroes ttAmt, i=3 zeroes startAmt, i=6 empties useDesc, and i=9 expects the no-rooms
		// toast.
		JsonObject type = roomType(typeId);
		// The type is set to UNABLE so that btn_sold_out offers 上架 and the checks run.
		type.addProperty("status", "UNABLE");
		for (int i = 0; i <= cases.length; i += 3) {
			// A field missing from the record gives null. That triple then expects the no-rooms
			// toast instead.
			JsonElement good = i < cases.length ? type.get((String) cases[i]) : null;
			if (good != null) {
				type.add((String) cases[i], new Gson().toJsonTree(cases[i + 1]));
			}
			// Restarting with a copy of the intent makes the screen load the edited record.
			rooms = start(rooms.getClass(), new Intent(rooms.getIntent()));
			refused(rooms.findViewById(R.id.btn_sold_out), good != null ? (String) cases[i + 2] : noRooms);
			if (good != null) {
				// The good value is put back so that only one field is bad at a time.
				type.add((String) cases[i], good);
			}
		}
	}

	@Test
	public void eachIndustryShowsItsTypesAndRefusesIncompleteOnes() {
		RoomManageActivity ktv = openRooms("13800000001", RoomManageActivity.class);
		AdapterView<?> tabs = ktv.findViewById(R.id.hlv_sliding_tab);
		// The second KTV type, 小包, has no description and no rooms.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		await();
		assertEquals("房间类型描述 暂无描述", details(ktv));
		assertEquals("添加房间 ", cells(ktv, R.id.gv_room_list));
		refused(ktv.findViewById(R.id.btn_sold_out), "必须填写房间类型描述才可以上架");

		RoomManageActivity club = openRooms("13800000002", RoomManageActivity.class);
		assertEquals("最低消费 ¥1088.00 开台一套价 ¥988.00 开台描述 可容纳20人", details(club));
		// The club screen hides adding room types, while the hotel screen shows it.
		assertEquals(View.GONE, club.findViewById(R.id.btn_add_room_type).getVisibility());
		refusals(club, 4004, "必须添加房间才可以上架", "ttAmt", 0, "最低消费必须大于0才可以上架", "startAmt", 0,
				"开台一套价必须大于0才可以上架", "useDesc", "", "必须填写开台描述才可以上架");

		BarRoomManageActivity bar = openRooms("13800000003", BarRoomManageActivity.class);
		assertEquals("座台管理 座台管理", bar.getTitle() + " " + text(bar, R.id.tv_room_title));
		assertEquals("最低消费 ¥400.00 开台一套价 ¥300.00 开台描述 靠近舞台", details(bar));
		assertEquals("添加座台 ", cells(bar, R.id.gv_room_list));
		click(((ViewGroup) bar.findViewById(R.id.gv_room_list)).getChildAt(0)); // the add cell
		assertEquals("请输入座台台号", ((TextView) dialog().findViewById(R.id.et_input_text)).getHint().toString());
		// An empty seat number is refused with the same text as the hint.
		refused(dialog().findViewById(R.id.btnOK), "请输入座台台号");
		refusals(bar, 4005, "必须添加座台才可以上架");

		RoomManageActivity hotel = openRooms("13800000006", RoomManageActivity.class);
		assertEquals("原价 ¥688.00 天天价 ¥528.00 房间类型描述 海景，含双早", details(hotel));
		assertEquals(View.VISIBLE, hotel.findViewById(R.id.btn_add_room_type).getVisibility());
		refusals(hotel, 4003, "必须添加房间才可以上架", "amt", 0, "原价必须大于0才可以上架", "ttAmt", 0, "天天价必须大于0才可以上架",
				"useDesc", "", "必须填写房间类型描述才可以上架");
	}

	@Test
	public void ktvEditKeepsTheNameAndSavesAPicture() throws IOException {
		RoomManageActivity rooms = openRooms("13800000001", RoomManageActivity.class);
		click(rooms, R.id.btn_edit);
		AddKTVRoomTypeActivity form = follow(AddKTVRoomTypeActivity.class);
		assertEquals("编辑房间类型 大包 false", form.getTitle() + " " + text(form, R.id.et_name) + " "
				+ form.findViewById(R.id.et_name).isEnabled());
		assertEquals("房间类型描述 可容纳15人，含独立卫生间", details(form));
		// At least one picture is required, even when editing.
		refused(form.findViewById(R.id.btn_commit), "最少要上传一张图片");
		pickPicture(form);
		click(form, R.id.btn_commit);
		assertEquals("更新房间类型成功", toast());
		back(rooms, form);
		// The edited type stays selected after the reload.
		assertEquals("大包* 小包 ", cells(rooms, R.id.hlv_sliding_tab));
		assertEquals(1, count(rooms, R.id.hlv_images));
	}

	@Test
	public void clubWithoutTypesIsSentToTheFormWhichChecksAndAdds() throws IOException {
		// Once merchant 1002 has no types, the rooms screen hides its info panel and opens the add
		// form itself.
		backend.table("roomTypes").removeIf(r -> r.get("merchantId").getAsLong() == 1002);
		RoomManageActivity rooms = openRooms("13800000002", RoomManageActivity.class);
		assertEquals(View.INVISIBLE, rooms.findViewById(R.id.sv_room_type_info).getVisibility());
		AddRoomTypeActivity form = follow(AddRoomTypeActivity.class);
		assertEquals("最低消费 开台一套价 开台描述 ", details(form));

		View commit = form.findViewById(R.id.btn_commit);
		// The refusals follow the form's order of checks: name, sale price (present, at most two
		// decimals, above zero), picture, start price, description. For example, 12.345 has three
		// decimals and is refused.
		refused(commit, "请输入房间类型名称");
		type(form, R.id.et_name, "VIP包厢");
		refused(commit, "请输入天天最低消费价");
		type(form, R.id.et_sale_price, "12.345");
		refused(commit, "最多允许两位小数的数字");
		type(form, R.id.et_sale_price, "0");
		refused(commit, "天天最低消费价必须大于0");
		type(form, R.id.et_sale_price, "1288");
		refused(commit, "最少要上传一张图片");
		pickPicture(form);
		refused(commit, "请输入开台一套价");
		type(form, R.id.et_start_price, "988");
		refused(commit, "请输入开台描述");
		writeDesc(form, "可容纳30人");
		click(commit);
		assertEquals("添加房间类型成功", toast());
		back(rooms, form);
		assertEquals("VIP包厢* ", cells(rooms, R.id.hlv_sliding_tab));
		assertEquals("最低消费 ¥1288.00 开台一套价 ¥988.00 开台描述 可容纳30人", details(rooms));
		// A new type starts off sale, so the button offers 上架.
		assertEquals("上架", text(rooms, R.id.btn_sold_out));

		click(rooms, R.id.btn_edit);
		form = follow(AddRoomTypeActivity.class);
		assertFalse(form.findViewById(R.id.et_name).isEnabled());
		// Stored prices come back as plain numbers without decimals.
		assertEquals("1288 988 2", text(form, R.id.et_sale_price) + " " + text(form, R.id.et_start_price) + " "
				+ count(form, R.id.hlv_images));
		type(form, R.id.et_start_price, "1088");
		click(form, R.id.btn_commit);
		assertEquals("更新房间类型成功", toast());
		back(rooms, form);
		assertEquals("最低消费 ¥1288.00 开台一套价 ¥1088.00 开台描述 可容纳30人", details(rooms));
	}

	@Test
	public void hotelAddsEditsAndDeletesRoomTypes() throws IOException {
		RoomManageActivity rooms = openRooms("13800000006", RoomManageActivity.class);
		click(rooms, R.id.btn_add_room_type);
		AddHotelRoomTypeActivity form = follow(AddHotelRoomTypeActivity.class);
		assertEquals("原价 天天价 房间类型描述 ", details(form));
		type(form, R.id.et_name, "标准间");
		// The hotel form asks for the original price first.
		refused(form.findViewById(R.id.btn_commit), "请输入原最低消费价");
		type(form, R.id.et_price, "399");
		type(form, R.id.et_sale_price, "299");
		pickPicture(form);
		refused(form.findViewById(R.id.btn_commit), "请输入房间类型描述");
		writeDesc(form, "城景");
		click(form, R.id.btn_commit);
		assertEquals("添加房间类型成功", toast());
		back(rooms, form);
		assertEquals("豪华大床房* 标准间 ", cells(rooms, R.id.hlv_sliding_tab));

		click(rooms, R.id.btn_edit);
		form = follow(AddHotelRoomTypeActivity.class);
		assertEquals("豪华大床房 688 528 true", text(form, R.id.et_name) + " " + text(form, R.id.et_price) + " "
				+ text(form, R.id.et_sale_price) + " " + form.findViewById(R.id.et_name).isEnabled());
		// The hotel form allows renaming. 699.5 is shown as ¥699.50.
		type(form, R.id.et_name, "豪华海景房");
		type(form, R.id.et_price, "699.5");
		pickPicture(form);
		pickPicture(form);
		click(form, R.id.btn_commit);
		assertEquals("更新房间类型成功", toast());
		back(rooms, form);
		assertEquals("豪华海景房* 标准间 ", cells(rooms, R.id.hlv_sliding_tab));
		assertEquals("原价 ¥699.50 天天价 ¥528.00 房间类型描述 海景，含双早", details(rooms));
		// After two pictures are picked, the rooms screen shows two images.
		assertEquals(2, count(rooms, R.id.hlv_images));

		AdapterView<?> tabs = rooms.findViewById(R.id.hlv_sliding_tab);
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		await();
		click(rooms, R.id.btn_edit);
		form = follow(AddHotelRoomTypeActivity.class);
		// btn_action deletes the type being edited, after a confirmation that names it.
		click(form, R.id.btn_action);
		assertEquals("确定将房间类型“标准间”删除？", ((TextView) dialog().findViewById(R.id.tvMsg)).getText().toString());
		clickDialog(R.id.btnOK);
		assertEquals("删除房间类型“标准间”成功", toast());
		// Only the renamed type remains for merchant 1006.
		assertEquals("[豪华海景房]", names("roomTypes", 1006));
		back(rooms, form);
		assertEquals("豪华海景房* ", cells(rooms, R.id.hlv_sliding_tab));
	}
}
