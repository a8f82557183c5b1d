/*
 * Upgrades the logged-in user's VIP level with a registration code. onCreate redirects to login
 * when no login is stored, then shows the level passed in the intent's "vip" extra. onClick opens
 * the rules page in WebActivity or, for a non-empty code, calls UpgradeVIP and disables submit.
 * UpgradeVIP sends the code on a background thread, and a main-thread Handler re-enables the
 * button. It then either shows and stores the new level, or toasts the server's message or a
 * connection failure.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserCenterUpgrade extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_top_back;
	private  ProgressDialog dialog;
	/**
	 * Static, so shared by all instances of this activity; set in onCreate and read on the worker
	 * thread for userId and AppToken.
	 */
	private static User.Data user;
	private static AppContext appContext;
	private Button submit_btn;
	private TextView tv_vip;
	private TextView tv_vipnum;
	private TextView tv_title;
	private EditText regedit_code_et;
	private RelativeLayout rl_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_vip);
		appContext = (AppContext) getApplication();
		appContext.initLoginInfo();
		if (!appContext.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(MyUserCenterUpgrade.this, MyUserCenterLogin.class);
			startActivity(intent);
			finish();
		}
		user = appContext.getLoginInfo();
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("VIP升级");
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_vipnum =(TextView) findViewById(R.id.tv_vipnum);
		// If the launching intent has no "vip" extra, vip is null and the labels show the text
		// null after VIP.
		String vip=this.getIntent().getStringExtra("vip");
		tv_vip.setText("VIP" + vip );
		tv_vipnum.setText("免费领取："+vip+"次/月");
		regedit_code_et = (EditText) findViewById(R.id.regedit_code_et);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setOnClickListener(this);
	}
	//-----------点击事件----------------------
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:
			this.finish();
			break;
		case R.id.rl_title:
			Intent intent = new Intent();
			intent.putExtra("url",  "http://wap.mobile.example/App/VipUpgrade");
			intent.putExtra("name", "星禾币规则说明");
			intent.setClass(MyUserCenterUpgrade.this, WebActivity.class);
			startActivity(intent);
			break;	
		case R.id.submit_btn://升级按钮
			if(regedit_code_et.getText().toString().isEmpty()){
			ToastUtil.showToast(MyUserCenterUpgrade.this, "请输入注册码");
			}else{
				UpgradeVIP();
				// Stays disabled while the request is pending so the same code is not sent twice;
				// handleMessage enables it again for every outcome.
				submit_btn.setEnabled(false);
			}	 
			break;
		default:
			break;
		}
	}
	//--------------用户升级------------
	private void UpgradeVIP() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				submit_btn.setEnabled(true);
				// what 1 carries the new level taken from the server's data.msg; both labels are
				// updated and the level is saved under user.level through ModifyProperty.
				if (msg.what == 1) {
					String msgstr=(String) msg.obj;
					tv_vip.setText("VIP"+msgstr);
					tv_vipnum.setText("免费领取："+msgstr+"次/月");
					appContext.ModifyProperty("user.level", msgstr);
					ToastUtil.showToast(MyUserCenterUpgrade.this, "恭喜您升级成为VIP"+msgstr);
				}else if (msg.what == 0) {
					String msgstr=(String) msg.obj;
					ToastUtil.showToast(MyUserCenterUpgrade.this.getBaseContext(), msgstr);
				}else{
					ToastUtil.showToast(MyUserCenterUpgrade.this.getBaseContext(), "服务器连接失败");
				}
			}
		};
		dialog= ProgressDialog.show(this, "", "正在升级，请稍后！");
		dialog.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
										
					// Sends userId, the entered code and AppToken; the reply must hold a data
					// value that parses as a JSON object with a msg key.
					String strJson = ApiUserCenter.UpgradeVIP(user.userId, regedit_code_et.getText().toString(), user.AppToken);
					JSONObject jso = new JSONObject(strJson);	
					// getString turns data into text and it is parsed again, so a nested object
					// and a JSON-encoded string both work.
					JSONObject data = new JSONObject(jso.getString("data"));
					// msg is read before code is checked, so a reply without data.msg throws
					// JSONException and is reported as a connection failure instead of showing the
					// server's text.
					String msgstr=data.getString("msg");

					// Only code "200" counts as success (what 1); any other code passes the
					// server's msg to be shown as a toast (what 0).
					if (jso.getString("code").equals("200")) {
						msg.what = 1;
						msg.obj = msgstr;
					}else {
						msg.what = 0;
						msg.obj = msgstr;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, tv_title.getText().toString());
	}
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());

	}


}
