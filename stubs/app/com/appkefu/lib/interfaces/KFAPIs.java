/*
 * Stand-in for the customer-chat SDK's entry points, which can't be had here (the chat service is a
 * remote one). It keeps the tag and the last chat the app asked for, and tells the user that
 * the chat was requested, so the screens' chat buttons run unchanged.
 */
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.widget.Toast;

public class KFAPIs {
	public static String tagNickname;
	/** The workgroup of the last chat started, or null. */
	public static String lastChatWorkgroup;

	public static void visitorLogin(Context context) {
		// a visitor needs no account with no chat service behind
	}

	public static void setTagNickname(String nickname, Context context) {
		tagNickname = nickname;
	}

	public static void startChat(Context context, String workgroupName, String title, String extra,
			boolean flag1, int resId, String extra2, String extra3, boolean flag2, boolean flag3,
			KFCallBack callBack) {
		lastChatWorkgroup = workgroupName;
		Toast.makeText(context, "正在连接在线客服", Toast.LENGTH_SHORT).show();
	}
}
