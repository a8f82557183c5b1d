/*
 * Shows one order's details, looked up by the "orderId" intent extra. onCreate checks login,
 * builds image-display options and calls init, which binds the views, sets the dial and back
 * listeners and starts GetOrderDetails. That method fetches the order on a worker thread and posts
 * the model to a handler it creates. On success the handler fills the status, order info, address,
 * goods and price views. Otherwise it shows a toast and closes the screen.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.OrderDetailsModel;
import com.dranezo.model.User;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.AppException;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.BgViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 订单详情
 *
 */
public class MyUserCenterOrderDetails extends BaseActivity {

    private LinearLayout ll_top_back; //返回
    private TextView tv_title; //标题
    /**
     * Login data whose userId and AppToken are sent with the detail request.
     */
    private static User.Data user;
    private static AppContext appContext;
    /**
     * Order id from the intent, passed unchanged to the detail request.
     */
    private String OrderID = "";
    private TextView tv_orderstate; //订单状态
    private TextView tv_orderstate_list;// 订单内容
    private RelativeLayout rl_4;
    private ImageView iv_goodsurl;
    private TextView tv_goodsname;
    private TextView txt_tel; //电话
    private TextView tv_goodtype;
    private TextView tv_goodsprice;
    private TextView tv_money;
    private TextView tv_addressname;
    private TextView tv_tel;
    private TextView tv_address;

    /**
     * Loading, empty-URL and failure placeholders, memory and disk caching, and RGB_565 bitmaps,
     * which use two bytes per pixel instead of four.
     */
    DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_order_details);
        appContext = (AppContext) getApplication();
        appContext.initLoginInfo();
        if (!appContext.isLogin()) {
            // 未登陆
            Intent intent = new Intent();
            intent.setClass(this, MyUserCenterLogin.class);
            startActivity(intent);
            finish();
        }
        user = appContext.getLoginInfo();
        OrderID = getIntent().getStringExtra("orderId");
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_stub)
        .showImageForEmptyUri(R.drawable.ic_empty)
        .showImageOnFail(R.drawable.ic_error)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        init();
    }
    private void init(){
        txt_tel = (TextView) findViewById(R.id.txt_tel);
        tv_orderstate = (TextView) findViewById(R.id.tv_orderstate);
        tv_orderstate_list = (TextView) findViewById(R.id.tv_orderstate_list);
        tv_addressname = (TextView) findViewById(R.id.tv_addressname);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_goodsurl = (ImageView) findViewById(R.id.iv_goodsurl);
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_goodtype = (TextView) findViewById(R.id.tv_goodtype);
        tv_goodsprice = (TextView) findViewById(R.id.tv_goodsprice);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
        rl_4.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Dials whatever text the phone view holds. ACTION_CALL places the call directly,
                // and nothing happens when the text is empty.
                String phoneno = (String) txt_tel.getText(); // 拨打电话号码
                if (!phoneno.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + phoneno));
                    startActivity(intent);
                }
            }
        });
        ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
        ll_top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("订单详情");
        GetOrderDetails();
    }

    private void GetOrderDetails() {
        final Handler handler=new Handler()
        {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg)
            {
                // what 1 carries the model. 0 (null model) and -1 (AppException) both fall through
                // to the toast and finish.
                if(msg.what==1)
                {
                    OrderDetailsModel _model = (OrderDetailsModel)msg.obj;
                    // Status codes 1 to 4 and 6 get labels; any other value leaves the status text
                    // as the layout set it.
                    switch (Integer.parseInt(_model.status)) {
                    case 1:
                        tv_orderstate.setText("待付款");
                        break;
                    case 2:
                        tv_orderstate.setText("待发货");
                        break;
                    case 3:
                        tv_orderstate.setText("待收货");
                        break;
                    case 4:
                        tv_orderstate.setText("已完成");
                        break;
                    case 6:
                        tv_orderstate.setText("已取消");
                        break;

                    default:
                        break;
                    }
                    // Builds three lines: order number, creation time and payment time.
                    String orderremark = "订单编号  "+_model.orderId + "\n"+"创建时间  " + _model.createTime + "\n"+"付款时间  " + _model.payTime + "\n";
                    tv_orderstate_list.setText(orderremark);
                    if(!_model.fullAddress.isEmpty()){
                        // fullAddress is split on "|": for "street|recipient|phone", index 0 fills
                        // the address with line breaks removed, index 1 the name and index 2 the
                        // phone.
                        String[] addr = _model.fullAddress.split("\\|");
                        tv_addressname.setText(addr[1]);
                        tv_tel.setText(addr[2]);
                        tv_address.setText(addr[0].replace("\n", ""));
                    }
                    if(!_model.mainPicture.isEmpty()){
                        imageLoader.displayImage(_model.mainPicture, new BgViewAware(iv_goodsurl), options);
                    }
                    tv_goodsname.setText(_model.goodName);//商品
                    // The text "null" is treated like a missing attribute, so the type view keeps
                    // its layout text.
                    if(_model.goodAttribute!=null && !_model.goodAttribute.equals("null") && !_model.goodAttribute.isEmpty()){
                        tv_goodtype.setText(_model.goodAttribute);
                    }
                    // OR-ing the flag adds strike-through to the market price while keeping the
                    // paint's other flags.
                    tv_goodsprice.getPaint().setFlags(tv_goodsprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_goodsprice.setText("市场价：" + getString(R.string.OriginalPrice, _model.publicPrice));

                    // IntegralCost is parsed as a float and truncated: "12.8" gives 12 and shows
                    // the price plus 12 coins, while "0.5" gives 0 and shows only the price.
                    int frb = (int) Float.parseFloat(_model.IntegralCost);
                    if (frb > 0) {  //钱加福瑞币
                        tv_money.setText(getString(R.string.Price, _model.price) + "+"+frb+"福瑞币");
                    }else{
                        tv_money.setText(getString(R.string.Price, _model.price));
                    }
                }else{
                    ToastUtil.showToast(getBaseContext(), "获取详情失败");
                    finish();
                }
            }
        };

        // The network request runs off the UI thread; the result reaches the views only through
        // handler.
        new Thread()
        {
            public void run()
            {
                Message msg=new Message();
                OrderDetailsModel order_model=null;
                try {
                    order_model=ApiGoods.GetOrderDetails(OrderID,user.userId,user.AppToken);
                    if(order_model!=null)
                    {
                        msg.what=1;
                        msg.obj=order_model;
                    }else{
                        msg.what=0;
                        msg.obj=order_model;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what=-1;
                    msg.obj=e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing is keyed by the title set in init, so start and end carry the same
        // name.
        StatService.onPageStart(this, tv_title.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, tv_title.getText().toString());
    }
}
