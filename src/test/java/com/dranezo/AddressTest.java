/*
 * Drives the address screens under Robolectric against MallApiServer, whose state AppTest reloads
 * before each test: the address list (MyUsercenterAddress), the add and edit screen
 * (MyUserCenterAddressAdd) and the region picker (SelectCity). Most tests start from openList,
 * which logs in, builds the list and waits for its loading panel to hide. Each step then clicks
 * through the real views and reads the result back from them. rows flattens the ListView into
 * strings, and drag feeds touch events to the picker's wheels. A change that goes through the API
 * is checked by waiting first for its toast and then for the list to finish reloading.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranezo.unit.ApiGoods;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ScrollerNumberPicker;
import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTest {

	/** Logs in and opens the address list as the user center does; waits until it has loaded. */
	private MyUsercenterAddress openList() throws Exception {
		// The login is stored in the app before the list activity is built and set up.
		login();
		MyUsercenterAddress list = Robolectric.buildActivity(MyUsercenterAddress.class).setup().get();
		waitLoaded(list);
		return list;
	}

	/**
	 * Loading counts as done once ll_IsLoad is no longer shown. waitFor idles the main looper
	 * between polls and fails after 10 s.
	 */
	private static void waitLoaded(Activity list) {
		waitFor(() -> !list.findViewById(R.id.ll_IsLoad).isShown());
	}

	/** Waits for the toast, then for the list to reload. */
	private static void waitToastAndReload(Activity list, String toast) {
		// Only the latest toast's text is compared, so a toast with the same text from an earlier
		// step satisfies this at once. The delete test calls ShadowToast.reset before a repeated
		// delete for that reason.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		waitLoaded(list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * i indexes the ListView's current child views. These match adapter positions only while the
	 * list is scrolled to its top, which holds for the two or three rows used here.
	 */
	private static View row(Activity list, int i) {
		return ((ListView) list.findViewById(R.id.lv_myaddress)).getChildAt(i);
	}

	/** The row's radio button: the adapter gives it the row's position as its id. */
	private static View radio(Activity list, int i) {
		return row(list, i).findViewById(i);
	}

	/** The rows as shown: name, mobile, address ("|" for its line break), and 默认 on the default. */
	private static List<String> rows(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_myaddress);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// isShown needs the view and each of its ancestors to be visible, so " 默认" is appended
			// only when the default label really shows on that row.
			rows.add(text(row, R.id.tv_address_name) + " " + text(row, R.id.tv_address_tel) + " "
					+ text(row, R.id.tv_address_address).replace("\n", "|")
					+ (row.findViewById(R.id.tv_address_default).isShown() ? " 默认" : ""));
		}
		return rows;
	}

	/**
	 * The add screen uses ll_top_sure as its save button, while the list uses the same id to open
	 * the add screen.
	 */
	private static void save(Activity add) {
		add.findViewById(R.id.ll_top_sure).performClick();
	}

	private static CharSequence error(Activity a, int id) {
		// Returns the error that validation set on the field, or null when none is set.
		return ((EditText) a.findViewById(id)).getError();
	}

	private static ScrollerNumberPicker wheel(Activity selectCity, int id) {
		return (ScrollerNumberPicker) selectCity.findViewById(id);
	}

	/** Touches the wheel `rowsFromMiddle` rows below its middle and drags it up by `rows` rows (0: a tap); lets it settle. */
	private static void drag(ScrollerNumberPicker w, int rowsFromMiddle, int rows) {
		// A row is taken as one fifth of the wheel's height. For example, with a height of 250,
		// unit is 50 and the middle is at y 125. rowsFromMiddle 2 touches at 225, and rows 18
		// moves the finger up to 125 - 900 = -775.
		float unit = w.getHeight() / 5f, y = w.getHeight() / 2f + rowsFromMiddle * unit;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// With rows 0 no MOVE is sent, so DOWN and UP fall at the same point and act as a tap on
		// that row.
		if (rows != 0) {
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - rows * unit, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - rows * unit, 0));
		// Advances the paused main looper by a second, so work the wheel posted after the touch
		// runs before its selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String picked(Activity selectCity) {
		return wheel(selectCity, R.id.province).getSelectedText() + "/" + wheel(selectCity, R.id.city).getSelectedText()
				+ "/" + wheel(selectCity, R.id.couny).getSelectedText();
	}

	@Test
	public void listShowsTheDefaultFirstAndRetriesAfterANetworkError() throws Exception {
		// Only the first getReceInfor call fails, so the list opens on ll_networkerror with the
		// ListView hidden.
		MallApiServer.failNext("getReceInfor");
		MyUsercenterAddress list = openList();
		assertTrue(list.findViewById(R.id.ll_networkerror).isShown());
		assertFalse(list.findViewById(R.id.lv_myaddress).isShown());

		// The error panel itself is the retry control; the reload after the click succeeds.
		list.findViewById(R.id.ll_networkerror).performClick();
		waitLoaded(list);
		assertEquals("收货地址", text(list, R.id.tv_title));
		// The seed's default address, 张三, comes first and carries 默认.
		assertEquals(List.of("张三 13800138000 广东省广州市天河区|天河路1号 默认", "李四 13900139000 广东省深圳市南山区|科技园路2号"),
				rows(list));
	}

	@Test
	public void addAnAddressWithAPickedRegion() throws Exception {
		MyUsercenterAddress list = openList();
		list.findViewById(R.id.ll_top_sure).performClick();
		// next checks that the list started the add screen and builds that screen from the same
		// intent.
		MyUserCenterAddressAdd add = next(list, MyUserCenterAddressAdd.class);
		add.findViewById(R.id.ll_city).performClick();
		SelectCity picker = next(add, SelectCity.class);
		drag(wheel(picker, R.id.province), 0, 18);  // 北京市 -> 广东省
		drag(wheel(picker, R.id.city), 2, 0);        // tap two rows down: 广州市 -> 深圳市
		drag(wheel(picker, R.id.couny), 0, 3);       // 市辖区 -> 南山区
		assertEquals("广东省/深圳市/南山区", picked(picker));
		picker.findViewById(R.id.btn_confirm).performClick();
		assertTrue(picker.isFinishing());
		// The main looper runs its pending work before tv_city is read. The region shows there
		// without separators, unlike picked's "/".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_city));

		type(add, R.id.et_address_name, "王五");
		type(add, R.id.et_address_tel, "13700137000");
		type(add, R.id.et_address_address, "高新南一道3号");
		type(add, R.id.et_code, "518057");
		MallApiServer.noTokenNext("receInfo"); // a success without a token is a success
		save(add);
		// The toast and the reload are awaited on the list, which shows the add screen has
		// returned to it.
		waitToastAndReload(list, "新增地址成功");
		assertTrue(add.isFinishing());
		// The new address comes third, after the two seed rows, and is not the default.
		assertEquals("王五 13700137000 广东省深圳市南山区|高新南一道3号", rows(list).get(2));
	}

	@Test
	public void editAnAddress() throws Exception {
		MyUsercenterAddress list = openList();
		// The edit icon opens the add screen with that row's fields filled in, postal code
		// included.
		row(list, 1).findViewById(R.id.iv_address_edit).performClick();
		MyUserCenterAddressAdd add = next(list, MyUserCenterAddressAdd.class);
		assertEquals("李四", text(add, R.id.et_address_name));
		assertEquals("13900139000", text(add, R.id.et_address_tel));
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_city));
		assertEquals("科技园路2号", text(add, R.id.et_address_address));
		assertEquals("518000", text(add, R.id.et_code));

		type(add, R.id.et_address_address, "科技园路8号");
		save(add);
		// An edit reports the same 新增地址成功 toast as an add, and the row keeps its place.
		waitToastAndReload(list, "新增地址成功");
		assertEquals(List.of("张三 13800138000 广东省广州市天河区|天河路1号 默认", "李四 13900139000 广东省深圳市南山区|科技园路8号"),
				rows(list));
	}

	@Test
	public void theRadioMakesARowTheDefault() throws Exception {
		MyUsercenterAddress list = openList();
		// The default row's radio is hidden, so only a non-default row can be made the default.
		assertFalse(radio(list, 0).isShown());
		radio(list, 1).performClick();
		// After 修改地址成功 and the reload, 李四 moves to the top with 默认 and 张三 loses it.
		waitToastAndReload(list, "修改地址成功");
		assertEquals(List.of("李四 13900139000 广东省深圳市南山区|科技园路2号 默认", "张三 13800138000 广东省广州市天河区|天河路1号"),
				rows(list));
	}

	@Test
	public void deleteAsksThenDeletesAndTheLastLeavesTheNoDataPanel() throws Exception {
		MyUsercenterAddress list = openList();
		row(list, 1).findViewById(R.id.iv_address_dell).performClick();
		// The confirmation that the delete icon opened.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(ask).getTitle());
		// The negative button only closes the dialog: both rows remain.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, rows(list).size());

		row(list, 1).findViewById(R.id.iv_address_dell).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToastAndReload(list, "删除地址成功");
		assertEquals(List.of("张三 13800138000 广东省广州市天河区|天河路1号 默认"), rows(list));

		// Clears the first 删除地址成功, so the next wait matches the second delete's toast and not the
		// earlier one.
		ShadowToast.reset();
		row(list, 0).findViewById(R.id.iv_address_dell).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToastAndReload(list, "删除地址成功");
		// With no addresses left, the ll_NotDate panel takes the list's place.
		assertTrue(list.findViewById(R.id.ll_NotDate).isShown());
		assertFalse(list.findViewById(R.id.lv_myaddress).isShown());
	}

	@Test
	public void fromTheOrderARowGoesBackToTheOrderWithIt() throws Exception {
		login();
		Intent intent = new Intent(app, GoodsSubmit.class)
				.putExtra("GoodsModel", ApiGoods.GetGoodsDetails("1001"));
		GoodsSubmit submit = Robolectric.buildActivity(GoodsSubmit.class, intent).setup().get();
		submit.findViewById(R.id.ll_address).performClick();
		MyUsercenterAddress list = next(submit, MyUsercenterAddress.class);
		waitLoaded(list);
		// When opened from the order, the first row's tv_default reads 请选择.
		assertEquals("请选择", text(row(list, 0), R.id.tv_default));

		// Here the radio picks the address for the order: the list finishes and starts
		// GoodsSubmit.
		radio(list, 1).performClick();
		assertTrue(list.isFinishing());
		// A fresh GoodsSubmit is built from the intent the list started, not the one opened first.
		GoodsSubmit back = next(list, GoodsSubmit.class);
		assertEquals("李四", text(back, R.id.tv_addressname));
		// tv_address joins the region and the street with no separator.
		assertEquals("广东省深圳市南山区科技园路2号", text(back, R.id.tv_address));
	}

	@Test
	public void saveChecksEachField() throws Exception {
		MyUsercenterAddress list = openList();
		list.findViewById(R.id.ll_top_sure).performClick();
		MyUserCenterAddressAdd add = next(list, MyUserCenterAddressAdd.class);
		// Each save stops at the first failing field, in the order name, mobile, region, street
		// address, postal code.
		save(add);
		assertEquals("请输入姓名!", error(add, R.id.et_address_name));
		type(add, R.id.et_address_name, "王五");
		save(add);
		assertEquals("请输入手机号!", error(add, R.id.et_address_tel));
		// A ten-digit number is refused as a wrong mobile number, while the eleven-digit one below
		// passes.
		type(add, R.id.et_address_tel, "1370013700");
		save(add);
		assertEquals("手机号码输入错误！", error(add, R.id.et_address_tel));
		type(add, R.id.et_address_tel, "13700137000");
		save(add);
		// A missing region is reported by a toast rather than as an error on a field.
		assertEquals("请选择区域!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.ll_city).performClick();
		SelectCity picker = next(add, SelectCity.class);
		picker.findViewById(R.id.btn_confirm).performClick(); // 北京市/市辖区/东城区
		shadowOf(Looper.getMainLooper()).idle();
		// The 市辖区 level is left out of tv_city, so 北京市/市辖区/东城区 shows as 北京市东城区.
		assertEquals("北京市东城区", text(add, R.id.tv_city));
		save(add);
		assertEquals("请输入详细地址!", error(add, R.id.et_address_address));
		type(add, R.id.et_address_address, "长安街1号");
		save(add);
		assertEquals("请输入邮政编码!", error(add, R.id.et_code));
		// The add screen stays open after any failed check.
		assertFalse(add.isFinishing());
	}

	@Test
	public void theWheelsFollowTheProvinceAndAMunicipalDistrictIsRefused() throws Exception {
		MyUsercenterAddress list = openList();
		list.findViewById(R.id.ll_top_sure).performClick();
		MyUserCenterAddressAdd add = next(list, MyUserCenterAddressAdd.class);
		add.findViewById(R.id.ll_city).performClick();
		SelectCity picker = next(add, SelectCity.class);
		assertEquals("北京市/市辖区/东城区", picked(picker));
		drag(wheel(picker, R.id.province), 1, 0);  // tap the row below: 天津市
		// Changing the province moves the city and county wheels to the new province's first
		// entries.
		assertEquals("天津市/市辖区/和平区", picked(picker));
		drag(wheel(picker, R.id.province), 0, 17); // 广东省: its cities, the first city's counties
		assertEquals("广东省/广州市/市辖区", picked(picker));

		picker.findViewById(R.id.btn_confirm).performClick();
		// A county of 市辖区 is refused with this toast, and the picker stays open.
		assertEquals("请选择县或区或", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// btn_esc closes the picker without a choice, so tv_city keeps its 选择区域 prompt.
		picker.findViewById(R.id.btn_esc).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择区域", text(add, R.id.tv_city));
	}
}
