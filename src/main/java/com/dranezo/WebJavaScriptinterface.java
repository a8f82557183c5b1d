/*
 * Bridge whose @JavascriptInterface methods page scripts call to open native screens. These are
 * goods details, check-in or login, the Free screen, and WebActivity for a fixed or page-supplied
 * URL. Each method builds an explicit Intent and starts it from the stored activity.
 */
package com.dranezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class WebJavaScriptinterface {

	private Context mContext;
	Activity activity;

	/** Instantiate the interface and set the context */
	public WebJavaScriptinterface(Context c) {
		mContext = c;
		// The constructor requires an Activity. Any other Context makes this cast throw
		// ClassCastException.
		this.activity = (Activity) c;
	}

	@JavascriptInterface
	public void clickOnAndroid(String str) {
		Intent intent = new Intent();
		intent.setClass(mContext, GoodsDetails.class);
		// The string from the page is passed unchanged as the "GoodsID" extra.
		intent.putExtra("GoodsID", str);
		activity.startActivity(intent);
	}

	// 签到
	@JavascriptInterface
	public void SignClick() {
		AppContext appContext = (AppContext) activity.getApplication();
		Intent intent = new Intent();
		// Login state is checked at click time, and a user who is not logged in is sent to the
		// login screen instead.
		if (appContext.isLogin()) {
			intent.setClass(activity, CheckInActivity.class);
		}else
		{
			intent.setClass(activity, MyUserCenterLogin.class);
		}
		activity.startActivity(intent);
	}

	// 免费vip
	@JavascriptInterface
	public void FreevipPackageClick() {
		Intent intent = new Intent();
		intent.setClass(mContext, Free.class);
		activity.startActivity(intent);
	}
	
	// 承诺
	@JavascriptInterface
	public void PromiseClick() {
		Intent intent = new Intent();
		intent.setClass(mContext, WebActivity.class);
		// Uses the same "url" and "name" extras that WebActivity reads in init.
		intent.putExtra("url", "http://wap.shop.example/App/ShowPromised");
		intent.putExtra("name", "承诺");
		activity.startActivity(intent);
	}
	// 在网页中打开指定地址
	@JavascriptInterface
	public void EarnFreevipClick(String url,String name) {
		// The page chooses both the URL and the title shown in WebActivity.
		Intent intent = new Intent();
		intent.setClass(mContext, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

}
