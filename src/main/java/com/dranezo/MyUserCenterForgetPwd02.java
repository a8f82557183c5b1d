/*
 * Second step of password recovery. It reads an SMS code and a user id from the launching Intent,
 * checks that two password entries match, and sends a reset request on a background thread.
 * onCreate loads the stored login info, or an empty User.Data, into a static field, and init then
 * overwrites its userId from the Intent, so init must run before any submit. Resetpwd shows a
 * cancelable progress dialog and calls ApiUserCenter.ResetPassWord off the main thread. It returns
 * a status code through a Handler, which on success stores any returned token and opens the login
 * screen.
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.ToastUtil;

import org.json.JSONObject;

public class MyUserCenterForgetPwd02 extends BaseActivity  implements
		View.OnClickListener {
	private EditText et_set_password;
	private EditText et_reset_password;
	private Button bt_submit;

	private ProgressDialog dialog; // 等待进度框

	private LinearLayout ll_top_back;
	private TextView tv_title;

	private AppContext appContext;
	private Boolean isHidden = true;
    /**
     * Static, so every instance of this activity shares it. onCreate replaces it, and both the
     * submit path and the worker thread read userId and AppToken from it.
     */
    private static  User.Data user;
    private String Smscode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_top_back:
				this.finish();
				break;
			case R.id.bt_submit:
			// Spaces are removed before validation, so "ab c123" counts as the 6-character
			// "abc123", and the stripped value is what gets sent.
			String strPassword = et_set_password.getText().toString()
						.replaceAll(" ", "");
				String strResetPassword = et_reset_password.getText().toString()
								.replaceAll(" ", "");
				if (strPassword.equals("")) {

					et_set_password.setError("请输入登录密码！");
					et_set_password.requestFocus();
				}
				else if (strPassword.length()<6||strPassword.length()>16) {
					et_set_password.setError("请设置6到16个字符的密码！");
					et_set_password.requestFocus();
				} else if (strResetPassword == null||strResetPassword.equals("")) {
					et_reset_password.setError("请再次输入新密码!");
					et_reset_password.requestFocus();
				} else if (!strPassword.equals(strResetPassword)) {

					et_reset_password.setError("两次输入的密码不一致");
					et_reset_password.requestFocus();
				} else {
					// Disabled until the reply arrives so repeated taps don't send several
					// requests. Only the handler's last branch (any code other than 200 or -100,
					// including what == -1 from an exception) enables it again, because the other
					// two branches leave the screen.
					bt_submit.setEnabled(false);
					Resetpwd(user.userId,Smscode,strPassword);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_forget_pwd02);
		appContext = (AppContext) getApplication();
		appContext.initLoginInfo();
		user = appContext.getLoginInfo();
		// With no saved login an empty User.Data is used, so init can still assign userId without
		// a null check.
		if(user == null)
			user = new User.Data();
		init();
	}

	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
		et_set_password = (EditText) findViewById(R.id.et_set_password);
		et_reset_password = (EditText) findViewById(R.id.et_reset_password);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
     Intent intent =  getIntent();
		// The keys "smsCode" and "UserID" must match the extras the launching activity put. A
		// missing extra gives null here, and that null is sent as is.
		Smscode = intent.getStringExtra("smsCode");
		user.userId = intent.getStringExtra("UserID");
	}

	@SuppressLint("NewApi")
	private void Resetpwd(final String UserID,final String smsCode,final String userPasswd){
		// Created on the main thread, so handleMessage runs there and may touch views. msg.what
		// carries the outcome: 200 success, -100 expired session, 0 any other server code, -1 an
		// exception.
		final Handler Resetpwd_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
				if (msg.what == 200) {
					ToastUtil.showToast(getBaseContext(), "设置密码成功");
					String appkey=(String)msg.obj;
					if (appkey!=null&&!appkey.isEmpty()){
						appContext.setProperty("user.AppToken",appkey);
					}
					Intent intent = new Intent();
					intent.setClass(MyUserCenterForgetPwd02.this,
							MyUserCenterLogin.class);
					startActivity(intent);
					MyUserCenterForgetPwd02.this.finish();
				} else if (msg.what == -100) {
					ToastUtil.showToast(getBaseContext(), "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(MyUserCenterForgetPwd02.this,
							MyUserCenterLogin.class);
					startActivity(intent);
					MyUserCenterForgetPwd02.this.finish();
				} else {
					ToastUtil.showToast(getBaseContext(), "设置密码失败");
					bt_submit.setEnabled(true);
				}
			}
		};
		dialog = ProgressDialog.show(this, "", "正在操作，请稍后！");
		// Cancelling only dismisses the dialog; the thread keeps running and the handler still
		// acts on its result.
		dialog.setCancelable(true); // 设置是否可以通过点击Back键取消
		new Thread() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					// Sends the token currently held by the static user. The reply is parsed as
					// JSON, and its "code" string chooses the branch.
					String strJson=ApiUserCenter.ResetPassWord(UserID,smsCode,userPasswd,user.AppToken);
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						// A 200 reply without an AppToken field gives "", and the stored one stays.
						msg.obj = jso.optString("AppToken");
					} else if(jso.getString("code").equals("-100")) {
						msg.what = -100;
					}
					else
					{
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				Resetpwd_handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title text is the page name, so this start pairs with the onPageEnd in onPause under
		// the same name.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
