package com.dranezo.unit;

import android.content.Context;

/**
 * Checked exception for a failed API call: the connection, a refused HTTP status or an unreadable
 * reply. Screens catch it and show a message or their network-error panel.
 */
public class AppException extends Exception {

	private AppException(Exception cause) {
		super(cause);
	}

	public static AppException network(Exception e) {
		return new AppException(e);
	}

	public void makeToast(Context ctx) {
		ToastUtil.showToast(ctx, "网络连接失败，请检查网络设置");
	}
}
