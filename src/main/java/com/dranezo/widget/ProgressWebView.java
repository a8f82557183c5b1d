package com.dranezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 带进度条的WebView: a thin bar at the top follows the page's load progress and hides at 100.
 */
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		// WebView is an AbsoluteLayout, so the bar sits at (0, 0) over the page.
		mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(mProgressBar);

		// A WebViewClient keeps followed links inside this view (and in its back history)
		// instead of handing them to the browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mProgressBar.setVisibility(GONE);
				} else {
					mProgressBar.setVisibility(VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
