/*
 * Walks an order through its screens. GoodsSubmit creates it, PayActivity picks voucher payment,
 * and XianPay takes an account and a password in a dialog. GoodsPaySuccess or GoodsPayError ends
 * the flow, and ApiGoods reads the stored order back to check it. Each step clicks a view, then
 * next or nextWhenStarted takes the intent the previous activity started, so the screens must be
 * followed in that order. Tests call login() first, and MallApiServer.failNext makes the next
 * named server call fail.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranezo.model.OrderDetailsModel;
import com.dranezo.model.OrderModel;
import com.dranezo.model.User;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.ApiUserCenter;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Submitting an order, paying it with a cash voucher, and GoodsBuy. */
public class OrderPayTest extends AppTest {

	/** Waits until `from` starts an activity and checks it is `cls`. */
	static <T extends Activity> T nextWhenStarted(Activity from, Class<T> cls) {
		// The activity may be started from a background callback, so this polls until the shadow
		// records an intent before next consumes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** GoodsSubmit as GoodsDetails starts it. */
	static GoodsSubmit submitScreen(String goodId, String type) throws Exception {
		// The goods model is fetched through ApiGoods, so the screen starts with the same data the
		// server gives for that goods id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsSubmit.class)
				.putExtra("GoodsModel", ApiGoods.GetGoodsDetails(goodId)).putExtra("TypeValue", type);
		return Robolectric.buildActivity(GoodsSubmit.class, intent).setup().get();
	}

	/** The seed order to be paid (蓝牙耳机, 99.00) as the order list hands it on. */
	static OrderModel orderToPay() {
		// Only the fields the pay screens read are filled, and the id is the one later asserted on
		// GoodsPaySuccess and GoodsPayError.
		OrderModel order = new OrderModel();
		order.orderId = "20240301100001";
		order.goodId = "1001";
		order.goodName = "蓝牙耳机";
		order.price = "99.00";
		order.IntegralCost = "0";
		return order;
	}

	/** Taps 继续 and returns the password dialog. */
	static Dialog askPassword(XianPay pay) {
		// The latest dialog is read right after the click, so this relies on the dialog opening
		// synchronously. When input is refused and no dialog opens, it returns whatever dialog was
		// latest before, which is null in a fresh test.
		pay.findViewById(R.id.ll_top_sure).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void pay(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.login_password_et)).setText(password);
		// bt_right submits the password, and local validation can leave the dialog open, as with
		// an empty password.
		dialog.findViewById(R.id.bt_right).performClick();
	}

	@Test
	public void anOrderIsSubmittedPaidByVoucherAndShownToBeShipped() throws Exception {
		User.Data user = login();
		GoodsSubmit submit = submitScreen("1001", "");
		// The default address loads asynchronously, and waiting on its name keeps the submit from
		// running before an address is set.
		waitFor(() -> text(submit, R.id.tv_addressname).equals("张三"));
		assertEquals("广东省广州市天河区天河路1号", text(submit, R.id.tv_address));
		((EditText) submit.findViewById(R.id.et_mark)).setText("工作日送货");
		submit.findViewById(R.id.bt_submit).performClick();

		PayActivity payChoice = nextWhenStarted(submit, PayActivity.class);
		assertEquals("蓝牙耳机", text(payChoice, R.id.tv_ordername));
		// The order number is made on submit, so it is read from the screen and reused in the
		// later checks.
		String orderId = text(payChoice, R.id.tv_orderno);
		payChoice.findViewById(R.id.ll_pay).performClick();

		XianPay pay = next(payChoice, XianPay.class);
		ListView accounts = (ListView) pay.findViewById(R.id.lv_username);
		// Two voucher accounts are listed once the adapter is set, and picking row 0 copies its
		// account into the field.
		waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 2);
		shadowOf(accounts).performItemClick(0);
		assertEquals("YX10001", text(pay, R.id.et_my_nickname));
		Dialog dialog = askPassword(pay);
		assertEquals("YX10001", ((EditText) dialog.findViewById(R.id.login_username_et)).getText().toString());
		pay(dialog, "888888");

		GoodsPaySuccess success = nextWhenStarted(pay, GoodsPaySuccess.class);
		assertEquals("订单编号：" + orderId, text(success, R.id.tv_orderid));
		// Reads the HTTP method MallApiServer recorded for the payment call.
		assertEquals("POST", MallApiServer.lastMethod("PayOrderCash")); // the voucher password stays out of the URL
		success.findViewById(R.id.bt_lookorder).performClick();
		MyUserCenterOrder orders = next(success, MyUserCenterOrder.class);
		// This waits for two to-be-shipped orders, and row 0 is the order just paid.
		View row = OrdersTest.row(orders, 2, 0);
		assertEquals("订单号：" + orderId, OrdersTest.rowText(row, R.id.tv_orderID));
		assertEquals("待发货", OrdersTest.rowText(row, R.id.tv_orderstate));

		// The order is read back from the server to prove that its status and remark were stored,
		// not just shown.
		OrderDetailsModel onServer = ApiGoods.GetOrderDetails(orderId, user.userId, app.getLoginInfo().AppToken);
		assertEquals("2", onServer.status);
		assertEquals("工作日送货", onServer.remark);
	}

	@Test
	public void theAddressRowPicksAnotherAddressKeepingTheGoodsAndAttributes() throws Exception {
		User.Data user = login();
		// The attribute string must survive the round trip through the address book.
		GoodsSubmit submit = submitScreen("1003", "颜色:蓝 尺码:L");
		waitFor(() -> text(submit, R.id.tv_addressname).equals("张三"));
		submit.findViewById(R.id.ll_address).performClick();

		MyUsercenterAddress book = next(submit, MyUsercenterAddress.class);
		ListView rows = (ListView) book.findViewById(R.id.lv_myaddress);
		waitFor(() -> rows.getChildCount() == 2);
		// the adapter gives each row's radio button the row's position as its id
		rows.getChildAt(1).findViewById(1).performClick();

		// Picking an address starts a new GoodsSubmit from the address book instead of returning
		// to the old one, so the new instance is checked.
		GoodsSubmit again = next(book, GoodsSubmit.class);
		assertEquals("李四", text(again, R.id.tv_addressname));
		assertEquals("纯棉T恤", text(again, R.id.tv_goodsname));
		assertEquals("颜色:蓝 尺码:L", text(again, R.id.tv_goodtype));
		again.findViewById(R.id.bt_submit).performClick();
		PayActivity payChoice = nextWhenStarted(again, PayActivity.class);
		OrderDetailsModel onServer = ApiGoods.GetOrderDetails(text(payChoice, R.id.tv_orderno), user.userId,
				app.getLoginInfo().AppToken);
		// The stored address is one string of fields joined with '|', and the street part keeps
		// the newline from the address entry.
		assertEquals("广东省深圳市南山区\n科技园路2号|李四|13900139000|518000", onServer.fullAddress);
		assertEquals("颜色:蓝 尺码:L", onServer.goodAttribute);
	}

	@Test
	public void submitRefusesNoGoodsNoAddressSoldOutGoodsAndNoLogin() throws Exception {
		User.Data user = login();
		// Goods 1002 is out of stock, so submit shows a toast instead of opening payment.
		GoodsSubmit soldOut = submitScreen("1002", "");
		waitFor(() -> text(soldOut, R.id.tv_addressname).equals("张三"));
		soldOut.findViewById(R.id.bt_submit).performClick();
		waitForToast("库存不足");

		// no goods: the screen closes, its button still refuses
		GoodsSubmit noGoods = Robolectric.buildActivity(GoodsSubmit.class).setup().get();
		// Without a GoodsModel extra the screen finishes during setup, but its views still exist
		// and can be clicked.
		assertTrue(noGoods.isFinishing());
		noGoods.findViewById(R.id.bt_submit).performClick();
		assertEquals("商品错误无法领取", ShadowToast.getTextOfLatestToast());
		// its default address arrives before the addresses go (the screens share static fields)
		waitFor(() -> text(noGoods, R.id.tv_addressname).equals("张三"));

		// Deleting addresses 1 and 2 leaves the user with no address.
		ApiUserCenter.DelAddress("1", user.userId, user.AppToken);
		ApiUserCenter.DelAddress("2", user.userId, user.AppToken);
		GoodsSubmit noAddress = submitScreen("1001", "");
		noAddress.findViewById(R.id.bt_submit).performClick();
		assertEquals("请选填写收货地址", ShadowToast.getTextOfLatestToast());
		// A refused submit starts no activity.
		assertEquals(null, shadowOf(noAddress).peekNextStartedActivity());

		// logged out: the login screen opens and the order screens close, back to the goods
		app.cleanLoginInfo();
		GoodsSubmit loggedOut = submitScreen("1001", "");
		// With no login the screen finishes at once and starts login. GoodsBuy does the same after
		// create alone, before start or resume.
		assertTrue(loggedOut.isFinishing());
		next(loggedOut, MyUserCenterLogin.class);
		GoodsBuy buy = Robolectric.buildActivity(GoodsBuy.class, new Intent(app, GoodsBuy.class)
				.putExtra("OrderModel", orderToPay())).create().get();
		assertTrue(buy.isFinishing());
		next(buy, MyUserCenterLogin.class);
	}

	@Test
	public void goodsBuyShowsItsOrderAndReachesXianPayWithIt() throws Exception {
		login();
		Intent intent = new Intent(app, GoodsBuy.class).putExtra("OrderModel", orderToPay());
		GoodsBuy buy = Robolectric.buildActivity(GoodsBuy.class, intent).setup().get();
		assertEquals("蓝牙耳机", text(buy, R.id.tv_ordername));
		assertEquals("20240301100001", text(buy, R.id.tv_orderno));
		buy.findViewById(R.id.bt_submit).performClick();

		// GoodsBuy starts PayActivity synchronously, so next is used here without waiting.
		PayActivity payChoice = next(buy, PayActivity.class);
		assertEquals("20240301100001", text(payChoice, R.id.tv_orderno));
		assertEquals("￥99.00", text(payChoice, R.id.tv_money));
		payChoice.findViewById(R.id.ll_pay).performClick();

		XianPay pay = next(payChoice, XianPay.class);
		((EditText) pay.findViewById(R.id.et_my_nickname)).setText("YX10001");
		pay(askPassword(pay), "888888");
		GoodsPaySuccess success = nextWhenStarted(pay, GoodsPaySuccess.class);
		assertEquals("订单编号：20240301100001", text(success, R.id.tv_orderid));
	}

	@Test
	public void voucherPaymentRefusesEmptyFieldsAndWrongPasswordAndShowsFailures() throws Exception {
		login();
		Intent intent = new Intent(app, XianPay.class).putExtra("OrderModel", orderToPay());
		XianPay pay = Robolectric.buildActivity(XianPay.class, intent).setup().get();
		EditText account = (EditText) pay.findViewById(R.id.et_my_nickname);
		// With an empty account the field gets an error and no dialog opens.
		pay.findViewById(R.id.ll_top_sure).performClick();
		assertEquals("请输入营销会员账号！", account.getError().toString());
		assertEquals(null, ShadowDialog.getLatestDialog());

		account.setText("YX10001");
		Dialog dialog = askPassword(pay);
		pay(dialog, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// An empty password is refused locally and the dialog stays open. A wrong one goes to the
		// server, and the dialog closes.
		assertTrue(dialog.isShowing());
		pay(dialog, "000000");
		waitForToast("密码错误");
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());

		// the payment call fails
		MallApiServer.failNext("PayOrderCash");
		pay(askPassword(pay), "888888");
		// The latest dialog is now the progress dialog shown while paying.
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.onBackPressed(); // the payment runs on: no second one can be started meanwhile
		assertTrue(progress.isShowing());
		// The failure page shows the id of the OrderModel the screen was given.
		GoodsPayError error = nextWhenStarted(pay, GoodsPayError.class);
		assertEquals("支付失败", text(error, R.id.tv_title));
		assertEquals("请告知订单号：20240301100001", text(error, R.id.tv_orderno));
	}
}
