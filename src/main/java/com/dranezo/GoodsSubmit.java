/*
 * Shows an order confirmation screen for one goods item taken from the launching intent, fills in
 * a receive address, and submits the order before handing it to a payment screen. onCreate checks
 * login and reads the goods and type extras. init then binds the views and fills in the prices and
 * the address; if no address came with the intent, getAddressList loads one on a background
 * thread. CreateOrder calls the order API off the main thread and passes the response code to a
 * Handler as msg.what 200, -100, 0 or -1. Goods, address, user, app context and several text views
 * are static fields shared with the static getAddressList, so it depends on init having assigned
 * them.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.Goods;
import com.dranezo.model.OrderModel;
import com.dranezo.model.ReceiveAddress;
import com.dranezo.model.User;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.BgViewAware;
import com.dranezo.widget.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

//提交商品订单
public class GoodsSubmit extends BaseActivity implements View.OnClickListener {

    /**
     * Built in onCreate and used by init to load the goods main picture, with stub, empty and
     * error drawables and memory and disk caching.
     */
    DisplayImageOptions options;

    /**
     * These views are static because the Handler in the static getAddressList writes the loaded
     * address into them.
     */
    private static TextView tv_addressname;
    private static TextView tv_tel;
    private static TextView tv_address;
    private static TextView tv_title;

    private static TextView tv_goodsname;
    private static TextView tv_goodtype;

    private LinearLayout ll_top_back;
    private RelativeLayout ll_address;
    private RelativeLayout rl_server;

    private ImageView iv_goodsurl;

    private static TextView tv_goodsprice;

    private static TextView tv_money;
    private static TextView tv_price;
    private ClearEditText et_mark;
    private Button bt_submit;

    /**
     * Comes from the "AddressModel" extra, or from the first loaded address if it is marked
     * default; submitting needs it to be non-null.
     */
    private static ReceiveAddress rad_model;
    private static Goods goods_model;
    private static AppContext appContext;
    private static User.Data user;
    /**
     * Forwarded unchanged to the order API and to the address screen; init treats the literal
     * string "null" the same as no value.
     */
    private String TypeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_submit);

        // initLoginInfo runs before isLogin, so the login check sees the stored login state.
        appContext = (AppContext) getApplication();
        appContext.initLoginInfo();
        // When not logged in, the login screen opens and this one closes without init(), so
        // none of the view fields are assigned on this path.
        if (!appContext.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, MyUserCenterLogin.class);
            startActivity(intent);
            finish();
        } else {
            user = appContext.getLoginInfo();

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // If this extra is missing, init finishes the screen.
            goods_model = (Goods) getIntent().getSerializableExtra("GoodsModel");
            TypeValue = getIntent().getStringExtra("TypeValue");
            init();
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("NewApi")
    private void init() {
        ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
        ll_top_back.setOnClickListener(this);//返回
        iv_goodsurl = (ImageView) findViewById(R.id.iv_goodsurl);
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_goodtype = (TextView) findViewById(R.id.tv_goodtype);
        if (TypeValue != null && !TypeValue.equals("null") && !TypeValue.isEmpty()) {
            tv_goodtype.setText(TypeValue);
        }
        tv_goodsprice = (TextView) findViewById(R.id.tv_goodsprice);
        ll_address = (RelativeLayout) findViewById(R.id.ll_address);

        rl_server = (RelativeLayout) findViewById(R.id.rl_server);
        rl_server.setOnClickListener(this);

        tv_addressname = (TextView) findViewById(R.id.tv_addressname);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_price = (TextView) findViewById(R.id.tv_price);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);//提交

        et_mark = (ClearEditText) findViewById(R.id.et_mark);
        // OR-ing the strike-through flag into the existing paint flags keeps the others, so the
        // market price is drawn crossed out.
        tv_goodsprice.getPaint().setFlags(tv_goodsprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("提交订单");

        if (goods_model != null) {
            imageLoader.displayImage(goods_model.mainPicture, new BgViewAware(iv_goodsurl), options);
            tv_goodsname.setText(goods_model.goodName);
            tv_goodsprice.setText("市场价：" + getString(R.string.OriginalPrice, goods_model.publicPrice));

            // IntegralCost is parsed as a float and truncated. For example, "12.8" gives 12, and
            // both prices read the formatted goodPrice followed by "+12积分". "0.5" gives 0, so no
            // points part is shown.
            int integral = (int) Float.parseFloat(goods_model.IntegralCost);
            if (integral > 0) {
                tv_price.setText(getString(R.string.Price, goods_model.goodPrice) + "+" + integral + "积分");
                tv_money.setText(getString(R.string.Price, goods_model.goodPrice) + "+" + integral + "积分");
            } else {
                tv_price.setText(getString(R.string.Price, goods_model.goodPrice));
                tv_money.setText(getString(R.string.Price, goods_model.goodPrice));
            }
        } else {
            // finish() only schedules closing, so the address code below still runs on this path.
            finish();
        }

        ll_address.setOnClickListener(this);//选择
        rad_model = (ReceiveAddress) getIntent().getSerializableExtra("AddressModel");
        if (rad_model != null) {
            tv_addressname.setText(rad_model.name);
            tv_tel.setText(rad_model.phone);
            // Newlines are removed so the full address shows on a single line.
            tv_address.setText(rad_model.fullAddress.replace("\n", ""));
        } else {
            getAddressList();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_top_back:
                finish();
                break;
            case R.id.rl_server:
                // Opens a web page explaining the platform service and shipping fees, with its
                // title passed as "name".
                intent.putExtra("url", "http://wap.store.example/App/Express.html");
                intent.putExtra("name", "平台服务费+物流费说明");
                intent.setClass(this, WebActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_submit:
                // The goods is checked first, then the address; an order is only created when both
                // are set.
                if (goods_model == null) {
                    ToastUtil.showToast(getBaseContext(), "商品错误无法领取");
                } else if (rad_model == null) {
                    ToastUtil.showToast(getBaseContext(), "请选填写收货地址");
                } else {
                    CreateOrder();
                }
                break;
            case R.id.ll_address:
                intent.setClass(this, MyUsercenterAddress.class);
                Bundle bundle = new Bundle();
                // This screen closes after starting the address screen, so goods and type are
                // passed along under the same keys onCreate reads.
                bundle.putSerializable("GoodsModel", goods_model);
                bundle.putString("TypeValue", TypeValue);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 创建订单
     */
    private void CreateOrder() {
        // The Handler is created on the main thread, since CreateOrder runs from onClick, so
        // handleMessage can update views and start activities.
        final Handler handler = new Handler() {
            @Override
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                // on failure msg.obj may be an AppException or null
                OrderModel order_model = msg.obj instanceof OrderModel ? (OrderModel) msg.obj : null;
                if (msg.what == 200) {
                    // A non-empty token from the order response replaces the stored
                    // "user.AppToken" property before going on to payment.
                    if (order_model.AppToken != null && !order_model.AppToken.isEmpty()) {
                        appContext.setProperty("user.AppToken", order_model.AppToken);
                    }

                    Intent intent = new Intent();
                    intent.setClass(GoodsSubmit.this, PayActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OrderModel", order_model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The screen closes once the order is created, so going back from payment does
                    // not return to it.
                    GoodsSubmit.this.finish();
                } else if (msg.what == -100) {
                    // 未登录
                    ToastUtil.showToast(GoodsSubmit.this, "登陆已失效，请重新登陆！");
                    Intent intent = new Intent();
                    intent.setClass(GoodsSubmit.this, MyUserCenterLogin.class);
                    startActivity(intent);
                    GoodsSubmit.this.finish();
                } else if (order_model != null) {
                    ToastUtil.showToast(GoodsSubmit.this.getBaseContext(), order_model.msg);
                } else if (msg.obj instanceof AppException) {
                    ((AppException) msg.obj).makeToast(GoodsSubmit.this);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // The address is sent as one pipe-joined string. For example, fullAddress "X",
                    // name "A", phone "1" and postCode "9" give "X|A|1|9".
                    String address = rad_model.fullAddress + "|" + rad_model.name + "|" + rad_model.phone + "|" + rad_model.postCode;
                    // The order takes the login uid, goods id and price, the typed remark, the
                    // type value and the user's token from the static user.
                    OrderModel order_model = ApiGoods.CreateOrder(
                            appContext.getLoginUid(), goods_model.goodId,
                            goods_model.goodPrice, address, et_mark.getText()
                                    .toString(), TypeValue, user.AppToken);
                    if (order_model != null) {
                        // The response code is compared as a string, so only exactly "200" or
                        // "-100" picks the matching branch.
                        if (order_model.code.equals("200")) {
                            msg.what = 200;
                            msg.obj = order_model;
                        } else if (order_model.code.equals("-100")) {
                            msg.what = -100;
                            msg.obj = order_model;
                        } else {
                            msg.what = 0;
                            msg.obj = order_model;
                        }
                    } else {
                        // A null result and an AppException both become -1. Neither carries an
                        // OrderModel; the handler shows the AppException's message.
                        msg.what = -1;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // A message is sent on every path, failures included, so the handler always gets a
                // result.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获得收货地址
     */
    public static void getAddressList() {
        // Only what == 1 is handled, so an empty list or a failure leaves the address views as
        // they were and rad_model stays null.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<ReceiveAddress> list = (List<ReceiveAddress>) msg.obj;
                    // Only the first entry is checked, and it is used only when its isDefault is
                    // the string "true". Otherwise the name view prompts the user to add a default
                    // address, and submitting then shows the missing-address toast.
                    if (list != null && list.size() > 0 && list.get(0).isDefault.equals("true")) {
                        rad_model = list.get(0);
                        tv_addressname.setText(rad_model.name);
                        tv_tel.setText(rad_model.phone);
                        tv_address.setText(rad_model.fullAddress.replace("\n", ""));
                    } else {
                        tv_addressname.setText("您还没有添加默认收货地址，请点击去添加");
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Uses the static user assigned in onCreate, so this must run after login has
                    // been confirmed.
                    List<ReceiveAddress> list = ApiUserCenter.GetAddressList(user.userId, user.AppToken);
                    if (list != null && list.size() > 0) {
                        msg.what = 1;
                        msg.obj = list;
                    } else {
                        msg.what = 0;
                        msg.obj = list;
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

    @Override
    public void onResume() {
        super.onResume();
        // tv_title is not set when the user was not logged in
        if (tv_title != null) {
            // The page is tracked under the title text, and onPause ends the same page name, so
            // start and end pair up.
            StatService.onPageStart(this, tv_title.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tv_title != null) {
            StatService.onPageEnd(this, tv_title.getText().toString());
        }
    }
}
