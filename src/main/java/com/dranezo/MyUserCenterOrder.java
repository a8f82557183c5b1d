/*
 * Shows the logged-in user's order list, filtered by the "ordertype" intent extra, and can open a
 * customer-service chat. onCreate checks login, binds the views and calls initData. initData shows
 * the loading panel, then fetches and parses the orders on a worker thread and posts a result code
 * to the static handler. The handler stores any new AppToken and builds the list through initView,
 * sends the user to login on -100, or shows the network-error panel. The user, list, views and
 * context are static fields shared by these static methods, so onCreate must run before any of
 * them.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.baidu.mobstat.StatService;
import com.dranezo.adapter.OrderAdapter;
import com.dranezo.model.OrderModel;
import com.dranezo.model.User;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyUserCenterOrder extends BaseActivity implements
View.OnClickListener {

    private LinearLayout ll_top_back;
    private TextView tv_title;
    /**
     * Login data read in onCreate; its userId and AppToken go into the order request and into the
     * adapter.
     */
    private static User.Data user;
    /**
     * Set to the current instance in onCreate so the static methods and the handler can show
     * toasts, start activities and build the adapter.
     */
    private static MyUserCenterOrder context;
    private static AppContext appContext;
    /**
     * Replaced with a fresh list at the start of each fetch, so rows from an earlier load never
     * carry over into the next one.
     */
    private static List<OrderModel> mList = new ArrayList<OrderModel>();
    private static RefreshListView mListView;
    private static OrderAdapter mAdapter;
    /**
     * Each place that switches these four panels (no data, loading, network error, list body)
     * makes exactly one visible and hides the other three.
     */
    private static LinearLayout ll_NotDate;
    private static LinearLayout ll_IsLoad;
    private static LinearLayout ll_networkerror;
    private static LinearLayout ll_body;
    /**
     * Order filter from the launching intent, passed unchanged to the order-list request; it is
     * null when the extra is absent.
     */
    private static String ordertype = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_order);
        context = this;
        appContext = (AppContext) getApplication();
        // Loads the stored login state before the isLogin check and getLoginInfo below read it.
        appContext.initLoginInfo();
        if (!appContext.isLogin()) {
            // 未登陆
            Intent intent = new Intent();
            intent.setClass(this, MyUserCenterLogin.class);
            startActivity(intent);
            finish();
        }
        user = appContext.getLoginInfo();
        // Logs the visitor into the chat service so startChat can open a session later.
        KFAPIs.visitorLogin(this); //登陆会话相关客服帐号
        ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
        ll_top_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的订单");
        ll_NotDate = (LinearLayout) findViewById(R.id.ll_NotDate);
        mListView = (RefreshListView) findViewById(R.id.rlv_myorders);
        ordertype = getIntent().getStringExtra("ordertype");
        ll_networkerror = (LinearLayout) findViewById(R.id.ll_networkerror);
        ll_networkerror.setOnClickListener(this);
        ll_NotDate = (LinearLayout) findViewById(R.id.ll_NotDate);
        ll_IsLoad = (LinearLayout) findViewById(R.id.ll_IsLoad);
        ll_body = (LinearLayout) findViewById(R.id.ll_body);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_top_back:
            finish();
            break;
        case R.id.ll_networkerror:
            // Tapping the error panel reruns the whole fetch from the loading state.
            initData();
        default:
            break;
        }
    }

    /**
     * 加载界面初始化数据
     */
    private static void initView() {
        // An empty list shows the no-data panel and leaves the list view unconfigured, so no
        // refresh listener is attached in that case.
        if (mList == null || mList.size() == 0) {
            //空数据处理
            ll_NotDate.setVisibility(View.VISIBLE);
            ll_IsLoad.setVisibility(View.GONE);
            ll_networkerror.setVisibility(View.GONE);
            ll_body.setVisibility(View.GONE);
        } else {
            // A new adapter is built on every successful load and bound to the list just fetched,
            // with the user's token and id for its own requests.
            mAdapter = new OrderAdapter(context, mList, mListView, appContext, user.AppToken, user.userId);
            mListView.setAdapter(mAdapter);

            //刷新监听
            mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reruns the full fetch rather than appending, and initData
                    // shows the loading panel again.
                    initData();
                }
            });

            //加载更多监听
            mListView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                }
            });
            //是否可以加载更多,这里是不可以，不调接口就直接设置
            mListView.setCanLoadMore(false);
            //是否可以刷新
            mListView.setCanRefresh(true);
            //设置自动加载更多
            mListView.setAutoLoadMore(true);
            //如果你想要在刷新结束后，自动跳到新数据的第一条，设置为true
            mListView.setMoveToFirstItemAfterRefresh(true);

            mListView.setDoRefreshOnUIChanged(true);
            ll_NotDate.setVisibility(View.GONE);
            ll_IsLoad.setVisibility(View.GONE);
            ll_networkerror.setVisibility(View.GONE);
            ll_body.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being static, it reads user and ordertype from the static fields, so it works only after
     * onCreate has set them.
     */
    public static void initData() {
        ll_NotDate.setVisibility(View.GONE);
        ll_IsLoad.setVisibility(View.VISIBLE);
        ll_networkerror.setVisibility(View.GONE);
        ll_body.setVisibility(View.GONE);
        // Network access and JSON parsing run off the UI thread; their results reach the views
        // only through handler.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    mList = new ArrayList<OrderModel>();
                    String strJson = ApiUserCenter.getOrderList(user.userId, ordertype, user.AppToken);
                    JSONObject jso = new JSONObject(strJson);
                    // Code "200" means success, and each element of data.rows becomes one
                    // OrderModel. A row missing any listed key makes getString throw, which lands
                    // in the catch and reports -1.
                    if (jso.getString("code").equals("200")) {
                        JSONArray rows = jso.getJSONObject("data").getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jo = (JSONObject) rows.get(i);
                            OrderModel model = new OrderModel();
                            model.createTime = jo.getString("createTime");
                            model.fullAddress = jo.getString("fullAddress");
                            model.goodId = jo.getString("goodId");
                            model.id = jo.getString("id");
                            model.logisticsId = jo.getString("logisticsId");
                            model.logisticsInfo = jo.getString("logisticsInfo");
                            model.detailPreviewUrl = jo.getString("detailPreviewUrl");
                            model.orderId = jo.getString("orderId");
                            model.payId = jo.getString("payId");
                            model.payTime = jo.getString("payTime");
                            model.payType = jo.getString("payType");
                            model.price = jo.getString("price");
                            model.userId = jo.getString("userId");
                            model.status = jo.getString("status");
                            model.icon = jo.getString("icon");
                            model.goodName = jo.getString("goodName");
                            model.publicPrice = jo.getString("publicPrice");
                            model.mainPicture = jo.getString("mainPicture");
                            model.logisticsUrl = jo.getString("logisticsUrl");
                            model.IntegralCost = jo.getString("IntegralCost");
                            mList.add(model);
                        }
                        msg.what = 200;
                        // A 200 response without an AppToken key gives "", which the handler
                        // skips.
                        msg.obj = jso.optString("AppToken");
                    } else if(jso.getString("code").equals("-100")){
                        // -100 marks an expired login, which the handler answers by sending the
                        // user to the login screen.
                        msg.what = -100;
                    }else{
                        // Any other code is treated like success. mList is still empty here, so
                        // initView shows the no-data panel, and msg.obj stays null, which the
                        // handler's null check skips.
                        msg.what = 200;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure of any kind, network or parsing, reports -1, which the handler
                    // shows as the network-error panel.
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Receives the worker's single message per fetch and does all panel switching and list
     * binding.
     */
    static final Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {

            if (msg.what == 200) {
                String appkey = (String) msg.obj;
                if(appkey!=null && !appkey.isEmpty()){
                    // Saves the refreshed token in the app context under "user.AppToken".
                    appContext.setProperty("user.AppToken", appkey);
                }
                initView();
                // Ends the refresh indicator whether the load came from pull-to-refresh or from
                // the first load.
                mListView.onRefreshComplete();
            }else if(msg.what == -100){
                ToastUtil.showToast(context, "登陆已失效，请重新登陆！");
                Intent intent = new Intent();
                intent.setClass(context, MyUserCenterLogin.class);
                context.startActivity(intent);
                // The login screen opens and this order screen closes.
                context.finish();
            } else {
                ll_NotDate.setVisibility(View.GONE);
                ll_IsLoad.setVisibility(View.GONE);
                ll_networkerror.setVisibility(View.VISIBLE);
                ll_body.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        // Builds a filter for the chat library's connection-change, message-received and
        // workgroup-status broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");

    }
    /**
     * Opens a chat with the fixed agent account. It uses the static context, so onCreate must have
     * run first.
     */
    public static void startChat(){
        KFAPIs.startChat(context,
                "demo_agent",    // 客服账号
                "福瑞小秘书",        // 客服昵称
                null,         // 当前会话自定义数据，如商品编码等
                false,        // 是否强制会话结束，如果强制，则找下一个客服服务
                0,            // 技能组ID，如果为0，表示不指定任何技能组
                null,         // 访客头像
                null,         // 访客呢称
                false,        // 是否发送“进入会话”提示消息
                false,        // 是否允许客服端查看本次会话访客的其他会话 false表示不能查看
                new KFCallBack() { // 回调函数
                    // Only the top-right button callback shows a toast; the three goods callbacks
                    // just log.
                    @Override
                    public void OnChatActivityTopRightButtonClicked() {
                        Log.d("KFMainActivity", "右上角回调接口调用");
                        Toast.makeText(context, "右上角回调接口调用", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void OnECGoodsImageViewClicked(String imageViewURL) {
                        Log.d("KFMainActivity", "OnECGoodsImageViewClicked");
                    }

                    @Override
                    public void OnECGoodsTitleDetailClicked(String titleDetailString) {
                        Log.d("KFMainActivity", "OnECGoodsIntroductionClicked");
                    }
                    @Override
                    public void OnECGoodsPriceClicked(String priceString) {
                        Log.d("KFMainActivity", "OnECGoodsPriceClicked");
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing is keyed by the title text set in onCreate, so onPageStart and
        // onPageEnd carry the same name.
        StatService.onPageStart(this, tv_title.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, tv_title.getText().toString());
    }
}
