/*
 * Shows a web page in a ProgressWebView with JavaScript enabled, using the URL and title from the
 * intent extras "url" and "name". The hardware back key steps back through the page history and
 * closes the screen only when no history is left. The top-bar back button closes at once.
 * Page-view statistics use the title as the page name.
 */
package com.dranezo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.widget.ProgressWebView;

public class WebActivity extends BaseActivity {
	private String strUrl = "";
	private String strName = "";
	private String isClose = "";// 是否加关闭按钮

	private LinearLayout ll_top_back, ll_top_sure;
	private ProgressWebView mWebView;
	private TextView tv_top_sure, tv_top_title;
	private LinearLayout ll_top_close;
	private Button btn_wifi_open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		init(); // 初始化

		initData();// 初始数据
	}

	private void init() {
		Intent intent = getIntent();
		// Either extra may be null when the launching Intent does not set it.
		strUrl = intent.getStringExtra("url");
		strName = intent.getStringExtra("name");
		mWebView = (ProgressWebView) findViewById(R.id.web_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);

		tv_top_title = (TextView) findViewById(R.id.tv_title);
		tv_top_title.setText(strName);

		if (isClose.equals("1")) {
			ll_top_close.setVisibility(View.VISIBLE);
		}

		ButtonListener buttonListener = new ButtonListener();
		ll_top_back.setOnClickListener(buttonListener);
	}

	// 初始数据
	private void initData() {
		// Without a "url" extra, nothing is loaded.
		if (strUrl != null) {
			mWebView.loadUrl(strUrl);
		}
	}

	/**
	 * 设置回退 覆盖 Activity 类的 onKeyDown(int keyCoder,KeyEvent event) 方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 改为自己后退事件
			back();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {

		if (mWebView.canGoBack())
			mWebView.goBack(); // goBack()表示返回WebView的上一页面

		else
			WebActivity.this.finish();// 关闭当前页
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Unlike the back key, this closes the screen without stepping back through history.
			case R.id.ll_top_back:
				WebActivity.this.finish();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is the title taken from the "name" extra.
		StatService.onPageStart(this, tv_top_title.getText().toString());
	}

	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_top_title.getText().toString());
	}

}
