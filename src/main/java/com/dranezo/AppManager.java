package com.dranezo;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (every BaseActivity joins on create and leaves on destroy), so
 * that exiting the app can close them all.
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity. */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
