/*
 * Home tab fragment that shows a web page in a ProgressWebView with JavaScript enabled. A
 * WebJavaScriptinterface is bound as "demo", and a top-bar button opens a customer-service chat.
 * onCreateView builds the view once and caches it in parentView. Later calls detach the cached
 * view from its old parent and return it again, so the page is not reloaded. The page URL comes
 * from a system property with a default. startChat tags the chat with the login uid before
 * starting it.
 */
package com.dranezo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.dranezo.widget.ProgressWebView;

public class WebHome extends Fragment {

	private String strName = "福瑞";
	private ProgressWebView mWebView;
	private TextView tv_top_sure, tv_top_title;
	private TextView tv_title_center;

	private LinearLayout ll_top_back, ll_top_sure;
	private LinearLayout ll_title; // 自定义标题
	private ImageView iv_top_set;
	private LinearLayout ll_top_close;
	private String isClose = "";// 是否加关闭按钮
	/**
	 * Static, so it is shared by every instance. It is set on the first view creation and read by
	 * startChat.
	 */
	private static AppContext appContext = null;

	private View parentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, init and loading run only once. The web view keeps its loaded page when the
		// fragment's view is created again.
		if (parentView == null) {
			appContext = (AppContext) getActivity().getApplication();
			appContext.initLoginInfo();
			// 在调用findViewById()方法之前 ，Fragment 布局的layout文件必须附加给Activity ,所以一般都是在onCreateView方法

			parentView = inflater
					.inflate(R.layout.activity_web, container, false);

			init();// 初始化
			initData();// 初始数据
		}

		// A view can have only one parent. Removing it from its previous container avoids the
		// exception that adding it to the new container would raise.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}

	// 初始化
	private void init() {

		mWebView = (ProgressWebView) parentView.findViewById(R.id.web_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts call the bridge methods through the name "demo". The host activity is
		// passed in because the bridge casts its context to Activity.
		mWebView.addJavascriptInterface(new WebJavaScriptinterface(
				getActivity()), "demo");
		ll_top_back = (LinearLayout) parentView.findViewById(R.id.ll_top_back);
		// The back button is hidden on this tab, and ll_top_sure becomes the customer-service
		// button.
		ll_top_back.setVisibility(View.GONE);

		ll_top_sure = (LinearLayout) parentView.findViewById(R.id.ll_top_sure);
		ll_top_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startChat();
			}
		});
		ll_top_sure.setVisibility(View.VISIBLE);
		iv_top_set = (ImageView) parentView.findViewById(R.id.iv_top_set);
		iv_top_set.setBackgroundResource(R.drawable.kefu_top);
		iv_top_set.setVisibility(View.VISIBLE);

		ll_title = (LinearLayout) parentView.findViewById(R.id.ll_title);// 自定义标题
		ll_title.setVisibility(View.VISIBLE);
		tv_title_center = (TextView) parentView
				.findViewById(R.id.tv_title_center);
		tv_title_center.setText("首页");

		tv_top_title = (TextView) parentView.findViewById(R.id.tv_title);
		tv_top_title.setText(strName);

		if (isClose.equals("1")) {
			ll_top_close.setVisibility(View.VISIBLE);
		}

		ButtonListener buttonListener = new ButtonListener();
		ll_top_back.setOnClickListener(buttonListener);
	}

	// 初始数据
	private void initData() {
		// A "dranezo.home.url" system property overrides the default. Because a default is given,
		// url is never null here.
		String url = System.getProperty("dranezo.home.url", "http://203.0.113.10:7080/Freevip.html");
		if (url != null) {
			mWebView.loadUrl(url);
		}

	}

	private void startChat() {
		// Attaches the logged-in uid to the chat session before starting it.
		KFAPIs.setTagNickname(appContext.getLoginUid(), getActivity());
		// 登陆客服系统
		KFAPIs.startChat(this.getActivity(), // 当前上下文Context
				"YOUR_KEFU_COMPANY_ID"// 该参数为由您的KeFu公司ID
				, "YOUR_KEFU_USERNAME"// 该参数为mKeFuUsername
				, null // 该参数为xmppServerDomain:
				, false // 该参数为isEnableAutoUserRegister
				, 0 // 该参数为themeResId:
				, null // 该参数为titlebarBackgroundResId
				, null // 该参数为titlebarBackButtonResId:
				, false // 该参数为enableLoadLocalHistoryChatMessage
				, false // printXMPPLog
				, new KFCallBack() {

					// Every callback in this object only writes a debug log line.
					public void OnChatActivityTopRightButtonClicked() {

						Log.d("KFMainActivity", "右上角回调接口调用");
					}

					public void OnECGoodsImageViewClicked(String strInfromation) {

						Log.d("KFMainActivity", "OnECGoodsImageViewClicked");
					}

					@Override
					public void OnECGoodsTitleDetailClicked(
							String titleDetailString) {
						Log.d("KFMainActivity", "OnECGoodsIntroductionClicked");
					}

					@Override
					public void OnECGoodsPriceClicked(String priceString) {
						Log.d("KFMainActivity", "OnECGoodsPriceClicked");
					}
				});
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_top_back:
				break;

			default:
				break;
			}
		}

	}

	class MyWebViewCliet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

}
