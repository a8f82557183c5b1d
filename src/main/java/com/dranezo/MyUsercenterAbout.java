/*
 * Shows the About page with its title and the installed app's versionName. Two rows open the user
 * service agreement and the contact page in WebActivity, each passing that page's URL and name as
 * extras. The back control finishes the activity, and onResume and onPause report the page to
 * StatService under its title.
 */
package com.dranezo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class MyUsercenterAbout extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_top_back;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	TextView tv_title;
	TextView tv_versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_about);
		ll_top_back = (LinearLayout)findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		rl3 = (RelativeLayout)findViewById(R.id.rl3);
		rl3.setOnClickListener(this);
		rl4 = (RelativeLayout)findViewById(R.id.rl4);
		rl4.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
    	tv_title.setText("关于星禾");
    	tv_versionCode = (TextView)findViewById(R.id.tv_versionCode);


		try {
			// Looks up this app's own package name; if NameNotFoundException is thrown, the
			// version text is simply not set.
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			tv_versionCode.setText("当前版本："+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Built before the switch; only the two row cases fill in the url and name extras and
		// start WebActivity with it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_top_back://顶部返回
			finish();
			break;
		case R.id.rl3://用户服务协议
			intent.putExtra("url",  "http://wap.mobile.example/App/ShowUserPromised");
			intent.putExtra("name", "用户服务协议");
			intent.setClass(MyUsercenterAbout.this, WebActivity.class);
			startActivity(intent);
			break;
			
		case R.id.rl4://联系我们
			intent.putExtra("url",  "http://wap.mobile.example/App/Aboutus");
			intent.putExtra("name", "联系我们");
			intent.setClass(MyUsercenterAbout.this, WebActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * The title set in onCreate names this page for StatService, and onPause ends the same page.
	 */
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, tv_title.getText().toString());
	}
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());

	}
}
