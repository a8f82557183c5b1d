/*
 * Lets a logged-in user change their password. onCreate sends the user to the login screen when no
 * login is stored, then loads the stored login record, and init wires up the title bar and the
 * three password fields. A tap on save runs the input checks in onClick before SetPassWord is
 * called. SetPassWord sends the request on a background thread and returns the result code to a
 * Handler on the main thread, which closes the progress dialog and acts on the outcome. onResume
 * and onPause report page start and end to StatService under the title text.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.ClearEditText;

import org.json.JSONObject;

public class MyUserCenterSetPwd extends BaseActivity implements View.OnClickListener{
	private AppContext appContext;
	private TextView tv_title;
	private LinearLayout ll_top_back;
	private LinearLayout ll_top_sure;
	private TextView tv_top_sure;
	private ProgressDialog dialog;
	private ClearEditText et_oldpassword;
	private ClearEditText et_newpassword;
	private ClearEditText t_truenewpassword;
	/**
	 * Login record from AppContext: onClick checks the old password against its userPasswd, and
	 * SetPassWord sends its userId and AppToken.
	 */
	User.Data loginUser_model = new User.Data();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_set_pwd);
        appContext=(AppContext) getApplication();
        appContext.initLoginInfo();
		if(!appContext.isLogin()){
			Intent intent = new Intent();
			intent.setClass(MyUserCenterSetPwd.this, MyUserCenterLogin.class);
			startActivity(intent);
			finish();
		}
		loginUser_model = appContext.getLoginInfo();
		init();
	}

	private void init() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		ll_top_back = (LinearLayout)findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		ll_top_sure = (LinearLayout) findViewById(R.id.ll_top_sure);
		// Shows the title bar's confirm area and labels it as save; tapping it starts the password
		// change in onClick.
		ll_top_sure.setVisibility(View.VISIBLE);
		ll_top_sure.setOnClickListener(this);
		tv_top_sure = (TextView) findViewById(R.id.tv_top_sure);
		tv_top_sure.setText("保存");
		tv_top_sure.setVisibility(View.VISIBLE);
		et_oldpassword = (ClearEditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (ClearEditText) findViewById(R.id.et_newpassword);
		t_truenewpassword = (ClearEditText) findViewById(R.id.t_truenewpassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:
			finish();
			break;
			
		case R.id.ll_top_sure://更改密码
			String oldpassword = et_oldpassword.getText().toString();
			String newpassword = et_newpassword.getText().toString();
			String truenewpassword = t_truenewpassword.getText().toString();
			// Checks run in a fixed order and stop at the first failure, which sets an error on
			// that one field and focuses it; an empty old password is reported alone even if the
			// new password is also invalid.
			if(oldpassword == null || oldpassword.equals("")){
				et_oldpassword.setError("请输入原密码!");
				et_oldpassword.requestFocus();
			}else if(newpassword == null || newpassword.equals("")){
				et_newpassword.setError("请输入新密码!");
				et_newpassword.requestFocus();
			}else if(newpassword.length() < 6 || newpassword.length() > 16){
				et_newpassword.setError("请设置6到16个字符的密码！");
				et_newpassword.requestFocus();
			}else if(truenewpassword == null || truenewpassword.equals("")){
				t_truenewpassword.setError("请再次输入新密码!");
				t_truenewpassword.requestFocus();
			}else{
			// The old password is compared with the locally stored userPasswd, not by the server;
			// a request is sent only when it matches and both new entries are equal.
			if(oldpassword.equals(loginUser_model.userPasswd)){
				if(newpassword.equals(truenewpassword)){
					SetPassWord(loginUser_model.userId,newpassword);
				}else{
					t_truenewpassword.setError("两次输入的密码不一致");
					t_truenewpassword.requestFocus();
				}
			}else{
				et_oldpassword.setError("原密码错误!");
				et_oldpassword.requestFocus();
			}
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * The Handler is created on the calling main thread, so handleMessage runs there and may touch
	 * views and start activities, while run() does the network work.
	 */
	private void SetPassWord(final String UserID,final String value){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// 200 means the change was accepted: the stored login is cleared so the user has
				// to sign in again with the new password.
				if(msg.what == 200){
					
					ToastUtil.showToast(MyUserCenterSetPwd.this.getBaseContext(), "密码更改成功");
					appContext.cleanLoginInfo();
					Intent intent = new Intent();
					intent.setClass(MyUserCenterSetPwd.this, MyUserCenterLogin.class);
					MyUserCenterSetPwd.this.startActivity(intent);
					MyUserCenterSetPwd.this.finish();
				}else if(msg.what == -100){
					ToastUtil.showToast(MyUserCenterSetPwd.this.getBaseContext(), "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(MyUserCenterSetPwd.this, MyUserCenterLogin.class);
					MyUserCenterSetPwd.this.startActivity(intent);
					MyUserCenterSetPwd.this.finish();
				}else{
					ToastUtil.showToast(MyUserCenterSetPwd.this.getBaseContext(), "密码更改失败");
				}
			}

		};
		dialog = ProgressDialog.show(this, "", "正在提交，请稍后！");
		// Cancelling only hides the dialog; the thread keeps running and the Handler still acts on
		// its result.
		dialog.setCancelable(true);
		new Thread(){
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					// Asks the server to change only the userPasswd property of this user,
					// authenticated with the stored AppToken.
					String strJson = ApiUserCenter.UserSingleModify(UserID, "userPasswd",value, loginUser_model.AppToken);
					JSONObject jso = new JSONObject(strJson);
					// code is compared as a string: "200" becomes what 200, "-100" becomes -100,
					// anything else 0; a reply with no code key or invalid JSON throws and ends up
					// as what -1.
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj= jso.optString("AppToken");
					}else if(jso.getString("code").equals("-100")){
						msg.what = -100;
					}else {
						msg.what = 0;
					}
				} catch (Exception e) {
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
