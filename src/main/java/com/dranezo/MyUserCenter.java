/*
 * Shows the user-centre screen as a fragment: a cached layout whose header switches between a
 * login prompt and the signed-in user's name, avatar and points, plus four order-count badges, an
 * address line and a points total. Each onResume posts message 1 to the handler field, which reads
 * the login info from the shared AppContext and, when a user ID is present, calls
 * GetOrderStatusByUserid. That method fetches the counts on a new thread and hands the result to a
 * second handler, which fills the badges. onClick sends taps to settings, login, order lists
 * filtered by type, addresses, check-in, a web page or the KFAPIs chat through startChat.
 * onCreateView must run first, since the handlers and onClick use the views and appContext it
 * sets.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.dranezo.model.OrderNum;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUrl;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.CircleBitmapDisplayer;
import com.dranezo.unit.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MyUserCenter extends Fragment implements View.OnClickListener {
      
	/**
	 * Inflated once and kept, so later onCreateView calls reuse the same view tree and the view
	 * fields stay valid.
	 */
	private View parentView;
	/**
	 * Static, so every instance of this fragment shares the one application context assigned in
	 * onCreateView.
	 */
	private static AppContext appContext;
	
	private LinearLayout ll_top_back;
	private LinearLayout ll_top_sure;
	private LinearLayout ll_title;
	private TextView tv_title_center,tvlogin,tvUserName,tvvip;
	private RelativeLayout rl_login,rlUserInfo,rl_vip;
	/**
	 * Filled from the login info on first creation; the refresh in handler reads the login info
	 * again rather than this field.
	 */
	private User.Data user;
	private RelativeLayout body_4,body_5,body_6;
	private LinearLayout ll_pay,ll_pay2,ll_pay3,ll_pay4;
	private TextView tv_num1,tv_num2,tv_num3,tv_num4,tvaddr,tv_Integral;
	
	// 圆角头像
	DisplayImageOptions options;
	private String tempcoor = "gcj02";
	private ImageView iv_tavatar,iv_top_set,iv_dot;
	private String level;
	 
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Builds the layout and wires listeners only on the first call; later calls skip straight
		// to detaching and returning the cached view.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.usercenter_home, container, false); 
			appContext = (AppContext) getActivity().getApplication();
			// initLoginInfo is called before getLoginInfo so that the login data is loaded before
			// it is read.
			appContext.initLoginInfo();
			user = appContext.getLoginInfo();
			// Logs the device into the chat service as a visitor, before startChat can be used
			// from the body_5 row.
			KFAPIs.visitorLogin(getActivity());
			
			// 初始化异步加载图片插件
			options = new DisplayImageOptions.Builder()

			.showImageOnLoading(R.drawable.defaultavatar) // 设置图片下载期间显示的图片
			.showImageOnFail(R.drawable.defaultavatar)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new CircleBitmapDisplayer(5)).build();

			ll_top_back = (LinearLayout) parentView.findViewById(R.id.ll_top_back);
			ll_top_back.setVisibility(View.GONE);

			ll_title = (LinearLayout) parentView.findViewById(R.id.ll_title);
			ll_title.setVisibility(View.VISIBLE);
			tv_title_center = (TextView) parentView.findViewById(R.id.tv_title_center);
			tv_title_center.setText("我的优选");
			
			tvlogin = (TextView) parentView.findViewById(R.id.tv_login);
			tvUserName = (TextView) parentView.findViewById(R.id.tvUserName);
			tvvip = (TextView) parentView.findViewById(R.id.tvvip);
			rlUserInfo = (RelativeLayout) parentView.findViewById(R.id.rlUserInfo);
			rl_vip =  (RelativeLayout) parentView.findViewById(R.id.rl_vip);
			rl_vip.setOnClickListener(this);
			
			// iv_top_set, ll_top_sure
			iv_top_set = (ImageView) parentView.findViewById(R.id.iv_top_set);
			iv_dot = (ImageView) parentView.findViewById(R.id.iv_dot);
			// The title bar's right-hand slot shows a settings icon, and tapping ll_top_sure opens
			// MyUserCenterSet's sibling screen MyUserCenterMySet.
			iv_top_set.setBackgroundResource(R.drawable.set); 
			iv_top_set.setVisibility(View.VISIBLE);
			ll_top_sure = (LinearLayout) parentView.findViewById(R.id.ll_top_sure);
			ll_top_sure.setOnClickListener(this);
			ll_top_sure.setVisibility(View.VISIBLE);
			
			// iv_tavatar, rl_login
			iv_tavatar = (ImageView) parentView.findViewById(R.id.iv_tavatar);
			rl_login = (RelativeLayout) parentView.findViewById(R.id.rl_login);			
			rl_login.setOnClickListener(this);
			body_4 = (RelativeLayout) parentView.findViewById(R.id.body_4);
			body_4.setOnClickListener(this);
			body_5 = (RelativeLayout) parentView.findViewById(R.id.body_5);
			body_5.setOnClickListener(this);
			body_6 = (RelativeLayout) parentView.findViewById(R.id.body_6);
			body_6.setOnClickListener(this);
			// pay
			ll_pay = (LinearLayout) parentView.findViewById(R.id.ll_pay);
			ll_pay.setOnClickListener(this);
			tv_num1 = (TextView) parentView.findViewById(R.id.tv_num1);
			ll_pay2 = (LinearLayout) parentView.findViewById(R.id.ll_pay2);
			ll_pay2.setOnClickListener(this);
			tv_num2 = (TextView) parentView.findViewById(R.id.tv_num2);
			ll_pay3 = (LinearLayout) parentView.findViewById(R.id.ll_pay3);
			ll_pay3.setOnClickListener(this);
			ll_pay4 = (LinearLayout) parentView.findViewById(R.id.ll_pay4);
			ll_pay4.setOnClickListener(this);
			tv_num3 = (TextView) parentView.findViewById(R.id.tv_num3);
			tv_num4 = (TextView) parentView.findViewById(R.id.tv_num4);
			tvaddr = (TextView) parentView.findViewById(R.id.tvaddr);
			tv_Integral = (TextView) parentView.findViewById(R.id.tv_Integral);
		}
		// A reused view may still be attached to the container from an earlier creation; it has to
		// be detached before it is returned, because a view can have only one parent.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}
    
	
	@Override
	public void onClick(View v) {
		// One Intent serves every branch; each case sets its target class and extras and starts at
		// most one activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_top_back:
			getActivity().finish();
			break;
		/**
		 * 系统设置
		 * */
		case R.id.ll_top_sure:
			intent.setClass(getActivity(), MyUserCenterMySet.class);
			startActivity(intent);
			break;
		/**
		 * 如果没有登陆显示登陆界面
		 * 如果已登陆, 显示修改用户信息的界面
		 * */
		case R.id.rl_login:
			// The same row opens profile editing when a user is logged in and the login screen
			// otherwise.
			if(appContext.isLogin()){
				intent.setClass(getActivity(), MyUserCenterSet.class);
			}else{
				intent.setClass(getActivity(), MyUserCenterLogin.class);
			}
			startActivity(intent);			 
			break;
		case R.id.rlUserInfo:
			intent.setClass(getActivity(), MyUserCenterLogin.class);
			startActivity(intent);
			break;
		case R.id.rl_vip:
			// WebActivity reads the page address from the "url" extra and the page title from the
			// "name" extra.
			intent.putExtra("url", "http://wap.shop.example/App/VipUpgrade");
			intent.putExtra("name", "优选币规则说明");
			intent.setClass(getActivity(), WebActivity.class);
			startActivity(intent);	 
			break;
		// /** 详细订单列表*/
		case R.id.ll_pay:
			// All four order rows open MyUserCenterOrder and differ only in the "ordertype" extra,
			// taken from the matching ApiUserCenter constant.
			intent.setClass(getActivity(), MyUserCenterOrder.class);
			intent.putExtra("ordertype", ApiUserCenter.ToBePaid);
			startActivity(intent);
			break;
		// /** 等待开团*/
		case R.id.ll_pay2:
			intent.setClass(getActivity(), MyUserCenterOrder.class);
			intent.putExtra("ordertype", ApiUserCenter.ToBeShipped);
			startActivity(intent);
			break;
		// /**开团成功*/
		case R.id.ll_pay3:
			intent.setClass(getActivity(), MyUserCenterOrder.class);
			intent.putExtra("ordertype", ApiUserCenter.ToBeReceived);
			startActivity(intent);
			break;
		// /**订单完成*/
		case R.id.ll_pay4:
			intent.setClass(getActivity(), MyUserCenterOrder.class);
			intent.putExtra("ordertype", ApiUserCenter.ToBeEvaluated);
			startActivity(intent);
			break;
		// /**查看配送地址*/
		case R.id.body_4:
			intent.setClass(getActivity(), MyUsercenterAddress.class);
			startActivity(intent);
			break;
			// /**跳到客服页面*/
		case R.id.body_5:
			startChat();
			break;
			// /**跳到签到页面*/
		case R.id.body_6:
			// Check-in needs a logged-in user, so without a login the login screen opens instead.
			if(appContext.isLogin()){
				intent.setClass(getActivity(), CheckInActivity.class);
			}else{
				intent.setClass(getActivity(), MyUserCenterLogin.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取统计订单状态
	 * */
	private void GetOrderStatusByUserid(final String userid ,final String AppToken) {
	// Runs on the thread that called GetOrderStatusByUserid, which here is handler's thread, so
	// the badge views can be changed in handleMessage; codes 0 and -1 change nothing.
	final Handler handlerstatus = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				if (msg.obj != null) {
					OrderNum _model = (OrderNum) msg.obj;
					// A non-empty AppToken in the reply is saved under "user.AppToken", so later
					// requests use the renewed token.
					if (_model.AppToken != null && !_model.AppToken.isEmpty()) {// 成功
						appContext.setProperty("user.AppToken", _model.AppToken);
					}
					// A badge is shown only for a non-null count other than "0"; for example
					// bepaid "3" shows "3", while "0" or null hides tv_num1.
					if (_model.bepaid != null && !_model.bepaid.equals("0")) {
						tv_num1.setText(_model.bepaid);
						tv_num1.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_num1.setVisibility(View.GONE);
					}
					if (_model.beshipped != null && !_model.beshipped.equals("0")) {
						tv_num2.setText(_model.beshipped);
						tv_num2.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_num2.setVisibility(View.GONE);						
					}
					if (_model.bereceived != null && !_model.bereceived.equals("0")) {
						tv_num3.setText(_model.bereceived);
						tv_num3.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_num3.setVisibility(View.GONE);
					}
					if (_model.beevaluated != null && !_model.beevaluated.equals("0")) {
						tv_num4.setText(_model.beevaluated);
						tv_num4.setVisibility(View.VISIBLE);
					}
				    else
				    {
					    tv_num4.setVisibility(View.GONE);
					}
					// The address line and points total are set on every 200 reply, whatever the
					// badge counts are.
					tvaddr.setText(_model.LyInfo);
					tv_Integral.setText(_model.IntegralCost );
				}
			} 
			else if (msg.what == -100 && getActivity() != null){
				// Code -100 means the session is no longer valid, so the login screen is opened,
				// unless the tab has been left meanwhile.
				ToastUtil.showToast(getActivity(), "登陆已失效，请重新登陆！");
				Intent intent= new Intent();
				intent.setClass(getActivity(), MyUserCenterLogin.class);
				 startActivity(intent);
			}
		}
	};

	// The network request runs off the UI thread; exactly one Message is sent back whatever the
	// outcome.
	new Thread() {
		public void run() {
			Message msg = new Message();
			OrderNum nummodel = null;
			try {
			    nummodel = ApiUserCenter.GetOrderStatusByUserid(userid,AppToken);
				if (nummodel != null) {
					// The server's code string picks the message: "200" gives 200, "-100" gives
					// -100, any other code or a null result gives 0, and an AppException gives -1
					// carrying the exception.
					if (nummodel.code.equals("200")){
						msg.what = 200;
						msg.obj = nummodel;
					}
					else if(nummodel.code.equals("-100")){
						msg.what = -100;
						msg.obj = nummodel;
					}
					else {
						msg.what = 0;
						msg.obj = nummodel;
					}
				} else {
					msg.what = 0;
					msg.obj = nummodel;
				}
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			handlerstatus.sendMessage(msg);
		}
	}.start();
}
	
	@Override
	public void onStart() {
		super.onStart();
		
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");//第一个参数代表连接状态改变，第二个参数代表有消息传
		 intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
		 intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void startChat(){
		
		// Tags the chat visitor with the logged-in user ID before the chat window opens.
		KFAPIs.setTagNickname(appContext.getLoginUid(), getActivity());
		
		// Opens the chat window for the named workgroup with the given title; the callbacks only
		// write log lines.
		KFAPIs.startChat(getActivity(), "YOUR_KF_WORKGROUP", "优选小秘书", null, false,
                0, null, null, false, false,
                new KFCallBack(){
                    @Override
                    public void OnChatActivityTopRightButtonClicked(){
                        Log.d("KFMainActivity", "右上角回调接口调用");
                    }
                    
                    @Override
                    public void OnECGoodsImageViewClicked(String imageViewURL){
                    	Log.d("KFMainActivity", "OnECGoodsImageViewClicked");
                    }
                    
                    @Override
                    public void OnECGoodsTitleDetailClicked(String titleDetailString){
                    	Log.d("KFMainActivity", "OnECGoodsIntroductionClicked");
                    }
                    
                    @Override
                    public void OnECGoodsPriceClicked(String priceString){
                    	Log.d("KFMainActivity", "OnECGoodsPriceClicked");
                    }
                });

	}
	@Override
	public void onResume() {
		super.onResume();
		// Posting the runnable rather than calling the refresh directly queues message 1 for
		// handler, so the header and counts are rebuilt after each resume.
		handler.post(runnable);
	}
	 private Runnable runnable = new Runnable() {

	        @Override
	        public void run() {
	            handler.sendEmptyMessage(1);
	        }
	    };
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Handles only message 1: the logged-in branch fills the header and starts the count request,
	 * and the logged-out branch resets the header and hides all four badges and the points row.
	 */
	private Handler handler = new Handler() {
		
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
            case 1:               
				User.Data _model = appContext.getLoginInfo();	
				// A user counts as logged in only when the login info exists and its userId is
				// non-empty.
				if(_model!=null &&!_model.userId.isEmpty())
				{
					GetOrderStatusByUserid(_model.userId,_model.AppToken); 
					// The dot beside the settings icon is shown when CheckPoints is "0" and hidden
					// for any other value.
					if(_model.CheckPoints.equals("0"))
					iv_dot.setVisibility(View.VISIBLE);
					else
					iv_dot.setVisibility(View.GONE);
					tvvip.setText("积分");
					level = _model.level;
					tvlogin.setVisibility(View.GONE);
					rlUserInfo.setVisibility(View.VISIBLE);
					rl_vip.setVisibility(View.VISIBLE);
					// A userName that is empty or the literal text "null" is treated as missing,
					// and a masked user ID is shown instead.
					if(!_model.userName.isEmpty() && !_model.userName.equals("null"))// 成功
						tvUserName.setText( _model.userName);
					else
					{
						// The first part is userId.substring(0, 3) written the long way; for
						// example "12345678901" becomes "123" + "****" + "8901" = "123****8901".
						// The ID needs at least seven characters, or substring(7) throws.
						String ss =  _model.userId.substring(0,  _model.userId.length() -    _model.userId.substring(3).length())+"****"+_model.userId.substring(7);
						tvUserName.setText(ss);
					}
					if (_model.headPicture!=null && !_model.headPicture.isEmpty()) {// 成功
						try {
							// The avatar address is the API host, a slash and the stored
							// headPicture path; options shows the default avatar while loading and
							// on failure, and any exception from the call is caught and dropped.
							BaseActivity.imageLoader.displayImage(
									ApiUrl.URL_API_HOST + "/"
											+ _model.headPicture, iv_tavatar,
									options);
						} catch (Exception e) {
						}

					}
					else
					{
						iv_tavatar.setImageResource(R.drawable.defaultavatar);
					}
				}
				else
				{	
					rlUserInfo.setVisibility(View.GONE);
					tvlogin.setVisibility(View.VISIBLE);
					iv_tavatar.setImageResource(R.drawable.defaultavatar);
					tv_num1.setVisibility(View.GONE);
					tv_num2.setVisibility(View.GONE);
					tv_num3.setVisibility(View.GONE);
					tv_num4.setVisibility(View.GONE);					
					rl_vip.setVisibility(View.GONE);
				}
            	break;
              }
		}
	};
}
