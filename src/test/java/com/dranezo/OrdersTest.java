/*
 * Checks MyUserCenterOrder for several statuses and MyUserCenterOrderDetails against server data.
 * UI clicks are mixed with direct ApiGoods and ApiUserCenter calls that change or read what the
 * server holds. row waits for the list to settle and maps an order index to a child view, allowing
 * for the head and the scroll position. pull fakes a drag to trigger a refresh, and confirm
 * presses OK on the latest alert. Rows are looked up again after each change, because a refresh
 * can replace the children.
 */
package com.dranezo;

import static com.dranezo.OrderPayTest.nextWhenStarted;
import static com.dranezo.OrderPayTest.submitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranezo.model.User;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.ApiUserCenter;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order list by status, its row buttons, the order details, and an expired login. */
public class OrdersTest extends AppTest {

	MyUserCenterOrder ordersScreen(String status) {
		// ordertype picks the status the screen lists, using the ApiUserCenter status constants.
		Intent intent = new Intent(app, MyUserCenterOrder.class).putExtra("ordertype", status);
		return Robolectric.buildActivity(MyUserCenterOrder.class, intent).setup().get();
	}

	/** Waits for `count` order rows and returns row `i` (0 is the first order). */
	static View row(MyUserCenterOrder orders, int count, int i) {
		ListView list = (ListView) orders.findViewById(R.id.rlv_myorders);
		// the list holds the pull-to-refresh head and the load-more foot around the orders
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2 && list.isShown()
				&& list.getChildAt(i + 1 - list.getFirstVisiblePosition()) != null);
		// The child index is the list position minus the first visible position, and i + 1 skips
		// the head. For example, if position 1 is the first one visible, order 0 is child 0.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		// All events share one timestamp, and the drag runs from y 10 to 600 in 100 px steps, far
		// enough below the top to pull the head down.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 600; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/**
	 * Presses the positive button of the most recent alert, so it must follow the click that
	 * opened that alert.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The order ids the stand-in holds in that status. */
	String ordersOnServer(String status) throws Exception {
		// Uses the app's current login, so it works only while logged in. The result is a string,
		// so callers test it with contains.
		User.Data user = app.getLoginInfo();
		return ApiUserCenter.getOrderList(user.userId, status, user.AppToken);
	}

	@Test
	public void toBePaidOrdersRefreshOnPullCancelAndPayNow() throws Exception {
		User.Data user = login();
		MyUserCenterOrder orders = ordersScreen(ApiUserCenter.ToBePaid);
		// One seed order is waiting to be paid.
		View row = row(orders, 1, 0);
		assertEquals("订单号：20240301100001", rowText(row, R.id.tv_orderID));
		assertEquals("待付款", rowText(row, R.id.tv_orderstate));

		// An order created straight on the server shows only after the pull refreshes the list,
		// and it becomes row 0.
		String newOrder = ApiGoods.CreateOrder(user.userId, "1005", "29.00", "天河路1号|张三|13800138000|510000", "",
				"", user.AppToken).orderId;
		pull((ListView) orders.findViewById(R.id.rlv_myorders));
		assertEquals("订单号：" + newOrder, rowText(row(orders, 2, 0), R.id.tv_orderID));

		// bt_left cancels on a to-be-paid row, and row 1 is the older seed order.
		row(orders, 2, 1).findViewById(R.id.bt_left).performClick();
		MallApiServer.noTokenNext("CancelOrder"); // a success without a token is a success
		confirm();
		waitForToast("取消成功");
		assertEquals("订单号：" + newOrder, rowText(row(orders, 1, 0), R.id.tv_orderID));
		// The cancelled order is now listed under status 6 on the server.
		assertTrue(ordersOnServer("6").contains("20240301100001"));

		// bt_right pays, opening PayActivity for that row's order.
		row(orders, 1, 0).findViewById(R.id.bt_right).performClick();
		PayActivity payChoice = next(orders, PayActivity.class);
		assertEquals(newOrder, text(payChoice, R.id.tv_orderno));
		assertEquals("陶瓷马克杯", text(payChoice, R.id.tv_ordername));
	}

	@Test
	public void shippedAndReceivedRowsChatCallOpenDetailsShowLogisticsAndConfirmReceipt() throws Exception {
		login();
		MyUserCenterOrder shipped = ordersScreen(ApiUserCenter.ToBeShipped);
		View row = row(shipped, 1, 0);
		assertEquals("待发货", rowText(row, R.id.tv_orderstate));
		// On a to-be-shipped row the left button only shows a toast, and the right one starts an
		// ACTION_CALL intent.
		row.findViewById(R.id.bt_left).performClick();
		waitForToast("正在连接在线客服");
		row.findViewById(R.id.bt_right).performClick();
		Intent call = shadowOf(shipped).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		// Tapping the row body opens the details, with the order id as the orderId extra.
		row.findViewById(R.id.rl_2).performClick();
		assertEquals("20240302100002", next(shipped, MyUserCenterOrderDetails.class).getIntent().getStringExtra("orderId"));

		MyUserCenterOrder received = ordersScreen(ApiUserCenter.ToBeReceived);
		row = row(received, 1, 0);
		assertEquals("待收货", rowText(row, R.id.tv_orderstate));
		// On a to-be-received row the left button opens WebActivity with a logistics URL that ends
		// in the order id.
		row.findViewById(R.id.bt_left).performClick();
		WebActivity logistics = next(received, WebActivity.class);
		assertTrue(logistics.getIntent().getStringExtra("url").endsWith("/logistics/20240303100003.html"));

		// Confirming receipt takes away the only row, so the empty view shows and the server lists
		// the order as to-be-evaluated.
		row.findViewById(R.id.bt_right).performClick();
		MallApiServer.noTokenNext("IGotGood");
		confirm();
		waitForToast("收货成功");
		waitFor(() -> received.findViewById(R.id.ll_NotDate).isShown());
		assertTrue(ordersOnServer(ApiUserCenter.ToBeEvaluated).contains("20240303100003"));
	}

	@Test
	public void detailsShowTheOrderWithItsAddressPartsAndCall() throws Exception {
		login();
		// Details get only the order id and load the rest from the server, so the status is waited
		// on first.
		Intent intent = new Intent(app, MyUserCenterOrderDetails.class).putExtra("orderId", "20240303100003");
		MyUserCenterOrderDetails details = Robolectric.buildActivity(MyUserCenterOrderDetails.class, intent).setup().get();
		waitFor(() -> text(details, R.id.tv_orderstate).equals("待收货"));
		assertEquals("李四", text(details, R.id.tv_addressname));
		assertEquals("13900139000", text(details, R.id.tv_tel));
		assertEquals("广东省深圳市南山区科技园路2号", text(details, R.id.tv_address));
		assertEquals("陶瓷马克杯", text(details, R.id.tv_goodsname));
		assertEquals("￥29.00", text(details, R.id.tv_money));
		// The status history is one text, and contains checks just one of its lines.
		assertTrue(text(details, R.id.tv_orderstate_list).contains("付款时间  2024-03-03 10:05:00"));

		details.findViewById(R.id.rl_4).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void anExpiredLoginSendsTheUserToLogin() throws Exception {
		login();
		GoodsSubmit submit = submitScreen("1001", "");
		waitFor(() -> text(submit, R.id.tv_addressname).equals("张三"));
		ApiUserCenter.login(MOBILE, PASSWORD, ""); // a login elsewhere replaces the token the app kept
		// Submitting with the replaced token shows a toast, opens login and closes the screen.
		submit.findViewById(R.id.bt_submit).performClick();
		waitForToast("登陆已失效，请重新登陆！");
		nextWhenStarted(submit, MyUserCenterLogin.class);
		assertTrue(submit.isFinishing());

		// The order list does the same when it loads, with no click needed.
		MyUserCenterOrder orders = ordersScreen(ApiUserCenter.ToBePaid);
		nextWhenStarted(orders, MyUserCenterLogin.class);
		assertTrue(orders.isFinishing());
	}
}
