package com.dranezo;

import android.app.Application;
import android.content.SharedPreferences;

import com.dranezo.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;

/**
 * The application: keeps the logged-in user in SharedPreferences, one "user.<field>" entry per
 * User.Data field ("user.username" for userName, the key the nickname screen writes), and sets up
 * the image loader.
 */
public class AppContext extends Application {
	private final static String PREFS = "login_info";
	// The last mobile that logged in; it stays after logout to prefill the login screen.
	private final static String LOGIN_MOBILE = "login.mobile";

	private boolean login = false;
	private String loginUid = "";

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	private static String key(Field field) {
		return field.getName().equals("userName") ? "user.username" : "user." + field.getName();
	}

	/** Loads the saved login into this object's state. */
	public void initLoginInfo() {
		User.Data user = getLoginInfo();
		login = user != null;
		loginUid = login ? user.userId : "";
	}

	public boolean isLogin() {
		return login;
	}

	public String getLoginUid() {
		return loginUid;
	}

	public String loginMobile() {
		return prefs().getString(LOGIN_MOBILE, "");
	}

	/** The saved user, with "" for every unset field, or null when nobody is logged in. */
	public User.Data getLoginInfo() {
		SharedPreferences sp = prefs();
		if (sp.getString("user.userId", "").isEmpty()) {
			return null;
		}
		User.Data user = new User.Data();
		try {
			for (Field field : User.Data.class.getFields()) {
				field.set(user, sp.getString(key(field), ""));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return user;
	}

	public void saveLoginInfo(User.Data user) {
		SharedPreferences.Editor editor = prefs().edit();
		try {
			for (Field field : User.Data.class.getFields()) {
				Object value = field.get(user);
				editor.putString(key(field), value == null ? "" : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		editor.putString(LOGIN_MOBILE, user.userId).commit();
		login = true;
		loginUid = user.userId;
	}

	public void cleanLoginInfo() {
		SharedPreferences.Editor editor = prefs().edit();
		for (Field field : User.Data.class.getFields()) {
			editor.remove(key(field));
		}
		editor.commit();
		login = false;
		loginUid = "";
	}

	public void setProperty(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** Changes one field of the saved login, e.g. "user.level" after an upgrade. */
	public void ModifyProperty(String key, String value) {
		setProperty(key, value);
	}
}
