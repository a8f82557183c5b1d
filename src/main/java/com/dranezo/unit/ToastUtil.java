/*
 * Shows a short toast with the given text in the given context.
 */
package com.dranezo.unit;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
