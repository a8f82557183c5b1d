/*
 * First step of password recovery: the user enters a mobile number, asks for an SMS code, then
 * submits the code for checking. sendCheckCode runs the send request on a worker thread and
 * reports to the field handler. On success the send button stays disabled while a 60-second
 * MyCount countdown rewrites its label. CheckCode checks the code through its own local handler,
 * and on success passes the number and code to MyUserCenterForgetPwd02 and closes this screen. A
 * -100 result sends the user to the login screen instead.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.StringUtils;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.ClearEditText;

import org.json.JSONObject;

public class MyUserCenterForgetPwd extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_top_back;
	private TextView tv_title;
	private Button  btn_second_sendcode;
	private ClearEditText et_my_mobile, et_my_mobile_second_smscode;
	private RelativeLayout rl_my_mobile_second_submit;
	/**
	 * Only used for the label shown before the first tick; the MyCount ticks write the seconds
	 * after that.
	 */
	private int recLen = 60;
	/**
	 * The countdown that is running, kept so onDestroy can cancel it.
	 */
	private MyCount mc;
	private AppContext appContext;
	private ProgressDialog dialog;
	private static User.Data user;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:
			finish();
			break;
		case R.id.btn_second_sendcode:
			String strPhone = et_my_mobile.getText().toString();
			if (strPhone == null || strPhone.trim().equals("")) {
				et_my_mobile.setError("请输入手机号码！");
				et_my_mobile.requestFocus();
				break;
			}
			if (!StringUtils.isMobile(strPhone)) {
				et_my_mobile.setError("请输入正确的手机号码！");
				et_my_mobile.requestFocus();
				break;
			}
			// The button stops taking taps before the request starts. It is made tappable again by
			// a failed send or by MyCount.onFinish, so taps cannot fire several sends at once.
			btn_second_sendcode.setClickable(false);
			sendCheckCode(strPhone, "1");
			break;
		case R.id.rl_my_mobile_second_submit:
			String strUsername = et_my_mobile.getText().toString();
			if (strUsername == null || strUsername.trim().equals("")) {
				et_my_mobile.setError("请输入手机号码！");
				et_my_mobile.requestFocus();
				break;
			}
			if (!StringUtils.isMobile(strUsername)) {
				et_my_mobile.setError("请输入正确的手机号码！");
				et_my_mobile.requestFocus();
				break;
			}
			// Spaces are removed before the empty check, so "12 34" is sent as "1234" and a code
			// of only spaces counts as empty.
			String strPhoneCode = et_my_mobile_second_smscode.getText().toString().replaceAll(" ", "");
			if(strPhoneCode.equals("")){
				et_my_mobile_second_smscode.setError("请输入短信验证码！");
				et_my_mobile_second_smscode.requestFocus();
				break;
			}
			// The mobile number is passed as the UserID argument of CheckCode.
			CheckCode(strUsername, strPhoneCode);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_forget_pwd);

		appContext = (AppContext) getApplication();
		appContext.initLoginInfo();
		user = appContext.getLoginInfo();
		init();
	}

	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
		
		btn_second_sendcode = (Button) findViewById(R.id.btn_second_sendcode);
		btn_second_sendcode.setOnClickListener(this);
		et_my_mobile = (ClearEditText) findViewById(R.id.et_my_mobile);
		et_my_mobile_second_smscode = (ClearEditText) findViewById(R.id.et_my_mobile_second_smscode);
		rl_my_mobile_second_submit = (RelativeLayout) findViewById(R.id.rl_my_mobile_second_submit);
		rl_my_mobile_second_submit.setOnClickListener(this);
	}
	

	/**
	 * 发送验证码
	 * @param mobile
	 * @param smsType
	 */
	private void sendCheckCode(final String mobile,final String smsType) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// true gives what 1 and false gives what 0. Only AppException is caught, which
					// goes out as what -1 with the exception in obj.
					Boolean issend = ApiUserCenter.sendCodeByMobile(mobile,smsType);
					if(issend){
						msg.what = 1;
					}else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	// 获取验证码UI Handler
	final Handler handler = new Handler() {
		// Built with the default Handler constructor on the main thread, so the worker thread's
		// messages are handled on the UI thread.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(getBaseContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
				// The first label reads 60 seconds; recLen is reset to 60 for the next send.
				btn_second_sendcode.setText(recLen + "秒后点击重发验证码");
				btn_second_sendcode.setBackgroundResource(R.drawable.btn_gray_off);
				recLen = 60;
				// 60000 ms in 1000 ms steps: the first onTick shows about 59 or 60, and onFinish
				// restores the button after the full minute.
				mc = new MyCount(60*1000, 1000);  
		        mc.start();
			} else if (msg.what == 0) {
				ToastUtil.showToast(getBaseContext(), "获取验证码失败");
				et_my_mobile.requestFocus();
				btn_second_sendcode.setClickable(true);
				btn_second_sendcode.setEnabled(true);
			}  else if (msg.what == -1) {
				((AppException) msg.obj).makeToast(MyUserCenterForgetPwd.this);
				// The AppException shows its own toast, and the button becomes tappable again so
				// the user can retry at once.
				btn_second_sendcode.setClickable(true);
				btn_second_sendcode.setEnabled(true);
			}
		}
	};
	
	/**
	 * 验证码验证
	 * 
	 * @param UserID
	 */
	private void CheckCode(final String UserID, final String smsCode) {
		// UI Handler
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// A new AppToken is stored only when it is non-empty, and the next screen gets the
				// phone number and code as the extras "UserID" and "smsCode".
				if (msg.what == 200) {
					String appkey = (String) msg.obj;
					if (appkey != null&&!appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);
					}
					Intent intent = new Intent();
					intent.putExtra("UserID", UserID);
					intent.putExtra("smsCode", smsCode);
					intent.setClass(MyUserCenterForgetPwd.this, MyUserCenterForgetPwd02.class);
					startActivity(intent);
					finish();
				} else if (msg.what == -100) {
					ToastUtil.showToast(getBaseContext(), "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(MyUserCenterForgetPwd.this, MyUserCenterLogin.class);
					startActivity(intent);
					finish();
				}else {
					ToastUtil.showToast(getBaseContext(), "验证失败");
				}
			}
		};

		// The dialog can be cancelled, but the check keeps running and its result is still
		// handled.
		dialog = ProgressDialog.show(this, "", "正在验证，请稍后！");
		dialog.setCancelable(true);

		new Thread() {
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					// A response without a "code" key makes getString throw, which gives -1 and
					// the "验证失败" toast.
					String strJson = ApiUserCenter.CheckMoblieCode(UserID, smsCode);
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = jso.optString("AppToken");
					}else if(jso.getString("code").equals("-100")){
						msg.what = -100;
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


	/**
	 * Inner class, so it can reach btn_second_sendcode directly; onTick rewrites the label and
	 * onFinish restores the button's look, text and tap handling.
	 */
	class MyCount extends CountDownTimer {  
		 public MyCount(long millisInFuture, long countDownInterval) {  
			 super(millisInFuture, countDownInterval);  
			 }  
	      @Override  
	      public void onFinish() {  
	            	btn_second_sendcode.setBackgroundResource(R.drawable.btn_public_bg);
	            	btn_second_sendcode.setText("获取验证码");
	            	btn_second_sendcode.setClickable(true);
	            	btn_second_sendcode.setEnabled(true);
	            }  
	      @Override  
	      public void onTick(long millisUntilFinished) {  
	    	  // Integer division rounds down, so 59999 ms shows as 59 seconds.
	    	  btn_second_sendcode.setText((millisUntilFinished / 1000) + "秒后点击重发验证码");  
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cooldown ends with the screen.
		if (mc != null) {
			mc.cancel();
		}
	}
}
