/*
 * Login screen that checks a mobile number and password, then signs in on a background thread.
 * init reads the launch extras, wires the buttons and the focus listener, and prefills the
 * username from appContext.loginMobile(). A valid submit disables the login button and calls
 * initLogin. initLogin shows a cancelable progress dialog and runs ApiUserCenter.login off the
 * main thread, then returns the result through a Handler. The Handler enables the button again
 * and, on success, saves user.data and closes the screen. Other taps open the password-recovery or
 * registration screens or close this one.
 */
package com.dranezo;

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
import com.dranezo.unit.StringUtils;
import com.dranezo.unit.ToastUtil;

public class MyUserCenterLogin extends BaseActivity  implements
		View.OnClickListener {

	private Button btnLoginRegister;
	private Button btnLoginLogin;
	private Button btnLoginForgetPassword;
	private EditText etLoginUsername;
	private EditText etLoginPassword;
	private ProgressDialog dialog; // 等待进度框

	private RelativeLayout rlLoginUser; // 用户输入框布局
	private RelativeLayout rlLoginPassword; // 密码输入框布局
	private RelativeLayout login_forget_rl;

	/**
	 * Set from launch extras in init, together with iType. strLoginParam is null and iType is 0
	 * when the extra is absent.
	 */
	private String strLoginParam;
	private String strUsername;
	private String strPassword;
	private int iType = 0;
	private LinearLayout ll_top_back;
	private TextView tv_title;
	private   TextView tv_top_sure;
	private  LinearLayout  ll_top_sure;
	protected String TAG = "BaseActivity";


	private AppContext appContext;
	
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appContext = (AppContext) getApplication();
		init();
	}

	public void init() {

		iType = getIntent().getIntExtra("iType", 0);
		strLoginParam = getIntent().getStringExtra("LoginActivity");

		btnLoginLogin = (Button) findViewById(R.id.login_login_btn);
		btnLoginForgetPassword = (Button) findViewById(R.id.login_forget_password_btn);
		btnLoginForgetPassword.setOnClickListener(this);
		etLoginUsername = (EditText) findViewById(R.id.login_username_et);
		etLoginPassword = (EditText) findViewById(R.id.login_password_et);
		rlLoginUser = (RelativeLayout) findViewById(R.id.login_user_rl);
		rlLoginPassword = (RelativeLayout) findViewById(R.id.login_password_rl);
		login_forget_rl = (RelativeLayout) findViewById(R.id.login_forget_rl);


		// One listener instance serves both fields and tells them apart by view id.
		onFocusChangeListener ofc=new onFocusChangeListener();

		etLoginUsername.setOnFocusChangeListener(ofc);
		etLoginPassword.setOnFocusChangeListener(ofc);

		btnLoginLogin.setOnClickListener(this);

		ll_top_back=(LinearLayout)findViewById(R.id.ll_top_back) ;
		ll_top_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("用户登录");
		etLoginUsername.setText(appContext.loginMobile());

		tv_top_sure=(TextView)findViewById(R.id.tv_top_sure);
		tv_top_sure.setText("注册");
		tv_top_sure.setVisibility(View.VISIBLE);
		ll_top_sure=(LinearLayout) findViewById(R.id.ll_top_sure);
		ll_top_sure.setOnClickListener(this);
		ll_top_sure.setVisibility(View.VISIBLE);
	}

	/**
	 * The Handler is created here on the main thread so handleMessage can update views. The worker
	 * sets msg.what to 1 with a User when login returns one, 0 when it returns null, and -1 with
	 * the AppException when it throws.
	 */
	private void initLogin(final String userName, final String password, final boolean isR)
	{
		final Handler Login_handler= new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				} 
				// Enabled again on every outcome, because this screen stays open after a failure
				// and the user must be able to retry.
				btnLoginLogin.setEnabled(true);
				if (msg.what == 1 && msg.obj != null) 
				{
					// Only what == 1 carries a User in obj; the exception case puts an
					// AppException there. The check on what must therefore come before this cast.
					User user=(User)msg.obj;
					if(user != null)
					{
						ToastUtil.showToast(getBaseContext(), "登录成功");
						// Only user.data is stored, and the screen then finishes back to the
						// activity that started it.
						appContext.saveLoginInfo(user.data);
						finish();
					}
				} 
				else
				{
					// Any outcome except what == 1 with an object, including a thrown
					// AppException, shows this same message.
					ToastUtil.showToast(getBaseContext(), "用户名或密码错误");
				}
			}

		};
		dialog = ProgressDialog.show(this, "", "正在登录，请稍后！");
		dialog.setCancelable(true); // 设置是否可以通过点击Back键取消
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				try
				{
					User user = ApiUserCenter.login(userName, password,"");
					if(user!=null){
						msg.what = 1;
						msg.obj = user;
					}else {
						msg.what = 0;
					}
				} 
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				Login_handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front, and only the two branches that open another screen use it.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.login_login_btn:
				strUsername = etLoginUsername.getText().toString();
				// trim is applied only for the emptiness test; the untrimmed text goes to isMobile
				// and into the request.
				if (strUsername == null ||strUsername.trim().equals("")) {
					etLoginUsername.setError("请输入手机号码！");
					etLoginUsername.requestFocus();
				}else if (!StringUtils.isMobile(strUsername)) {
					etLoginUsername.setError("手机号码输入错误！");
					etLoginUsername.requestFocus();
					break;
				} else {
					// Spaces are removed from the password, unlike the username, so "a b" is sent
					// as "ab".
					strPassword = etLoginPassword.getText().toString()
							.replaceAll(" ", "");
					if (strPassword.equals("")) {
						etLoginPassword.setError("请输入登录密码！");
						etLoginPassword.requestFocus();
					} else {
						btnLoginLogin.setEnabled(false);
						initLogin(strUsername, strPassword, true);
					}
				}
				break;
			case R.id.login_forget_password_btn:
				intent.setClass(this, MyUserCenterForgetPwd.class);
				startActivity(intent);
				// This screen closes when password recovery opens, while registration leaves it on
				// the back stack.
				this.finish();
				break;
		case R.id.ll_top_back:
			this.finish();
			break;
				case R.id.ll_top_sure:
					intent.setClass(this, MyUserCenterRegedit.class);
					startActivity(intent);
					break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}


	/**
	 * On focus changes it swaps the matching row's background between the on and off drawables, so
	 * the focused field is highlighted.
	 */
	private class onFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.login_username_et:
					if (hasFocus) {
						rlLoginUser.setBackgroundResource(R.drawable.index_user_txt_bg_on);
					} else {
						rlLoginUser.setBackgroundResource(R.drawable.index_user_txt_bg_off);
					}
					break;
				case R.id.login_password_et:
					if (hasFocus) {
						rlLoginPassword.setBackgroundResource(R.drawable.index_user_txt_bg_on);
					} else {
						rlLoginPassword.setBackgroundResource(R.drawable.index_user_txt_bg_off);
					}
					break;

				default:
					break;
			}
		}

	}


}
