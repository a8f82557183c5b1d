/*
 * Binds a list of OrderModel entries to order rows in a RefreshListView, and picks each row's
 * status text, its two buttons and their click actions from the order's status. Taps lead to the
 * order details, payment, online chat, a phone call or a logistics web page, or to the static
 * CancelOrder and IGotGood calls. Those two calls send the ApiUserCenter request on a new thread
 * and pass the result back through a Handler. The handler dismisses the shared progress dialog,
 * stores any refreshed token and reloads the order screen. The user id, token, application
 * context, screen context and dialog are static, so the constructor must run before either static
 * call, and the newest adapter's values apply to all of them.
 */
package com.dranezo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranezo.AppContext;
import com.dranezo.MyUserCenterLogin;
import com.dranezo.MyUserCenterOrder;
import com.dranezo.MyUserCenterOrderDetails;
import com.dranezo.PayActivity;
import com.dranezo.R;
import com.dranezo.WebActivity;
import com.dranezo.model.OrderModel;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.RefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {	
	
	/**
	 * One image loader instance, obtained through getInstance, that getView uses to load every
	 * row's goods picture.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance(); 
	private LayoutInflater mInflater;
	
	/**
	 * Backing list, held by reference rather than copied. InsertData and AddMoreData change it in
	 * place, so it must be non-null and modifiable.
	 */
	public List<OrderModel> list = null;
	/**
	 * Static, like the fields below it: written by each constructor call and read by the static
	 * CancelOrder and IGotGood, which have no adapter instance.
	 */
	private static String AppToken;
	private static String UserId;
	private static AppContext appContext;
	
	private static Context currentContext;
	/**
	 * The progress dialog shown most recently; each result handler dismisses whatever dialog is
	 * stored here when its message arrives.
	 */
	private static ProgressDialog dialog;
	
	private RefreshListView listView ;
	
	/**
	 * Caches a row's child views. It is stored as the row's tag at the end of getView and read
	 * back when ListView hands in a recycled row.
	 */
	public class ViewHolder {
		TextView tv_orderID;
		TextView tv_orderstate;
		TextView tv_goodsname;
		TextView tv_goodsprice;
		ImageView iv_goodsurl;
		TextView tv_goodtype;
		TextView tv_money;
		Button bt_left;
		Button bt_right;
		TextView tv_button;
		RelativeLayout rl_2;
		
	}
	
	//get data
    public List<OrderModel> GetData() {
        return list;
    }
    
    //insert data
    public void InsertData(List<OrderModel> data) {
    	// Puts the new orders at the front and keeps their order. For example, inserting [C, D]
    	// into [A, B] gives [C, D, A, B].
    	this.list.addAll(0, data);
        notifyDataSetChanged();
    }
    //add more data
    public void AddMoreData(List<OrderModel> data) {
        this.list.addAll(data);
        notifyDataSetChanged();
    }
	
	/**
	 * The context must be an Activity: the pay and re-login paths cast it to Activity so that they
	 * can finish it.
	 */
	public OrderAdapter(MyUserCenterOrder context,
			List<OrderModel> data,RefreshListView listView, AppContext applicationContext, String AppToken, String UIdString){
		currentContext = context;
		this.listView = listView;
		list = data;
		OrderAdapter.AppToken = AppToken;
		UserId = UIdString;
		appContext = applicationContext;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderModel entity = list.get(position);
		ViewHolder viewHolder;
		// The options are rebuilt on every bind. Stub, empty and error drawables cover loading, a
		// missing URI and a failed load, and RGB_565 halves the memory of each pixel compared with
		// ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 构建完成
		// A recycled row already has its holder in the tag. Only a new row is inflated and has its
		// views looked up.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order, null);
			viewHolder.tv_orderID=(TextView) convertView.findViewById(R.id.tv_orderID);
			viewHolder.tv_orderstate=(TextView) convertView.findViewById(R.id.tv_orderstate);
			viewHolder.tv_goodsname=(TextView) convertView.findViewById(R.id.tv_goodsname);
			viewHolder.tv_goodsprice=(TextView) convertView.findViewById(R.id.tv_goodsprice);
			viewHolder.iv_goodsurl=(ImageView) convertView.findViewById(R.id.iv_goodsurl);
			viewHolder.tv_goodtype=(TextView) convertView.findViewById(R.id.tv_goodtype);
			viewHolder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.bt_left=(Button) convertView.findViewById(R.id.bt_left);
			viewHolder.bt_right=(Button) convertView.findViewById(R.id.bt_right);
			viewHolder.tv_button=(TextView) convertView.findViewById(R.id.tv_button);
			viewHolder.rl_2=(RelativeLayout) convertView.findViewById(R.id.rl_2);
			
		}
		// Listeners are set again on every bind so that they capture this row's entity, not the
		// order the recycled row showed before.
		viewHolder.rl_2.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent();
				intent.putExtra("orderId", entity.orderId);
				intent.setClass(currentContext, MyUserCenterOrderDetails.class);
				currentContext.startActivity(intent);
			}
		});
		
		//判断订单状态
		if(entity.status.equals(ApiUserCenter.ToBePaid)){
			viewHolder.bt_left.setVisibility(View.VISIBLE);
			viewHolder.bt_right.setVisibility(View.VISIBLE);
			viewHolder.tv_button.setVisibility(View.GONE);
			viewHolder.bt_left.setText("取消订单");
			viewHolder.bt_right.setText("立即付款");
			
			// Cancelling asks for confirmation first. Only the positive button calls CancelOrder;
			// the negative button just closes the dialog.
			viewHolder.bt_left.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new AlertDialog.Builder(
											currentContext).setTitle("系统提示")
											.setMessage("确定取消订单吗？")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {	
															String OrderNo = entity.orderId;
															CancelOrder(OrderNo);															
														}
													}).setNegativeButton("取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.dismiss();
														}
													}).show();
								}
			});
			
			viewHolder.bt_right.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {								
								// Copies only the fields the payment screen needs into a new
								// OrderModel. It is passed as a Serializable extra, and the order
								// screen is then finished.
								OrderModel gd = new  OrderModel();
								gd.orderId = entity.orderId;
								gd.goodId = entity.goodId;//商品id
								gd.goodName=entity.goodName;//商品名
								gd.icon=entity.icon;//图片地址
								gd.price=entity.price;//价格
								gd.IntegralCost=entity.IntegralCost;//福瑞币	
								
								//跳转
								Intent intent = new Intent();
								intent.setClass(
										currentContext,
										PayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("OrderModel", gd);
								intent.putExtras(bundle);	
								((Activity) currentContext).startActivity(intent);
								((Activity) currentContext).finish();
								
							}
			});
			
			viewHolder.tv_orderstate.setText("待付款");
		}
		
		
		
		// An order awaiting shipment shows both buttons together with the "arranging shipment"
		// text line.
		if(entity.status.equals(ApiUserCenter.ToBeShipped)){					
			viewHolder.bt_left.setVisibility(View.VISIBLE);
			viewHolder.bt_right.setVisibility(View.VISIBLE);
			viewHolder.tv_button.setVisibility(View.VISIBLE);
			viewHolder.tv_button.setText("正在安排发货...");
			viewHolder.tv_orderstate.setText("待发货");
			
			viewHolder.bt_left.setText("在线客服");
			
			viewHolder.bt_left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Chat is started through a static call on the order screen and
								// does not depend on this row.
								MyUserCenterOrder.startChat();
							}
			});
			
			viewHolder.bt_right.setText("客服电话");		
			viewHolder.bt_right.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String phoneno = "4001234567";
								// ACTION_CALL dials at once, without the dialer's confirmation
								// step, and Android requires the CALL_PHONE permission for it.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneno));//设定Intent内部参数
								currentContext.startActivity(intent);//使用Activity送出Inten
							}
			});
		}
		
		if(entity.status.equals(ApiUserCenter.ToBeReceived)){					
			viewHolder.bt_left.setVisibility(View.VISIBLE);
			viewHolder.bt_right.setVisibility(View.VISIBLE);
			viewHolder.tv_button.setVisibility(View.GONE);
			
			viewHolder.bt_left.setText("查看物流");			
			viewHolder.bt_left.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// WebActivity receives the order's logistics URL and the page
									// title as extras.
									intent.putExtra("url", entity.logisticsUrl);					
									intent.putExtra("name", "查看物流");
									intent.setClass(currentContext, WebActivity.class);
									currentContext.startActivity(intent);
								}
			});
			
			viewHolder.bt_right.setText("确认收货");		
			viewHolder.bt_right.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 // Receipt is confirmed in a dialog first. Only the positive
									 // button calls IGotGood with this row's order id.
									 new AlertDialog.Builder(currentContext).setTitle("系统提示").setMessage("确定收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									 	  public void onClick(DialogInterface dialog,int whichButton) {																		  
									 		  IGotGood(entity.orderId);											
               				           		}
									  }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
             				       	   	   public void onClick(DialogInterface dialog,int whichButton) {
             				       		   		dialog.dismiss();
             					           }
				                      }).show();
								}
			});
			
			viewHolder.tv_orderstate.setText("待收货");
		}
		
		// A received order hides both buttons and shows only the "ended" text. The right button
		// still gets a label and a listener, but it is not visible.
		if(entity.status.equals(ApiUserCenter.ToBeEvaluated)){					
			viewHolder.bt_left.setVisibility(View.GONE);
			viewHolder.bt_right.setVisibility(View.GONE);
			viewHolder.tv_button.setVisibility(View.VISIBLE);
			viewHolder.tv_button.setText("已结束");
			
			viewHolder.bt_right.setText("评价");
			viewHolder.bt_right.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
									}
			});
			
			viewHolder.tv_orderstate.setText("已收货");
		}
				
			viewHolder.tv_orderID.setText("订单号："+entity.orderId);
			// IntegralCost must parse as a float; its fraction is dropped. "12.9" gives 12 and
			// adds "+12" coins to the price, while "0.5" gives 0 and shows the price alone.
			int frb =(int) Float.parseFloat(entity.IntegralCost);
			if (frb>0) {
				viewHolder.tv_money.setText(currentContext.getString(R.string.Price, entity.price)+"+"+frb+"福瑞币");
			}else {
				viewHolder.tv_money.setText(currentContext.getString(R.string.Price, entity.price));
			}

			imageLoader.displayImage(entity.mainPicture, viewHolder.iv_goodsurl,options);
			
			viewHolder.tv_goodsname.setText(entity.goodName);
			viewHolder.tv_goodsprice.setText("市场价："+currentContext.getString(R.string.OriginalPrice,entity.publicPrice));
			// OR-ing in the strike-through flag keeps the paint's other flags. Binding the same
			// recycled row again leaves the flags unchanged.
			viewHolder.tv_goodsprice.getPaint().setFlags(viewHolder.tv_goodsprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		
		convertView.setTag(viewHolder);
		return convertView;
	}

    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when InsertData shifts the rows.
		return position;
	}
	
	//取消订单
	public static void CancelOrder(final String OrderID){
		// The Handler is created on the thread that calls CancelOrder, which is the click thread.
		// handleMessage therefore runs there, not on the worker thread, and the toasts and
		// activity changes happen on that thread.
		final Handler handlerCancel = new Handler(){
			@SuppressLint("NewApi")
			public void handleMessage(Message msg){
				
				if (dialog!=null) {
					dialog.dismiss();
				}
				
				// Result codes set by the worker: 200 means cancelled, -100 means the login
				// expired, 0 means the server reported another code and -1 means an exception.
				if(msg.what == 200){//取消成功
					ToastUtil.showToast(currentContext, "取消成功");
					String appkey = (String) msg.obj;
					if (appkey!=null && !appkey.isEmpty()) {
						appContext.setProperty("user.AppToken", appkey);
					}					
						// Reloads the order screen's data so that the cancelled order shows its
						// new state.
						MyUserCenterOrder.initData();	
				}else if(msg.what == -100){//登录失效
					ToastUtil.showToast(currentContext, "登陆已失效，请重新登陆！");
					Intent intent = new Intent();
					intent.setClass(
							currentContext,
									MyUserCenterLogin.class);
					currentContext.startActivity(intent);
					((Activity)currentContext).finish();
				}else{
					ToastUtil.showToast(currentContext, "取消失败");
				}
			}
			
		};
		
		// The dialog is shown before the worker starts. Being cancelable, it can be closed by the
		// user while the request still runs and reports back.
		dialog = ProgressDialog.show(currentContext, "", "正在取消订单！");
		dialog.setCancelable(true);
		new Thread(){
			public void run(){
				Message msg = new Message();
				try {
					//取消订单
					String strJson = ApiUserCenter.CancelOrder(UserId,OrderID,AppToken);
					JSONObject jso = new JSONObject(strJson);
					// A "200" reply without AppToken gives "", and the stored token stays.
					if(jso.getString("code").equals("200")){
						msg.what = 200;
						msg.obj = jso.optString("AppToken");
					}else if(jso.getString("code").equals("-100")){
						msg.what = -100;
					}else{
						msg.what=0;
					}
										
					
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handlerCancel.sendMessage(msg);
			}
		}.start();
	}
	
	//收货
		public static void IGotGood(final String OrderID){
			// Works like CancelOrder, with the receipt request and receipt messages. On success it
			// also reloads the order screen and keeps any non-empty token that is returned.
			final Handler handlerReceive = new Handler(){
				@SuppressLint("NewApi")
				public void handleMessage(Message msg){
					
					if (dialog!=null) {
						dialog.dismiss();
					}
					
					if(msg.what == 200){//收货成功
						ToastUtil.showToast(currentContext, "收货成功");
						String appkey = (String) msg.obj;
						if (appkey!=null && !appkey.isEmpty()) {
							appContext.setProperty("user.AppToken", appkey);
						}					
							MyUserCenterOrder.initData();	
					}else if(msg.what == -100){//登录失效
						ToastUtil.showToast(currentContext, "登陆已失效，请重新登陆！");
						Intent intent = new Intent();
						intent.setClass(
								currentContext,
										MyUserCenterLogin.class);
						currentContext.startActivity(intent);
						((Activity)currentContext).finish();
					}else{
						ToastUtil.showToast(currentContext, "收货失败");
					}
				}
				
			};
			
			dialog = ProgressDialog.show(currentContext, "", "正在收货！");
			dialog.setCancelable(true);
			new Thread(){
				public void run(){
					Message msg = new Message();
					try {
						//确认收货
						String strJson = ApiUserCenter.IGotGood(UserId,OrderID,AppToken);
						JSONObject jso = new JSONObject(strJson);
						if(jso.getString("code").equals("200")){
							msg.what = 200;
							msg.obj = jso.optString("AppToken");
						}else if(jso.getString("code").equals("-100")){
							msg.what = -100;
						}else{
							msg.what=0;
						}
											
						
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handlerReceive.sendMessage(msg);
				}
			}.start();
		}
	
}
