/*
 * Checks settings, about, the version update flow and the exit dialogs. openSettings reaches
 * settings as a user does, through Home's third tab. The update check runs on a worker thread, so
 * awaitUpdateCheck joins it and then idles the main looper to run what it posted. Setting the
 * installed versionCode to 2 through the package manager shadow makes the check report no newer
 * version, and MallApiServer.failNext makes GetVersion fail.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranezo.unit.UpdateManager;

import java.io.File;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	/** Settings, opened the way the user center's top-right button opens it. */
	static MyUserCenterMySet openSettings() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.tab_rb_3).performClick();
		// The third tab's page is built on the main looper, and idling runs that work before the
		// tab's top-right button is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		HomeTest.shownPage(home).findViewById(R.id.ll_top_sure).performClick();
		return next(home, MyUserCenterMySet.class);
	}

	/** Waits for the update check's worker to end and runs what it posted. */
	static void awaitUpdateCheck() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matching by class-name prefix also catches nested or anonymous Thread subclasses of
			// UpdateManager. Joining them makes sure the result is posted before the looper is
			// idled.
			if (t.getClass().getName().startsWith(UpdateManager.class.getName())) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog checkedDialog() throws InterruptedException {
		awaitUpdateCheck();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert is showing, which lets tests assert that a start-up check
		// showed nothing.
		return d != null && d.isShowing() ? d : null;
	}

	static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work the click posted, such as opening the download dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void settingsShowVersionCodeAndOpenAbout() {
		MyUserCenterMySet set = openSettings();
		assertEquals("设置", text(set, R.id.tv_title));
		// Settings shows the versionCode, while about shows the versionName.
		assertEquals("1", text(set, R.id.tv_versionCode));
		set.findViewById(R.id.rl4).performClick();
		assertEquals("关于星禾", text(next(set, MyUsercenterAbout.class), R.id.tv_title));
	}

	@Test
	public void aboutShowsVersionNameAndOpensTermsAndContactPages() {
		MyUsercenterAbout about = Robolectric.buildActivity(MyUsercenterAbout.class).setup().get();
		assertEquals("当前版本：1.0", text(about, R.id.tv_versionCode));
		about.findViewById(R.id.rl3).performClick();
		WebActivity web = next(about, WebActivity.class);
		assertEquals("用户服务协议", text(web, R.id.tv_title));
		assertEquals("http://wap.mobile.example/App/ShowUserPromised",
				shadowOf(WebTest.webView(web)).getLastLoadedUrl());
		about.findViewById(R.id.rl4).performClick();
		web = next(about, WebActivity.class);
		assertEquals("联系我们", text(web, R.id.tv_title));
		assertEquals("http://wap.mobile.example/App/Aboutus", shadowOf(WebTest.webView(web)).getLastLoadedUrl());
	}

	@Test
	public void updateFromSettingsOffersNewerVersionDownloadsAndInstallsIt() throws Exception {
		MyUserCenterMySet set = openSettings();
		// rl3 starts the check by hand, and this check reports every outcome in a dialog.
		set.findViewById(R.id.rl3).performClick();
		AlertDialog notice = checkedDialog();
		assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
		assertEquals("1. 修复已知问题\n2. 优化购物体验", message(notice));

		confirm(notice);
		AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载新版本", shadowOf(download).getTitle().toString());
		// The download runs in the background, and an install intent is started once it ends.
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent install = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved package must be the full 8192 bytes.
		assertEquals(8192, new File(install.getData().getPath()).length());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertEquals("100%", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
		assertFalse(download.isShowing());
	}

	@Test
	public void updateFromSettingsSaysLatestOrError() throws Exception {
		MyUserCenterMySet set = openSettings();
		// With versionCode 2 the installed app is no older than the server's version, so the check
		// says it is current.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		set.findViewById(R.id.rl3).performClick();
		AlertDialog d = checkedDialog();
		assertEquals("您当前已经是最新版本", message(d));
		d.dismiss();

		MallApiServer.failNext("GetVersion");
		set.findViewById(R.id.rl3).performClick();
		assertEquals("无法获取版本更新信息", message(checkedDialog()));
	}

	@Test
	public void updateOnFreeStartOffersOnlyANewerVersion() throws Exception {
		// Free starts a check by itself on start-up.
		Robolectric.buildActivity(Free.class).setup();
		AlertDialog notice = checkedDialog();
		assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
		notice.dismiss();

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(Free.class).setup();
		// At start-up the check stays silent when the app is current and when GetVersion fails.
		assertNull(checkedDialog());

		MallApiServer.failNext("GetVersion");
		Robolectric.buildActivity(Free.class).setup();
		assertNull(checkedDialog());
	}

	@Test
	public void exitDialogsClearTheLoginAndCloseEveryScreen() throws Exception {
		login();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Free free = Robolectric.buildActivity(Free.class).setup().get();
		// Lets Free's update check finish first, so its dialog cannot become the latest one after
		// the exit dialog.
		awaitUpdateCheck();
		// The top back button on Free asks whether to exit.
		free.findViewById(R.id.ll_top_back).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出系统吗？", message(d));
		confirm(d);
		assertFalse(app.isLogin());
		assertNull(app.getLoginInfo());
		// Confirming clears the login and finishes every open activity, here both Home and Free.
		assertTrue(home.isFinishing() && free.isFinishing());

		login();
		home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.tab_rb_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// When logged in, the user center's login row opens MyUserCenterSet, and its exit button
		// works the same way.
		HomeTest.shownPage(home).findViewById(R.id.rl_login).performClick();
		MyUserCenterSet set = next(home, MyUserCenterSet.class);
		set.findViewById(R.id.bt_exit).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(app.getLoginInfo());
		assertTrue(home.isFinishing() && set.isFinishing());
	}
}
