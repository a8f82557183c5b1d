/*
 * Robolectric tests that drive the account screens by tapping their views and typing into their
 * fields, and check inline field errors, toasts, which activity comes next, and what MallApiServer
 * then accepts. The field checks are read straight after each tap, since they show before any
 * request; server replies are waited for through waitFor or waitForToast. ApiUserCenter.login is
 * used as the check on the server side: non-null means the mobile and password are accepted, null
 * means refused. Looper time is moved by hand to test the resend countdown.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dranezo.unit.ApiUrl;
import com.dranezo.unit.ApiUserCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, forgotten password, profile with avatar and log out, nickname and password. */
public class AccountTest extends AppTest {

	/** Taps the view and returns the error its field `field` then shows (null for none). */
	static String tapError(Activity a, int button, int field) {
		// The screen's checks run inside performClick, so the error can be read straight after it.
		a.findViewById(button).performClick();
		CharSequence error = ((EditText) a.findViewById(field)).getError();
		return error == null ? null : error.toString();
	}

	/** The seconds a send-code button counts down, from its text. */
	static int countdown(String text) {
		// The text is the assert message, so a failure shows what the button really said;
		// "60秒后点击重发验证码" gives 60.
		assertTrue(text, text.endsWith("秒后点击重发验证码"));
		return Integer.parseInt(text.replace("秒后点击重发验证码", ""));
	}

	private static MyUserCenterLogin loginScreen() {
		// setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(MyUserCenterLogin.class).setup().get();
	}

	@Test
	public void loginChecksTheFieldsLogsInAndKeepsTheLogin() {
		MyUserCenterLogin login = loginScreen();
		int button = R.id.login_login_btn;
		type(login, R.id.login_username_et, "");
		assertEquals("请输入手机号码！", tapError(login, button, R.id.login_username_et));
		// Ten digits, one short of a mobile number, gives the format error rather than the empty
		// one.
		type(login, R.id.login_username_et, "1380013800");
		assertEquals("手机号码输入错误！", tapError(login, button, R.id.login_username_et));
		type(login, R.id.login_username_et, MOBILE);
		assertEquals("请输入登录密码！", tapError(login, button, R.id.login_password_et));

		// A wrong password gets the server's refusal: the screen stays open and nothing is kept.
		type(login, R.id.login_password_et, "654321");
		login.findViewById(button).performClick();
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(app.isLogin());

		type(login, R.id.login_password_et, PASSWORD);
		login.findViewById(button).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("POST", MallApiServer.lastMethod("userLogin")); // the password stays out of the URL

		// a new AppContext reads the kept login
		AppContext fresh = new AppContext() {
			{
				// The instance initializer attaches the same base context, so the new AppContext
				// reads the storage the login wrote to.
				attachBaseContext(app.getBaseContext());
			}
		};
		fresh.initLoginInfo();
		assertTrue(fresh.isLogin());
		assertEquals(MOBILE, fresh.getLoginUid());
		assertEquals("演示用户", fresh.getLoginInfo().userName);
		assertFalse(fresh.getLoginInfo().AppToken.isEmpty());
	}

	@Test
	public void registerSendsTheSmsCodeWithCountdownAndRegisters() throws Exception {
		MyUserCenterLogin login = loginScreen();
		// On the login screen this top-bar button leads to registration.
		login.findViewById(R.id.ll_top_sure).performClick();
		MyUserCenterRegedit reg = next(login, MyUserCenterRegedit.class);
		String mobile = "13911112222";

		assertEquals("请输入手机号码！", tapError(reg, R.id.bt_getcode, R.id.et_my_phone));
		// Eleven digits but starting with 2, so the number is rejected for its form.
		type(reg, R.id.et_my_phone, "23911112222");
		assertEquals("请输入正确的手机号码！", tapError(reg, R.id.bt_getcode, R.id.et_my_phone));
		type(reg, R.id.et_my_phone, mobile);
		reg.findViewById(R.id.bt_getcode).performClick();
		waitForToast("验证码发送成功");
		int left = countdown(text(reg, R.id.bt_getcode)); // the looper clock runs on a little while waiting
		// The countdown starts near 60 seconds, and a little of that has passed while the toast
		// was awaited.
		assertTrue(left >= 58);
		assertFalse(reg.findViewById(R.id.bt_getcode).isClickable());
		// idleFor moves the main looper clock and runs the messages that fall due, which is what
		// ticks the countdown; the compare allows one second either way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(left - 30, countdown(text(reg, R.id.bt_getcode)), 1);
		// 30 + 31 seconds passes the whole countdown, so the button is back to its first text and
		// can be tapped again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", text(reg, R.id.bt_getcode));
		assertTrue(reg.findViewById(R.id.bt_getcode).isClickable());

		EditText password = (EditText) reg.findViewById(R.id.et_register_password);
		reg.findViewById(R.id.btn_show_password).performClick();
		assertEquals("隐藏密码", text(reg, R.id.btn_show_password));
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		reg.findViewById(R.id.btn_show_password).performClick();
		assertEquals("显示密码", text(reg, R.id.btn_show_password));
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		reg.findViewById(R.id.tv_userprotocol).performClick();
		Intent terms = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("示例用户协议", terms.getStringExtra("name"));

		assertEquals("请输入短信验证码！", tapError(reg, R.id.bt_submit, R.id.et_my_phonecode));
		// The code comes from the server's record of what it sent to this mobile.
		type(reg, R.id.et_my_phonecode, MallApiServer.lastSmsCode(mobile));
		assertEquals("请输入注册码！", tapError(reg, R.id.bt_submit, R.id.et_my_regeditcode));
		type(reg, R.id.et_my_regeditcode, "REG000");
		assertEquals("请输入登录密码！", tapError(reg, R.id.bt_submit, R.id.et_register_password));
		// Five characters, one short of the six-character minimum.
		type(reg, R.id.et_register_password, "12345");
		assertEquals("请设置6到16个字符的密码！", tapError(reg, R.id.bt_submit, R.id.et_register_password));
		type(reg, R.id.et_register_password, "abc123");
		reg.findViewById(R.id.bt_submit).performClick();
		// REG000 is refused by the server; REG001 is accepted below.
		waitForToast("注册码无效或已被使用");

		type(reg, R.id.et_my_regeditcode, "REG001");
		reg.findViewById(R.id.bt_submit).performClick();
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("POST", MallApiServer.lastMethod("userRegister"));
		// The new account logs in through the API with the password it was given.
		assertNotNull(ApiUserCenter.login(mobile, "abc123", ""));
	}

	@Test
	public void forgottenPasswordVerifiesTheCodeAndSetsTheNewPasswordTwice() throws Exception {
		MyUserCenterLogin login = loginScreen();
		login.findViewById(R.id.login_forget_password_btn).performClick();
		// Opening the forgotten-password screen finishes the login screen.
		assertTrue(login.isFinishing());
		MyUserCenterForgetPwd forget = next(login, MyUserCenterForgetPwd.class);

		type(forget, R.id.et_my_mobile, "13911112222"); // not registered
		forget.findViewById(R.id.btn_second_sendcode).performClick();
		waitForToast("获取验证码失败");
		type(forget, R.id.et_my_mobile, MOBILE);
		forget.findViewById(R.id.btn_second_sendcode).performClick();
		waitForToast("验证码发送成功");
		assertTrue(countdown(text(forget, R.id.btn_second_sendcode)) >= 58);

		assertEquals("请输入短信验证码！", tapError(forget, R.id.rl_my_mobile_second_submit, R.id.et_my_mobile_second_smscode));
		String code = MallApiServer.lastSmsCode(MOBILE);
		// A digit added to the real code makes it wrong.
		type(forget, R.id.et_my_mobile_second_smscode, code + "9");
		forget.findViewById(R.id.rl_my_mobile_second_submit).performClick();
		waitForToast("验证失败");
		type(forget, R.id.et_my_mobile_second_smscode, code);
		MallApiServer.noTokenNext("CheckPwdInfo"); // a success without a token is a success
		forget.findViewById(R.id.rl_my_mobile_second_submit).performClick();
		waitFor(forget::isFinishing);
		MyUserCenterForgetPwd02 reset = next(forget, MyUserCenterForgetPwd02.class);

		type(reset, R.id.et_set_password, "12345");
		// The reset screen keeps the same six-to-sixteen rule as registration.
		assertEquals("请设置6到16个字符的密码！", tapError(reset, R.id.bt_submit, R.id.et_set_password));
		type(reset, R.id.et_set_password, "654321");
		assertEquals("请再次输入新密码!", tapError(reset, R.id.bt_submit, R.id.et_reset_password));
		type(reset, R.id.et_reset_password, "654320");
		assertEquals("两次输入的密码不一致", tapError(reset, R.id.bt_submit, R.id.et_reset_password));
		assertNotNull(ApiUserCenter.login(MOBILE, PASSWORD, "")); // refused: nothing changed
		type(reset, R.id.et_reset_password, "654321");
		reset.findViewById(R.id.bt_submit).performClick();
		waitFor(reset::isFinishing);
		assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
		next(reset, MyUserCenterLogin.class);
		assertNotNull(ApiUserCenter.login(MOBILE, "654321", ""));
	}

	/**
	 * The controller is kept so a test can pause and resume the profile screen.
	 */
	private ActivityController<MyUserCenterSet> profile;

	private MyUserCenterSet profile() throws Exception {
		// The profile screen needs a logged-in user before it is built.
		login();
		profile = Robolectric.buildActivity(MyUserCenterSet.class).setup();
		return profile.get();
	}

	/** Taps the avatar row and then the popup's button. */
	private static Intent pickAvatar(MyUserCenterSet set, int button) {
		set.findViewById(R.id.rl_mydata_icon).performClick();
		PopupWindow popup = shadowOf(set.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup must close once either button is tapped, before the next activity is checked.
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		return shadowOf(set).getNextStartedActivity();
	}

	@Test
	public void profileShowsTheUserAndUploadsTheCroppedAvatar() throws Exception {
		MyUserCenterSet set = profile();
		assertEquals("演示用户", text(set, R.id.tv_mydata_nickname));
		assertEquals("VIP1", text(set, R.id.tv_mydata_level));
		assertEquals("440106", text(set, R.id.tv_mydata_city));
		// The mobile shows only its first three and last four digits.
		assertEquals("138****8000", text(set, R.id.tv_mydata_mobile));

		Intent camera = pickAvatar(set, R.id.takePhotoBtn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera returns no data: the screen crops the file it named in EXTRA_OUTPUT.
		shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(set).getNextStartedActivity().getData()); // cropped next

		Intent gallery = pickAvatar(set, R.id.pickPhotoBtn);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(set).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());

		// A solid 300 by 300 bitmap comes back as the crop's "data" extra, as a crop result
		// carries it.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The login info gets the path the server filed the upload under.
		waitFor(() -> app.getLoginInfo().headPicture.startsWith("upload/head/"));
		assertEquals("设置图像成功", ShadowToast.getTextOfLatestToast());
		String url = ApiUrl.URL_API_HOST + "/" + app.getLoginInfo().headPicture;
		// The uploaded path is then served by the API host as a JPEG.
		HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, served.getResponseCode());
		assertEquals("image/jpeg", served.getContentType());
		// The loader's memory cache gets the image for that URL, so the new avatar shows without a
		// fresh download.
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void logOutClearsTheLoginAndExits() throws Exception {
		MyUserCenterSet set = profile();
		set.findViewById(R.id.bt_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the dialog's button posted, including closing the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		assertFalse(app.isLogin());
		assertNull(app.getLoginInfo());
		assertEquals(MOBILE, text(loginScreen(), R.id.login_username_et)); // the mobile stays offered
	}

	@Test
	public void nicknameChangeGoesToTheApiAndShowsOnReturn() throws Exception {
		MyUserCenterSet set = profile();
		set.findViewById(R.id.rl_mydata_nickname).performClick();
		MyUserCenterSetName name = next(set, MyUserCenterSetName.class);
		assertEquals("演示用户", text(name, R.id.et_my_nickname));
		// A lone space counts as no nickname.
		type(name, R.id.et_my_nickname, " ");
		assertEquals("请输入昵称!", tapError(name, R.id.ll_top_sure, R.id.et_my_nickname));

		type(name, R.id.et_my_nickname, "小明");
		name.findViewById(R.id.ll_top_sure).performClick();
		waitFor(name::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		profile.pause().resume(); // back on the profile
		// Lets the reload started by resume finish before the nickname is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明", text(set, R.id.tv_mydata_nickname));
		// The server now returns the new name on login.
		assertEquals("小明", ApiUserCenter.login(MOBILE, PASSWORD, "").data.userName);
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheRepeat() throws Exception {
		MyUserCenterSet set = profile();
		set.findViewById(R.id.rl_mydata_pwd).performClick();
		// Opening the password screen finishes the profile.
		assertTrue(set.isFinishing());
		MyUserCenterSetPwd pwd = next(set, MyUserCenterSetPwd.class);
		int save = R.id.ll_top_sure;

		assertEquals("请输入原密码!", tapError(pwd, save, R.id.et_oldpassword));
		type(pwd, R.id.et_oldpassword, "111111");
		assertEquals("请输入新密码!", tapError(pwd, save, R.id.et_newpassword));
		type(pwd, R.id.et_newpassword, "12345");
		assertEquals("请设置6到16个字符的密码！", tapError(pwd, save, R.id.et_newpassword));
		type(pwd, R.id.et_newpassword, "654321");
		assertEquals("请再次输入新密码!", tapError(pwd, save, R.id.t_truenewpassword));
		type(pwd, R.id.t_truenewpassword, "654321");
		// The wrong old password shows straight after the tap, with no wait, after the empty and
		// length checks have passed.
		assertEquals("原密码错误!", tapError(pwd, save, R.id.et_oldpassword));
		type(pwd, R.id.et_oldpassword, PASSWORD);
		type(pwd, R.id.t_truenewpassword, "654320");
		// The repeat is compared only once the old password is right.
		assertEquals("两次输入的密码不一致", tapError(pwd, save, R.id.t_truenewpassword));

		type(pwd, R.id.t_truenewpassword, "654321");
		pwd.findViewById(save).performClick();
		waitFor(pwd::isFinishing);
		assertEquals("密码更改成功", ShadowToast.getTextOfLatestToast());
		// A changed password logs the user out and sends them to the login screen.
		assertFalse(app.isLogin());
		next(pwd, MyUserCenterLogin.class);
		// The old password is refused and the new one accepted.
		assertNull(ApiUserCenter.login(MOBILE, PASSWORD, ""));
		assertNotNull(ApiUserCenter.login(MOBILE, "654321", ""));
	}
}
