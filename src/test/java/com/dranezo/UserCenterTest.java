package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.dranezo.unit.ApiUserCenter;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab (MyUserCenter), its links, daily check-in and the VIP upgrade. */
public class UserCenterTest extends AppTest {

	/**
	 * Set by userCenter(). tap() and the pause-resume refreshes go through it, so tap() works only
	 * after userCenter() has run.
	 */
	private ActivityController<Home> home;

	/** Home opened on the 我的 tab; returns the tab's page. */
	private View userCenter() {
		// The "tab" extra 2 selects the third tab, 我的, when Home starts.
		home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("tab", 2)).setup();
		// The title reads 我的优选 only once that tab's page is the shown one, so the page returned
		// below is the right one.
		waitFor(() -> HomeTest.title(HomeTest.shownPage(home.get())).equals("我的优选"));
		return HomeTest.shownPage(home.get());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the intent of the screen it started. */
	private Intent tap(View page, int id) {
		page.findViewById(id).performClick();
		// Robolectric's getNextStartedActivity removes the intent it returns, so successive taps
		// each see only their own screen; it gives null when the click started none.
		return shadowOf(home.get()).getNextStartedActivity();
	}

	static void assertOpens(Class<? extends Activity> cls, Intent intent) {
		// A null intent, from a click that opened nothing, fails here with a NullPointerException
		// rather than an assertion message.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void userCenterShowsLoggedOutThenTheUserWithPointsBadgesAndCheckInDot() throws Exception {
		View page = userCenter();
		// Logged out: the login prompt shows, the user info stays hidden, and both the header and
		// the check-in row lead to the login screen.
		assertTrue(page.findViewById(R.id.tv_login).isShown());
		assertFalse(page.findViewById(R.id.rlUserInfo).isShown());
		assertOpens(MyUserCenterLogin.class, tap(page, R.id.rl_login));
		assertOpens(MyUserCenterLogin.class, tap(page, R.id.body_6));

		login();
		home.pause().resume(); // back from login: the tab refreshes
		waitFor(() -> page.findViewById(R.id.tv_num4).isShown());
		assertFalse(page.findViewById(R.id.tv_login).isShown());
		assertEquals("演示用户", text(page, R.id.tvUserName));
		// The score is the seeded user's point, which GetOrderStatusByUserid answers as
		// IntegralCost; each of the four order counts is 1 for the seeded orders.
		assertEquals("120", text(page, R.id.tv_Integral));
		for (int id : new int[] { R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4 }) {
			assertEquals("1", text(page, id));
		}
		// The dot stays visible while the server reports no check-in today;
		// checkInAddsFivePointsOnceADay shows it going away after a check-in.
		assertTrue(page.findViewById(R.id.iv_dot).isShown());

		// a user without a nickname is shown by the masked mobile
		app.ModifyProperty("user.username", "");
		home.pause().resume();
		// With an empty user name the tab falls back to the mobile, with its middle four digits
		// starred.
		waitFor(() -> text(page, R.id.tvUserName).equals("138****8000"));

		// logged out again, the default avatar replaces the user's
		ImageView avatar = (ImageView) page.findViewById(R.id.iv_tavatar);
		app.ModifyProperty("user.headPicture", "img/avatar3366cc.png");
		home.pause().resume();
		waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
		// Logs out on the app side. After the refresh the login prompt returns, and the avatar is
		// the default one built from its resource.
		app.cleanLoginInfo();
		home.pause().resume();
		waitFor(() -> page.findViewById(R.id.tv_login).isShown());
		assertEquals(R.drawable.defaultavatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anExpiredLoginAnsweredAfterTheTabIsGoneIsDropped() throws Exception {
		login();
		// Only the app's stored token changes. The server still holds the token it issued at
		// login, so a token-checked call such as GetOrderStatusByUserid answers -100.
		app.ModifyProperty("user.AppToken", "expired");
		Home tabs;
		synchronized (MallApiServer.class) { // the stand-in answers once the tab is gone
			tabs = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("tab", 2)).setup().get();
			FragmentManager fm = tabs.getSupportFragmentManager();
			fm.beginTransaction().remove(fm.findFragmentById(R.id.fragment)).commit();
			// Runs the removal now, still inside the lock, so the fragment is detached before any
			// answer can arrive.
			fm.executePendingTransactions();
		}
		// route records the method under the same lock, so this returns once the tab's request is
		// being answered.
		waitFor(() -> MallApiServer.lastMethod("GetOrderStatusByUserid") != null);
		for (int i = 0; i < 10; i++) { // the -100 answer reaches the detached tab
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The -100 answer reaching the detached tab must start no screen.
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void userCenterLinksOpenTheirScreens() throws Exception {
		// Once logged in, the header and the check-in row lead to settings and to check-in instead
		// of the login screen.
		login();
		View page = userCenter();
		assertOpens(MyUserCenterMySet.class, tap(page, R.id.ll_top_sure));
		assertOpens(MyUserCenterSet.class, tap(page, R.id.rl_login));
		assertOpens(MyUsercenterAddress.class, tap(page, R.id.body_4));
		assertOpens(CheckInActivity.class, tap(page, R.id.body_6));
		int[] orders = { R.id.ll_pay, R.id.ll_pay2, R.id.ll_pay3, R.id.ll_pay4 };
		for (int i = 0; i < orders.length; i++) {
			Intent intent = tap(page, orders[i]);
			assertOpens(MyUserCenterOrder.class, intent);
			assertEquals(String.valueOf(i + 1), intent.getStringExtra("ordertype"));
		}
		Intent rules = tap(page, R.id.rl_vip);
		assertOpens(WebActivity.class, rules);
		assertEquals("优选币规则说明", rules.getStringExtra("name"));

		page.findViewById(R.id.body_5).performClick();
		// The chat stub records the workgroup and the nickname tag, and the tag is the logged-in
		// mobile.
		assertEquals("YOUR_KF_WORKGROUP", KFAPIs.lastChatWorkgroup);
		assertEquals(MOBILE, KFAPIs.tagNickname);
		assertEquals("正在连接在线客服", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkInAddsFivePointsOnceADay() throws Exception {
		login();
		View page = userCenter();
		page.findViewById(R.id.body_6).performClick();
		CheckInActivity checkIn = next(home.get(), CheckInActivity.class);
		waitFor(() -> checkIn.findViewById(R.id.ll_checkin).isShown());
		assertEquals("签到成功 \n+5积分", text(checkIn.getWindow().getDecorView(), R.id.tv_checkin_tip));
		checkIn.findViewById(R.id.btn_check_in_submit).performClick();
		assertTrue(checkIn.isFinishing());

		home.pause().resume();
		// The 120 seeded points plus the 5 from the check-in give 125. The dot hides because
		// checkedInToday now holds on the server.
		waitFor(() -> text(page, R.id.tv_Integral).equals("125"));
		assertFalse(page.findViewById(R.id.iv_dot).isShown());

		CheckInActivity again = Robolectric.buildActivity(CheckInActivity.class).setup().get();
		waitFor(again::isFinishing);
		assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
		// A fresh login reads the points back from the server, which shows that the refused second
		// check-in added nothing.
		assertEquals("125", ApiUserCenter.login(MOBILE, PASSWORD, "").data.IntegralCost);
	}

	@Test
	public void vipUpgradeByCode() throws Exception {
		login();
		// The "vip" extra sets the level shown before the upgrade.
		Intent intent = new Intent(app, MyUserCenterUpgrade.class).putExtra("vip", "1");
		MyUserCenterUpgrade vip = Robolectric.buildActivity(MyUserCenterUpgrade.class, intent).setup().get();
		View screen = vip.getWindow().getDecorView();
		assertEquals("VIP1", text(screen, R.id.tv_vip));
		assertEquals("免费领取：1次/月", text(screen, R.id.tv_vipnum));
		TextView code = (TextView) vip.findViewById(R.id.regedit_code_et);

		vip.findViewById(R.id.submit_btn).performClick();
		// The empty field is refused synchronously, so the toast is there right after the click,
		// with no wait.
		assertEquals("请输入注册码", ShadowToast.getTextOfLatestToast());
		code.setText("VIP9999");
		vip.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "升级码已被使用".equals(ShadowToast.getTextOfLatestToast()));

		code.setText("VIP2001");
		vip.findViewById(R.id.submit_btn).performClick();
		// A valid code sets the user's level on the server to that code's level and marks the code
		// used, so it works only once until the server is reset.
		waitFor(() -> text(screen, R.id.tv_vip).equals("VIP2"));
		assertEquals("恭喜您升级成为VIP2", ShadowToast.getTextOfLatestToast());
		// The new level is held both in the app's login info and on the server, as the fresh login
		// below shows.
		assertEquals("2", app.getLoginInfo().level);
		assertEquals("2", ApiUserCenter.login(MOBILE, PASSWORD, "").data.level);
	}
}
