package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import mallapi.MallApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: one mall API stand-in for the whole run, its host set before any app
 * class reads ApiUrl, its state reloaded from the seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String MOBILE = "13800138000", PASSWORD = "123456";

	static {
		if (System.getProperty("dranezo.api.host") == null) {
			try {
				String base = MallApiServer.start(0).baseUrl();
				System.setProperty("dranezo.api.host", base);
				System.setProperty("dranezo.home.url", base + "/Freevip.html");
			} catch (IOException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	protected AppContext app;

	@Before
	public void resetStandIn() {
		MallApiServer.reset();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void destroyImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the demo user in through the API and keeps the login, as the login screen does. */
	protected User.Data login() throws Exception {
		User user = ApiUserCenter.login(MOBILE, PASSWORD, "");
		app.saveLoginInfo(user.data);
		return user.data;
	}

	/** Checks that `from` started `cls` and brings that activity up with the intent it was given. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
