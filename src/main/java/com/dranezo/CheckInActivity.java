/*
 * Runs a points check-in as soon as the screen opens and shows the outcome. onCreate reads the
 * logged-in user from the application, binds the views, then calls checkIn, which runs
 * ApiUserCenter.GetPoints on a background thread and posts one Message to the handler. The handler
 * runs on the main thread and maps the message code to a screen state. On success it shows the
 * check-in panel and writes the returned value and a checked-in flag into the app's user
 * properties. On an expired login it opens the login screen, and on other failures it closes.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.ToastUtil;

import org.json.JSONObject;

public class CheckInActivity extends BaseActivity{
	private LinearLayout ll_checkin;
	private Button btn_check_in_submit;
	private TextView tv_checkin_tip,tv_checkin_gold;
	private AppContext appContext;
	private User.Data user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		appContext = (AppContext) getApplication();
		// This must be set before checkIn starts, because the worker thread reads userId and
		// AppToken from it.
		user = appContext.getLoginInfo();
		init();
		checkIn();
	}

	private void init() {
		ll_checkin = (LinearLayout) findViewById(R.id.ll_checkin);
		btn_check_in_submit = (Button) findViewById(R.id.btn_check_in_submit);
		tv_checkin_tip = (TextView) findViewById(R.id.tv_checkin_tip);
		tv_checkin_gold = (TextView) findViewById(R.id.tv_checkin_gold);
		ButtonListener buttonlistener = new ButtonListener();
		btn_check_in_submit.setOnClickListener(buttonlistener);
	}
	
	/**
	 * The handler is built in a field initializer, so it belongs to the main thread and may touch
	 * views. Only the matching branch changes the screen.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200 && msg.obj != null) {
				String base = (String) msg.obj;//剩余积分数量
				ll_checkin.setVisibility(View.VISIBLE);
				tv_checkin_tip.setText("签到成功 \n+5积分");
				// The server's data.msg text is stored as the user's IntegralCost, then
				// CheckPoints is set to "1".
				appContext.ModifyProperty("user.IntegralCost", base);
				appContext.ModifyProperty("user.CheckPoints", "1");//今日已签到
				tv_checkin_gold.setVisibility(View.GONE);
			}
			else if (msg.what == -100) { //登录失效
				ToastUtil.showToast(getBaseContext(),
						"登陆已失效,请重新登陆！");
				Intent intent = new Intent();
				intent.setClass(CheckInActivity.this, MyUserCenterLogin.class);
				startActivity(intent);
				finish();
			}else if (msg.what == 0 && msg.obj != null) {
				String base = (String) msg.obj;
				finish();
				ToastUtil.showToast(getBaseContext(), base);
			}else if (msg.what == -1 && msg.obj != null) {
				finish();
			}
		}
	};
	
	
	private void checkIn(){
		new Thread() {
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					String jsonstr = ApiUserCenter
							.GetPoints(user.userId, "1", "签到",user.AppToken);
					// A null response makes isEmpty throw. The catch below turns that into what
					// -1.
					if (!jsonstr.isEmpty()) {
						JSONObject jsonObject = new JSONObject(jsonstr);
						String code = (String) jsonObject.get("code");
						if (code.equals("200")) {
							msg.what = 200;
						} else if (code.equals("-100")) {
							msg.what = -100;
						}
						// data.msg is read for every code. If it is missing, the JSONException
						// lands in the catch, and even a "200" reply becomes -1.
						msg.obj = jsonObject.getJSONObject("data").get(
								"msg");
					} else {
						msg.what = -1;
						msg.obj = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = "";
				}
				// This is outside the try, so each check-in posts exactly one message.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The submit button only closes the screen; the check-in already ran in onCreate.
	 */
	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_check_in_submit:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
