/*
 * Stand-in for the analytics SDK's StatService (page statistics), which can't be had here. It only
 * logs the page names the screens report, so their code runs unchanged.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private final static String TAG = "StatService";

	public static void onPageStart(Context context, String pageName) {
		Log.d(TAG, "page start: " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.d(TAG, "page end: " + pageName);
	}
}
