/*
 * Covers the web screens, the JavaScript bridge of the home tab and the loading dialog, under
 * Robolectric. No page is really fetched: the tests read the URL the shadow WebView was asked to
 * load. They also call the web chrome client and the "demo" bridge object directly, as page
 * scripts would. The helpers open Home on a tab, fetch a screen's ProgressWebView and send a whole
 * back key press.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appkefu.lib.interfaces.KFAPIs;
import com.dranezo.widget.LoadingDialog;
import com.dranezo.widget.ProgressWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebTest extends AppTest {

	static ProgressWebView webView(Activity a) {
		return (ProgressWebView) a.findViewById(R.id.web_webview);
	}

	/**
	 * Clicks the tab's radio button, then idles the main looper once so the tab switch has run
	 * before the caller looks at the page.
	 */
	static Home home(int tab) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static void back(Activity a) {
		// Both down and up are sent, so the activity sees a whole back press whichever of the two
		// it acts on.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void webPageLoadsItsUrlShowsProgressAndBackGoesBackThenCloses() {
		Home home = home(R.id.tab_rb_3);
		HomeTest.shownPage(home).findViewById(R.id.rl_vip).performClick();
		WebActivity web = next(home, WebActivity.class);
		assertEquals("优选币规则说明", text(web, R.id.tv_title));
		ProgressWebView view = webView(web);
		// Robolectric records the requested URL without loading it.
		assertEquals("http://wap.shop.example/App/VipUpgrade", shadowOf(view).getLastLoadedUrl());

		// The progress bar is the web view's first child.
		ProgressBar bar = (ProgressBar) view.getChildAt(0);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		// At 100 the load is complete and the bar is hidden.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// With two history entries the view can go back, so the first back goes back one page
		// instead of closing. The second back finds no page left and finishes the screen.
		shadowOf(view).pushEntryToHistory("http://wap.shop.example/App/VipUpgrade");
		shadowOf(view).pushEntryToHistory("http://wap.shop.example/App/VipRule");
		back(web);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		back(web);
		assertTrue(web.isFinishing());
	}

	@Test
	public void homePageBridgeOpensGoodsCheckInOrLoginWebPagesAndFree() throws Exception {
		Home home = home(R.id.tab_rb_1);
		WebJavaScriptinterface demo = (WebJavaScriptinterface) shadowOf(webView(home)).getJavascriptInterface("demo");

		demo.clickOnAndroid("1001");
		GoodsDetails goods = next(home, GoodsDetails.class);
		waitFor(() -> text(goods, R.id.tv_goodsname).equals("蓝牙耳机"));

		// While logged out the bridge opens the login screen; once logged in, the same call opens
		// check-in.
		demo.SignClick();
		next(home, MyUserCenterLogin.class);
		login();
		demo.SignClick();
		next(home, CheckInActivity.class);

		demo.EarnFreevipClick("http://127.0.0.1/vip.html", "赚免费VIP");
		WebActivity web = next(home, WebActivity.class);
		assertEquals("赚免费VIP", text(web, R.id.tv_title));
		assertEquals("http://127.0.0.1/vip.html", shadowOf(webView(web)).getLastLoadedUrl());

		// PromiseClick and FreevipPackageClick take no arguments, so their title and URL come from
		// the app.
		demo.PromiseClick();
		WebActivity promise = next(home, WebActivity.class);
		assertEquals("承诺", text(promise, R.id.tv_title));
		assertEquals("http://wap.shop.example/App/ShowPromised", shadowOf(webView(promise)).getLastLoadedUrl());
		demo.FreevipPackageClick();
		Free free = next(home, Free.class);
		waitFor(() -> GoodsTest.shown(free.getWindow().getDecorView(), R.id.ll_body));
	}

	@Test
	public void homePageChatButtonStartsTheChat() {
		// lastChatWorkgroup is a static field of the chat stub and keeps its value from earlier
		// tests, so it is cleared first.
		KFAPIs.lastChatWorkgroup = null;
		Home home = home(R.id.tab_rb_1);
		HomeTest.shownPage(home).findViewById(R.id.ll_top_sure).performClick();
		// The home tab's chat button uses a different workgroup from the one behind the 我的 tab's
		// chat row in userCenterLinksOpenTheirScreens.
		assertEquals("YOUR_KEFU_COMPANY_ID", KFAPIs.lastChatWorkgroup);
		assertEquals("正在连接在线客服", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Searches depth-first in child order. It returns the view itself if it is an ImageView,
	 * otherwise the first one found below it, or null when there is none.
	 */
	static ImageView firstImage(View v) {
		if (v instanceof ImageView) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void loadingDialogSpinsItsImageAndBackHidesIt() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingDialog dialog = new LoadingDialog(a);
		dialog.show();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		ImageView spinner = firstImage(dialog.getWindow().getDecorView());
		// The spinner image is the clock drawable, turning in an endless RotateAnimation.
		assertEquals(R.drawable.icon_coupons_clocking, shadowOf(spinner.getDrawable()).getCreatedFromResId());
		RotateAnimation spin = (RotateAnimation) spinner.getAnimation();
		assertEquals(Animation.INFINITE, spin.getRepeatCount());
		TypedValue background = new TypedValue();
		// The true argument makes resolveAttribute follow references, so resourceId is the colour
		// resource that the dialog's theme names as its window background.
		dialog.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
		assertEquals(android.R.color.transparent, background.resourceId);

		// A key-down alone hides the dialog. show() then brings the same instance back, so back
		// only hid it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		dialog.show();
		assertTrue(dialog.isShowing());
	}
}
