/*
 * Edits the signed-in user's nickname. init pre-fills the field from the stored login info, the
 * save button checks that the name is not blank, and SetNickName sends it to the server on a
 * background thread whose status code is handled on the main thread. On success the new name and
 * any returned AppToken are stored and the screen closes, so MyUserCenterSet rebinds its labels
 * from the stored info when it resumes.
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

/**
 * 修改昵称
 * 
 */
public class MyUserCenterSetName extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_top_back;// 返回按钮
	private TextView tv_title;// 标题
	private TextView tv_top_sure;// 保存
	private LinearLayout ll_top_sure;// 保存
	private ClearEditText et_my_nickname;

	private AppContext appContext;
	/**
	 * Login info read in onCreate, which supplies the userId and AppToken for the upload.
	 */
	private static User.Data user;
	private ProgressDialog dialog;// 提交等待进度条

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_set_name);
		appContext = (AppContext) getApplication();
		appContext.initLoginInfo(); // 初始化登录信息
		// With no logged-in user the login screen is opened and this one finishes, but init still
		// runs below.
		if (!appContext.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(MyUserCenterSetName.this, MyUserCenterLogin.class);
			startActivity(intent);
			this.finish();
		}
		user = appContext.getLoginInfo();
		init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改昵称");
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		ll_top_sure = (LinearLayout) findViewById(R.id.ll_top_sure);
		ll_top_sure.setVisibility(View.VISIBLE);
		ll_top_sure.setOnClickListener(this);
		tv_top_sure = (TextView) findViewById(R.id.tv_top_sure);
		tv_top_sure.setText("保存");
		tv_top_sure.setVisibility(View.VISIBLE);
		et_my_nickname = (ClearEditText) findViewById(R.id.et_my_nickname);
		// The literal string "null" means no nickname, so the field is left empty.
		if (!user.userName.equals("null")) {
			et_my_nickname.setText(user.userName);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:
			MyUserCenterSetName.this.finish();
			break;
		case R.id.ll_top_sure:
			String strUsername=et_my_nickname.getText().toString();
			// Names that are empty or only whitespace get an inline error, but a name that passes
			// is sent untrimmed.
			if(strUsername==null||strUsername.trim().equals("")){
				et_my_nickname.setError("请输入昵称!");
				et_my_nickname.requestFocus();	
				return;
			}
			SetNickName(user.userId, et_my_nickname.getText()
					.toString());
			break;
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * 上传服务器 替换 昵称
	 */
	private void SetNickName(String UserID, String value) {
		// 提交数据后的结果
		Handler handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				// Dismissed for every outcome before the result is shown.
				if (dialog != null) {
					dialog.dismiss();// 清除等待进度条
				}
				if (msg.what == 200) {
					ToastUtil.showToast(getBaseContext(), "设置成功");
					// The local name changes only after the server reports 200, so the stored and
					// server values match, and a returned token replaces the stored one only when
					// it is non-empty.
					appContext.ModifyProperty("user.username", value);
					String appkey = (String) msg.obj;
					if (appkey != null && !appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);
					}
					MyUserCenterSetName.this.finish();
				}else if(msg.what==-100){
					ToastUtil.showToast(getBaseContext(), "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(MyUserCenterSetName.this, MyUserCenterLogin.class);
					startActivity(intent);
					MyUserCenterSetName.this.finish();
				} else {
					ToastUtil.showToast(getBaseContext(), "设置失败");
				}
			}
		};
		dialog = ProgressDialog.show(this, "", "正在提交，请稍后！");
		dialog.setCancelable(true);
		new Thread() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The server's code 200 becomes 200 and -100 becomes -100, any other code
					// becomes 0, and any exception becomes -1; the handler reports 0 and -1 alike
					// as failure.
					String strJson = ApiUserCenter.UserSingleModify(UserID,"userName", value, user.AppToken);
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = jso.optString("AppToken");
					}else if(jso.getString("code").equals("-100")){
						msg.what=-100;
					} else {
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



	@Override
	public void onResume() {
		super.onResume();
		// The page name is the title text that init set.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}

}
