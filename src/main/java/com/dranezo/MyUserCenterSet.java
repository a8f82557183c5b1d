/*
 * Shows the signed-in user's profile and lets them replace the avatar, open the nickname or
 * password screens, or log out. Replacing the avatar is a chain of activity results. The popup
 * starts the camera or the gallery, either result goes to the system crop screen, and the cropped
 * bitmap is shown, saved locally and sent to the server as Base64. After a successful upload the
 * profile is fetched again, saved to the application's login store and rebound by Init. Network
 * calls run on plain threads and post an integer status code to a main-thread Handler, and Init
 * also runs again on every resume.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUrl;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.CircleBitmapDisplayer;
import com.dranezo.unit.FileUtil;
import com.dranezo.unit.ReadImgToBinary;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public class MyUserCenterSet extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_top_back;// 返回按钮
	private TextView tv_title;// 标题
	private RelativeLayout rl_mydata_icon;// 头像布局
	private ImageView iv_tavatar;// 用户头像
	private TextView tv_mydata_nickname;// 昵称
	private TextView tv_mydata_level;// 等级
	private TextView tv_mydata_city;// 城市
	private RelativeLayout rl_mydata_nickname;// 昵称布局
	private TextView tv_mydata_mobile;// 手机号码
	private RelativeLayout rl_mydata_pwd;// 修改密码
	private Button bt_exit;// 退出登陆按钮

	/**
	 * Init overwrites this with the stored login info each time it runs, and its userId is the
	 * account sent with the avatar upload.
	 */
	private User.Data loginUser_model = new User.Data();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
	 * have a distinct value.
	 */
	private final static int REQUESTCODE_PICK = 0;// 相册选图标记
	private final static int REQUESTCODE_TAKE = 1;// 相机拍照标记
	private final static int REQUESTCODE_CUTTING = 2;// 图片裁切标记

	private Context mContext;
	private static AppContext appContext;
	private String urlpath;// 图片本地路径
	/**
	 * The camera is told to write this name under DraneZo on external storage, and the camera
	 * branch of onActivityResult builds the same path by hand, so the two must change together.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 头像文件名称
	/**
	 * Login info read in onCreate, whose AppToken is sent with both server calls; GetUserInfo
	 * saves the refreshed profile to appContext and not here.
	 */
	private static User.Data user;
	private ProgressDialog dialog;// 提交等待进度条
	
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_set);
		// Shows the default avatar while loading or on failure, caches in memory and on disk, uses
		// RGB_565 to store two bytes per pixel instead of four, and draws through
		// CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)// 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.defaultavatar)// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer(5)) // 圆角显示
				.build();// 构建完成
				
		
		appContext = (AppContext) getApplication();
		
		appContext.initLoginInfo(); // 初始化登录信息
		// With no logged-in user the login screen is opened and this one finishes, but the rest of
		// onCreate still runs in this call.
		if(!appContext.isLogin()){
			Intent intent = new Intent();
			intent.setClass(MyUserCenterSet.this, MyUserCenterLogin.class);
			startActivity(intent);
			this.finish();
		}
		user = appContext.getLoginInfo();		
		mContext = this;
		Init();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("NewApi")
	private void Init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人资料");
		rl_mydata_icon = (RelativeLayout) findViewById(R.id.rl_mydata_icon);
		rl_mydata_icon.setOnClickListener(this);
		iv_tavatar = (ImageView) findViewById(R.id.iv_tavatar);
		tv_mydata_level = (TextView) findViewById(R.id.tv_mydata_level);
		tv_mydata_nickname = (TextView) findViewById(R.id.tv_mydata_nickname);
		tv_mydata_city = (TextView) findViewById(R.id.tv_mydata_city);
		tv_mydata_mobile = (TextView) findViewById(R.id.tv_mydata_mobile);
		rl_mydata_nickname = (RelativeLayout) findViewById(R.id.rl_mydata_nickname);
		rl_mydata_nickname.setOnClickListener(this);
		rl_mydata_pwd = (RelativeLayout) findViewById(R.id.rl_mydata_pwd);
		rl_mydata_pwd.setOnClickListener(this);
		loginUser_model = appContext.getLoginInfo();
		// Labels are bound only for a user with a non-empty userId; otherwise they keep their
		// layout text and bt_exit gets no listener.
		if (loginUser_model != null && !loginUser_model.userId.isEmpty()) {
			try {
				if (loginUser_model.headPicture != null
						&& !loginUser_model.headPicture.isEmpty()) {
					
					// headPicture is a path relative to the API host, so it is joined with a
					// slash; any exception here is ignored and the default avatar stays.
					imageLoader.displayImage(ApiUrl.URL_API_HOST + "/"+loginUser_model.headPicture, iv_tavatar, options);
				}
			} catch (Exception e) {
			}

			tv_mydata_level.setText("VIP"+ loginUser_model.level);
			// The literal string "null" means no nickname, so the label is left unchanged.
			if (!loginUser_model.userName.equals("null")) {
				tv_mydata_nickname.setText(loginUser_model.userName);
			}
			tv_mydata_city.setText(loginUser_model.areaId);
			// 手机号码中间四位用星号遮挡
			String strmobile = loginUser_model.userId;
			// The prefix length is length minus (length − 3), which is 3, and the tail starts at
			// index 7, so 12345678901 becomes 123****8901; a userId shorter than 7 characters
			// throws StringIndexOutOfBoundsException.
			String ss = strmobile.substring(0,strmobile.length()-strmobile.substring(3).length());
			ss += "****" + strmobile.substring(7);
			tv_mydata_mobile.setText(ss);
			bt_exit = (Button) findViewById(R.id.bt_exit);
			bt_exit.setOnClickListener(this);
		}
	}

	/** 自定义弹出框 */
	private SelectPicPopupWindow menuWindow;

	/** 点击事件 监听 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_mydata_icon:
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(
					(View) findViewById(R.id.mainLayout),
					Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.rl_mydata_nickname:
			intent.setClass(MyUserCenterSet.this, MyUserCenterSetName.class);
			startActivity(intent);
			break;
		case R.id.rl_mydata_pwd:
			intent.setClass(MyUserCenterSet.this, MyUserCenterSetPwd.class);
			startActivity(intent);
			// The password screen replaces this one, so going back from it does not return here.
			this.finish();
			break;
		case R.id.bt_exit:
			new AlertDialog.Builder(MyUserCenterSet.this).setTitle("系统提示")
					.setMessage("确定退出系统吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {									
									// Login info is cleared before the app-wide exit runs.
									appContext.cleanLoginInfo(); // 清除缓存
									AppManager.getAppManager().AppExit(MyUserCenterSet.this);								
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			
			break;
		case R.id.ll_top_back:
			MyUserCenterSet.this.finish();
			break;
		default:
			break;
		}
	}

	// 相册按钮，拍摄按钮
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismissed before either choice launches the camera or the gallery.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:
				Intent takeIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ "/DraneZo", IMAGE_FILE_NAME)));
				startActivityForResult(takeIntent,
						REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:
				Intent pickIntent = new Intent(
						Intent.ACTION_PICK, null);
				// Lets the user pick any image type from external media; the content Uri it
				// returns goes to the crop step.
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent,
						REQUESTCODE_PICK);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 选图、拍照、裁切后返回处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				// A cancelled pick can return a null Intent, and the resulting
				// NullPointerException is caught and logged, so nothing is cropped.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case REQUESTCODE_TAKE:// 调用照相机
			// The photo is in the file passed as EXTRA_OUTPUT, so data is not read, and the path
			// is rebuilt from the same directory and name.
			if (resultCode != RESULT_OK) {// 取消拍照
				break;
			}
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/DraneZo/avatarImage.jpg");
			startPhotoZoom(Uri.fromFile(temp));

			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			// A cancelled crop returns no Intent, and the avatar is left unchanged.
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks for a 1:1 crop at 300x300, and return-data true makes the crop screen return the
		// bitmap in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent,
				REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Only the Base64 string is uploaded; the file saved to urlpath and the drawable stay
			// local. The preview is set before the server answers, so a failed upload still shows
			// the new picture until Init reloads the stored one.
			String imgstr = ReadImgToBinary.imgToBase64(photo);
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(null, photo);
			urlpath = FileUtil.saveFile(mContext, "temphead.jpg", photo);
			iv_tavatar.setImageDrawable(drawable);
			SetHeadImg(loginUser_model.userId, imgstr);
			// 把头像上传到服务器
		}
	}

	/**
	 * 上传服务器 替换 头像
	 */
	private void SetHeadImg(String UserID, String value) {
		// 提交数据后的结果
		Handler handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {

				// On 200 the progress dialog stays open, because GetUserInfo dismisses it when the
				// refreshed profile arrives, and a non-empty AppToken from the reply replaces the
				// stored token.
				if (msg.what == 200) {
					ToastUtil.showToast(getBaseContext(), "设置图像成功");
					String appkey = (String) msg.obj;
					if (appkey != null && !appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);						
					}
					GetUserInfo(UserID);
				}else if(msg.what==-100){
					if (dialog != null) {
						dialog.dismiss();
					}
					ToastUtil.showToast(getBaseContext(), "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(MyUserCenterSet.this, MyUserCenterLogin.class);
					startActivity(intent);
					MyUserCenterSet.this.finish();
				} else {
					if (dialog != null) {
						dialog.dismiss();// 清除等待进度条
					}
					ToastUtil.showToast(getBaseContext(), "设置图像失败");
				}
			}

		};
		dialog = ProgressDialog.show(this, "", "正在提交，请稍后！");
		// Back can close the dialog, but the upload thread keeps running and its result is still
		// handled.
		dialog.setCancelable(true);
		new Thread() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The server's code 200 becomes 200 and -100 becomes -100, any other code
					// becomes 0, and any exception becomes -1 with the exception in obj; the
					// handler treats 0 and -1 alike as failure.
					String strJson = ApiUserCenter.UserSingleModify(UserID,"headPicture", value, user.AppToken);
					JSONObject jso = new JSONObject(strJson);
					if (jso.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj=jso.optString("AppToken");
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

	/**
	 * 获取用户信息
	 * 
	 * @param UserID
	 */
	public void GetUserInfo(String UserID) {
		// 提交数据后的结果
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				// Dismisses the dialog that SetHeadImg left open, whatever the outcome.
				if (dialog != null) {
					dialog.dismiss();// 清除等待进度条
				}

				/** 处理UI **/
				if (msg.what == 200) {// 获取数据成功
					User user = (User) msg.obj;
					if (user != null) {
						// 在程序里面保存用户登录信息
						appContext.cleanLoginInfo();
						appContext.saveLoginInfo(user.data);
						// 重新绑定页面原始数据
						Init();
					}
				}else if(msg.what==-100){
					ToastUtil.showToast(mContext, "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(mContext, MyUserCenterLogin.class);
					startActivity(intent);
					MyUserCenterSet.this.finish();
				}
			}
		};
		new Thread() {
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					User userinfo = ApiUserCenter.GetUserInfo(UserID,user.AppToken);
					if (userinfo != null) {
						if (userinfo.code.equals("200")) {
							msg.what = 200;
							msg.obj = userinfo;
						}else if(userinfo.code.equals("-100")){
							msg.what=-100;
						} else {
							msg.what = 0;
						}
					} else {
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

	/**
	 * onResume posts this runnable, which sends message 1 so that handleMessage calls Init, and
	 * labels changed on the nickname screen show on return. The handler field is assigned after
	 * this one, but it is read only when the runnable runs.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(0x01);
		}
	};
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Init();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		handler.post(runnable);
		// The page name sent to StatService is the title text set by Init, so Init must have run
		// before this.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
