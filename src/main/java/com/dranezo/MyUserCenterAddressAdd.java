/*
 * Lets a logged-in user enter or edit one receive address and saves it to the server. onCreate
 * sends users who are not logged in to the login screen, and init fills the form when an existing
 * ReceiveAddress arrives as the "AddressModel" extra. The save button checks each field in turn,
 * then builds a ReceiveAddress and hands it to initSave. initSave calls the API on a worker thread
 * and passes the result code back to a main-thread Handler. The region line is picked on
 * SelectCity, which this screen opens, and is written into tv_city by the static IUHandler.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.ReceiveAddress;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.StringUtils;
import com.dranezo.unit.ToastUtil;

import org.json.JSONObject;

public class MyUserCenterAddressAdd extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_top_back, ll_city, ll_top_sure;
	private static TextView tv_city, tv_title;
	private TextView tv_top_sure;
	private EditText et_address_name, et_address_tel, et_address_address,
			et_code;

	private AppContext appContext;
	private ProgressDialog dialog;
	private static User.Data user;

	/**
	 * An empty ID marks a new address, and initSave then calls Address_Add instead of EditAddress.
	 * isDefault is carried over unchanged from the address being edited, or sent as "false" for a
	 * new one.
	 */
	private String ID = "", isDefault = "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_address_add);

		appContext = (AppContext) getApplication();
		// Login info is loaded before isLogin is asked, so the check sees the stored state.
		appContext.initLoginInfo();
		if (!appContext.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(this, MyUserCenterLogin.class);
			startActivity(intent);
			finish();
		}
		// Kept in a static field; the save thread reads userId and AppToken from it.
		user = appContext.getLoginInfo();

		init();

	}

	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_city.setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_top_sure = (LinearLayout) findViewById(R.id.ll_top_sure);
		ll_top_sure.setVisibility(View.VISIBLE);
		ll_top_sure.setOnClickListener(this);
		tv_top_sure = (TextView) findViewById(R.id.tv_top_sure);
		tv_top_sure.setText("保存");
		tv_top_sure.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");

		et_address_name = (EditText) findViewById(R.id.et_address_name);
		et_address_tel = (EditText) findViewById(R.id.et_address_tel);
		et_address_address = (EditText) findViewById(R.id.et_address_address);
		et_code = (EditText) findViewById(R.id.et_code);

		// Edit mode: the passed address fills the form, and its id and default flag are kept for
		// the save.
		ReceiveAddress maddress = (ReceiveAddress) getIntent().getSerializableExtra("AddressModel");
		if(maddress!=null){
			et_address_name.setText(maddress.name);
			et_address_tel.setText(maddress.phone);
			// fullAddress is stored as region, a newline, then detail, the same form that onClick
			// builds. "R\nD" gives region R and detail D; any other number of parts leaves both
			// fields as they were.
			String[] fulladdress = maddress.fullAddress.split("\n");
			if(fulladdress.length==2){
			
				et_address_address.setText(fulladdress[1]);
				tv_city.setText(fulladdress[0]);
			}
			et_code.setText(maddress.postCode);	
			
			ID = maddress.id;
			isDefault = maddress.isDefault;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_top_back:
			finish();
			break;
		case R.id.ll_top_sure:
			String strUsername = et_address_name.getText().toString();
			// Each check that fails marks its field or shows a toast, then breaks out of the
			// switch, so nothing is sent until every field has a value.
			if (strUsername == null || strUsername.trim().equals("")) {
				et_address_name.setError("请输入姓名!");
				et_address_name.requestFocus();
				break;
			}
			String StrMobile = et_address_tel.getText().toString();
			if (StrMobile == null || StrMobile.trim().equals("")) {
				et_address_tel.setError("请输入手机号!");
				et_address_tel.requestFocus();
				break;
			} else {
				if (!StringUtils.isMobile(StrMobile)) {
					et_address_tel.setError("手机号码输入错误！");
					et_address_tel.requestFocus();
					break;
				}
			}
			String StrCity = tv_city.getText().toString();
			// The placeholder text "选择区域" counts as no region chosen.
			if (StrCity == null || StrCity.trim().equals("")||StrCity.trim().equals("选择区域")) {
				ToastUtil.showToast(getBaseContext(), "请选择区域!");
				break;
			}
			String StrAddress = et_address_address.getText().toString();
			if (StrAddress == null || StrAddress.trim().equals("")) {
				et_address_address.setError("请输入详细地址!");
				et_address_address.requestFocus();
				break;
			}
			String StrCode = et_code.getText().toString();
			if (StrCode == null || StrCode.trim().equals("")) {
				et_code.setError("请输入邮政编码!");
				et_code.requestFocus();
				break;
			}
			ReceiveAddress ra = new ReceiveAddress();
			// Joined with "\n" so that init can split it back into region and detail.
			ra.fullAddress = StrCity+"\n"+StrAddress;
			ra.name = strUsername;
			ra.phone = StrMobile;
			ra.postCode = StrCode;
			ra.id = ID;
			ra.isDefault = isDefault;
			
			initSave(user.userId,ra);
			
			break;
		case R.id.ll_city:
			intent.setClass(this, SelectCity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a progress dialog, sends the address on a new thread, and lets the Handler built here,
	 * on the main thread, react to the result.
	 */
	private void initSave(final String UserID, final ReceiveAddress ra) {
		// UI Handler
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				// The dialog is closed on every outcome before the code is checked.
				if (dialog != null) {
					dialog.dismiss();
				}
				// 200 means saved, -100 means the login has expired, and 0 or -1 (an exception)
				// fall through to the failure toast.
				if (msg.what == 200) {
					ToastUtil.showToast(getBaseContext(), "新增地址成功");
					String appkey = (String) msg.obj;
					// optString gives "" when the response has no AppToken, so the stored token is
					// replaced only when a new one comes back.
					if (appkey != null&&!appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);
					}
					MyUsercenterAddress.getAddressList();
					finish();
				} else if (msg.what == -100) {
					ToastUtil.showToast(getBaseContext(), "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(MyUserCenterAddressAdd.this, MyUserCenterLogin.class);
					startActivity(intent);
					finish();
				}else {
					ToastUtil.showToast(getBaseContext(), "新增地址失败");
				}
			}
		};

		// The dialog can be cancelled, but that only hides it; the request thread keeps running
		// and the Handler still acts on the result.
		dialog = ProgressDialog.show(this, "", "正在提交，请稍后！");
		dialog.setCancelable(true);

		new Thread() {
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					//新增地址
					String strJson = "";
					// The two API calls take the user ID and the address in opposite order.
					if (ra.id.isEmpty()){
						strJson = ApiUserCenter.Address_Add(UserID,ra,user.AppToken);
					}else {
						//编辑地址
						strJson = ApiUserCenter.EditAddress(ra,UserID,user.AppToken);
					}
					// A response without a "code" key makes getString throw, which ends in the -1
					// branch.
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = jso.optString("AppToken");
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

	/**
	 * Static, so other screens can post to it; only what 1 is handled, and it sets the region text
	 * from the "AreaName" string in the message's Bundle.
	 */
	public static Handler IUHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundleData = msg.getData();
			switch (msg.what) {
			case 1:
				tv_city.setText(bundleData.getString("AreaName"));
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// The title text "收货地址" is used as the page name for the StatService start and end calls.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
