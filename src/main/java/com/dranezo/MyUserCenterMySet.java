/*
 * Settings screen with a back button, the installed version code, and two rows. One row runs
 * UpdateManager's update check and the other opens the about screen. Page start and end are
 * reported to StatService under the title text.
 */
package com.dranezo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.unit.UpdateManager;

public class MyUserCenterMySet extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_top_back;
	private TextView tv_title;
	private TextView tv_versionCode;
	private RelativeLayout rl3;
	private RelativeLayout rl4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_myset);
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		tv_versionCode=(TextView) findViewById(R.id.tv_versionCode);
		// If the package lookup throws, the exception is swallowed and the version field keeps
		// whatever text it had.
		try {
			PackageInfo info =getPackageManager().getPackageInfo(getPackageName(), 0);
			// This is the integer versionCode, not the versionName string, so a build with code 12
			// shows "12".
			tv_versionCode.setText(String.valueOf(info.versionCode));
		} catch (Exception e) {
		}
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl3.setOnClickListener(this);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		rl4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_top_back:
				this.finish();
				break;
			case R.id.rl3:
				UpdateManager.getUpdateManager().checkAppUpdate(this, true);
				break;
			case R.id.rl4:
				intent.setClass(this, MyUsercenterAbout.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
