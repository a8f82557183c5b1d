/*
 * Shows the logged-in user's receiving addresses in a list and runs the load, delete and edit
 * requests for them. onCreate sends a user who is not logged in to the login screen, reads the
 * goods model and type value from the intent, wires the top bar, then calls getAddressList. Each
 * request runs on a background thread and posts its result to a Handler created on the calling
 * thread. For a load, that Handler shows exactly one of the loading, empty, network error and list
 * views. The request methods are static and read static fields set in onCreate and init, so they
 * work only after an instance has been created.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.adapter.AddressAdapter;
import com.dranezo.model.Goods;
import com.dranezo.model.ReceiveAddress;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class MyUsercenterAddress extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static reference to the current screen. It is the Context for toasts, progress dialogs and
	 * the adapter, and it is finished when the server reports an expired login.
	 */
	private static MyUsercenterAddress mContext;
	private ImageView iv_top_set;
	private LinearLayout ll_top_back, ll_top_sure;
	/**
	 * At the end of each load, exactly one of these panels or the list is visible: ll_IsLoad while
	 * loading, ll_NotDate for an empty result, and ll_networkerror for any failure.
	 */
	private static LinearLayout ll_NotDate, ll_IsLoad, ll_networkerror;
	private TextView tv_title;
	private static ListView lv_myaddress;
	private static User.Data user;
	private static AppContext appContext;
	/**
	 * Shared by delAddress and EditAddress and dismissed in their handlers. A second request
	 * replaces this reference before the first one finishes.
	 */
	private static ProgressDialog dialog;
	private static Goods goods_model;
	/**
	 * Passed unchanged to AddressAdapter together with goods_model.
	 */
	private static String TypeValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_address);
		mContext = this;

		appContext = (AppContext) getApplication();
		appContext.initLoginInfo();
		// finish() only schedules closing, so the rest of onCreate still runs. The getLoginInfo()
		// result read next may then be null, and the load treats that case as an error.
		if (!appContext.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(this, MyUserCenterLogin.class);
			startActivity(intent);
			this.finish();
		}
		user = appContext.getLoginInfo();

		// Either extra may be absent, which leaves the field null.
		goods_model = (Goods) getIntent().getSerializableExtra("GoodsModel");
		TypeValue = getIntent().getStringExtra("TypeValue");

		// init has to run before getAddressList, because the load dereferences the views found
		// there.
		init();// 初始化
		getAddressList();
	}

	// 初始化
	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);

		ll_top_sure = (LinearLayout) findViewById(R.id.ll_top_sure);
		ll_top_sure.setOnClickListener(this);
		iv_top_set = (ImageView) findViewById(R.id.iv_top_set);
		// ll_top_sure is reused as the add-address button and shows the add icon.
		ll_top_sure.setVisibility(View.VISIBLE);
		iv_top_set.setVisibility(View.VISIBLE);
		iv_top_set.setBackgroundResource(R.drawable.addr_add_ico);

		lv_myaddress = (ListView) findViewById(R.id.lv_myaddress);

		ll_networkerror = (LinearLayout) findViewById(R.id.ll_networkerror);
		ll_networkerror.setOnClickListener(this);
		ll_NotDate = (LinearLayout) findViewById(R.id.ll_NotDate);
		ll_IsLoad = (LinearLayout) findViewById(R.id.ll_IsLoad);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");

	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_top_back:// 返回
			this.finish();
			break;
		case R.id.ll_top_sure:// 添加地址
			intent.setClass(this, MyUserCenterAddressAdd.class);
			startActivity(intent);
			break;
		// Tapping the error panel retries the load.
		case R.id.ll_networkerror:// 点击重新加载
			getAddressList();
			break;

		}

	}

	// 获取收货地址
	public static void getAddressList() {
		// Shows only the loading panel until the Handler receives the result.
		ll_NotDate.setVisibility(View.GONE);
		ll_IsLoad.setVisibility(View.VISIBLE);
		ll_networkerror.setVisibility(View.GONE);
		lv_myaddress.setVisibility(View.GONE);

		// The no-argument Handler binds to the Looper of the calling thread. Calls from the UI
		// thread therefore make handleMessage run there, where it may change views.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// what == 1 means the request returned a list. Any other value shows the error
				// panel, including the default 0 that is sent when user is null.
				if (msg.what == 1) {
					List<ReceiveAddress> list = (List<ReceiveAddress>) msg.obj;
					// A null list and an empty list both show the empty panel.
					if (list != null && list.size() > 0) {
						AddressAdapter adapter = new AddressAdapter(mContext,
								list, lv_myaddress, appContext.getLoginUid(),
								goods_model, TypeValue);
						lv_myaddress.setAdapter(adapter);
						ll_NotDate.setVisibility(View.GONE);
						ll_IsLoad.setVisibility(View.GONE);
						ll_networkerror.setVisibility(View.GONE);
						lv_myaddress.setVisibility(View.VISIBLE);
					} else {
						ll_NotDate.setVisibility(View.VISIBLE);
						ll_IsLoad.setVisibility(View.GONE);
						ll_networkerror.setVisibility(View.GONE);
						lv_myaddress.setVisibility(View.GONE);
					}
				} else {
					ll_NotDate.setVisibility(View.GONE);
					ll_IsLoad.setVisibility(View.GONE);
					ll_networkerror.setVisibility(View.VISIBLE);
					lv_myaddress.setVisibility(View.GONE);
				}

			}
		};

		new Thread() {
			public void run() {
				// A new Message has what = 0. If user is null and no exception is thrown, that 0
				// is what gets sent.
				Message msg = new Message();
				try {
					if (user != null) {
						List<ReceiveAddress>list = ApiUserCenter.GetAddressList(
								user.userId, user.AppToken);
						msg.what = 1;
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks a failure. The exception is stored in obj, but the Handler checks
					// only what.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 删除收货地址
	public static void delAddress(final String id) {

		// Result codes: 200 saves any new token and reloads the list, and -100 opens login and
		// closes this screen. Anything else shows a failure toast, which covers 0 for other server
		// codes and -1 for exceptions.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
				if (msg.what == 200) {
					ToastUtil.showToast(mContext, "删除地址成功");
					String appkey = (String) msg.obj;
					// The server may return a fresh token. optString yields an empty string when
					// the key is missing, so only a non-empty token is stored.
					if (appkey != null && !appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);
					}
					// Reloads so that the deleted address disappears from the list.
					getAddressList();
				} else if (msg.what == -100) {
					ToastUtil.showToast(mContext, "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(mContext, MyUserCenterLogin.class);
					mContext.startActivity(intent);
					mContext.finish();
				} else {
					ToastUtil.showToast(mContext, "删除地址失败");
				}
			}
		};

		// The dialog can be dismissed with back, but the request keeps running and its Handler
		// still acts on the result.
		dialog = ProgressDialog.show(mContext, "", "正在提交，请稍后！");
		dialog.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String strJson = ApiUserCenter.DelAddress(id, user.userId,
							user.AppToken);
					// The reply's "code" string selects the message. JSON parse errors are caught
					// along with network errors and become -1. For example,
					// {"code":"200","AppToken":"t"} gives what 200 and obj "t".
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = jso.optString("AppToken");
					} else if (jso.getString("code").equals("-100")) {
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

	// 修改地址
	public static void EditAddress(final ReceiveAddress _model) {
		// Same flow as delAddress, but sends the whole edited address model. Only the toast texts
		// differ.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
				if (msg.what == 200) {
					ToastUtil.showToast(mContext, "修改地址成功");
					String appkey = (String) msg.obj;
					if (appkey != null && !appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);
					}
					getAddressList();
				} else if (msg.what == -100) {
					ToastUtil.showToast(mContext, "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(mContext, MyUserCenterLogin.class);
					mContext.startActivity(intent);
					mContext.finish();
				} else {
					ToastUtil.showToast(mContext, "修改地址失败");
				}
			}
		};

		dialog = ProgressDialog.show(mContext, "", "正在提交，请稍后！");
		dialog.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String strJson = ApiUserCenter.EditAddress(_model,
							user.userId, user.AppToken);
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = jso.optString("AppToken");
					} else if (jso.getString("code").equals("-100")) {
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

	public void onResume() {
		super.onResume();
		// The title text is the page name for Baidu StatService. onPause ends the page with the
		// same text, so the two names must match.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}

}
