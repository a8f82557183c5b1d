/*
 * Lets a logged-in user pay an order with a cash-voucher account and its password. The order
 * arrives as a serialized OrderModel in the launching Intent. onCreate checks the login and binds
 * the top bar, then starts a background fetch of account names that fills a list; tapping a name
 * copies it into the input field. The continue button needs a non-empty name and opens a password
 * dialog, whose confirm button calls Pay on a worker thread. Pay's Handler closes the shared
 * ProgressDialog, then opens a success page, shows a toast or opens an error page, depending on
 * the message code.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.adapter.UserNameAdapter;
import com.dranezo.model.OrderModel;
import com.dranezo.model.User;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.AppException;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.ClearEditText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 现金券支付实现类
 */
public class XianPay extends BaseActivity implements View.OnClickListener {


    /**
     * Source of login state; onCreate copies the logged-in user from it, and both API calls use
     * that user's userId and AppToken.
     */
    private AppContext appContext;

    private EditText edit_username, edit_password;

    private TextView tv_title, tv_top_sure;

    private LinearLayout ll_top_back, ll_top_sure;


    /**
     * Starts as an empty Data so the field is never null before onCreate replaces it with
     * getLoginInfo.
     */
    private User.Data user = new User.Data();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_top_back:
                finish();
                break;
            case R.id.ll_top_sure:
                // The name comes from the ClearEditText, which a tap in the name list can fill,
                // and it is passed on to prefill the dialog's username field.
                String loginname = et_my_nickname.getText().toString();
                // An empty name marks the field with an error and focuses it instead of opening
                // the password dialog.
                if (loginname.equals("")) {
                    et_my_nickname.setError("请输入营销会员账号！");
                    et_my_nickname.requestFocus();
                } else {
                    showCustomDialog(loginname);


                }
                break;
            default:
                break;
        }
    }

    /**
     * Progress spinner created by Pay and closed by Pay's Handler; it is separate from the local
     * password Dialog in showCustomDialog.
     */
    private ProgressDialog dialog;

    /**
     * 接收传递过来的订单
     */
    private OrderModel order_model = new OrderModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xian_name_list);

        appContext = (AppContext) getApplication();
        appContext.initLoginInfo();

        // When not logged in, the login page opens and this activity is finished, but finish does
        // not return, so the rest of onCreate still runs.
        if (!appContext.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, MyUserCenterLogin.class);
            startActivity(intent);
            finish();
        }

        user = appContext.getLoginInfo();

        // init starts the name fetch, which reads user.userId and user.AppToken, so user must be
        // assigned before this call.
        init();

        //传递
        order_model = (OrderModel) getIntent().getSerializableExtra("OrderModel");
        // Without an OrderModel extra there is nothing to pay, so a toast is shown and the
        // activity is finished.
        if (order_model == null) {
            ToastUtil.showToast(getBaseContext(), "已失效");
            finish();
        }

    }

    private ClearEditText et_my_nickname;
    /**
     * Set only when the name fetch succeeds; the item click handler indexes it by the same
     * positions the adapter was built from.
     */
    private List<String> ls;
    private ListView lv_username;

    /**
     * 顶部栏初始化
     */
    private void init() {

        ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
        ll_top_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("现金券支付");


        tv_top_sure = (TextView) findViewById(R.id.tv_top_sure);
        tv_top_sure.setText("继续");
        tv_top_sure.setVisibility(View.VISIBLE);


        ll_top_sure = (LinearLayout) findViewById(R.id.ll_top_sure);
        ll_top_sure.setOnClickListener(this);
        ll_top_sure.setVisibility(View.VISIBLE);

        et_my_nickname = (ClearEditText) findViewById(R.id.et_my_nickname);
        lv_username = (ListView) findViewById(R.id.lv_username);

        lv_username.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name replaces the field's text, ready for the continue button.
                String value = ls.get(position);
                et_my_nickname.setText(value);
            }
        });

        //生成名单
        GetUserNameList();


    }

    /**
     * 输入密码对话框
     *
     * @param _textDialog
     */
    protected void showCustomDialog(String _textDialog) {
        // A new Dialog is built on each call, and edit_username and edit_password are repointed to
        // its views, which the confirm listener then reads.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loginpwddialog);
        edit_username = (EditText) dialog.findViewById(R.id.login_username_et);
        edit_password = (EditText) dialog.findViewById(R.id.login_password_et);
        edit_username.setText(_textDialog);
        Button button = (Button) dialog.findViewById(R.id.bt_right);
        button.setOnClickListener(new View.OnClickListener() {
            //设置确定按钮
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // An empty password only shows a toast and leaves the dialog open for another try.
                if (edit_password.getText().toString().isEmpty()) {
                    ToastUtil.showToast(getBaseContext(), "请输入密码");//密码不能为空
                    return;
                } else {
                    // The dialog closes before Pay so that the progress spinner takes its place.
                    dialog.dismiss();

                    Pay(edit_username.getText().toString(), edit_password.getText().toString());
                }
            }
        });
        Button buttonleft = (Button) dialog.findViewById(R.id.bt_left);
        buttonleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * 支付方法
     */
    private void Pay(String UserName, String Password) {
        // Created with no Looper argument on the UI thread, so handleMessage runs on the main
        // thread, where the toasts and startActivity calls happen.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Codes from the worker: 1 means paid, 0 means the server refused with a message,
                // and any other value means the call or the parse failed.
                if (msg.what == 1) {

                    Intent intent = new Intent();
                    intent.setClass(XianPay.this, GoodsPaySuccess.class);
                    intent.putExtra("OrderID", order_model.orderId);
                    startActivity(intent);
                    finish();

                } else if (msg.what == 0) {
                    // The text is the server's "msg" value, lowercased along with the whole
                    // response.
                    ToastUtil.showToast(getBaseContext(), (String) msg.obj);
                } else {

                    Intent intent = new Intent();
                    intent.setClass(XianPay.this, GoodsPayError.class);
                    intent.putExtra("OrderID", order_model.orderId);
                    startActivity(intent);
                    finish();
                }
            }
        };

        // The spinner is assigned to the field so the Handler can close it whatever the outcome.
        dialog = ProgressDialog.show(XianPay.this, "", "正在支付，请稍后！");
        // The spinner cannot be cancelled, so the order is not paid again while its payment runs.
        dialog.setCancelable(false);

        new Thread() {
            @SuppressLint("NewApi")
            public void run() {
                Message msg = new Message();
                try {

                    //调用支付接口
                    String strJson = ApiGoods.OrderPay(user.userId, order_model.goodId, order_model.price, "3", order_model.orderId, UserName, Password, user.AppToken);

                    // Lowercasing the whole response lets the "code" and "msg" keys match in any
                    // case; values are lowercased too, so a message "OK" reaches the toast as
                    // "ok".
                    JSONObject jso = new JSONObject(strJson.toLowerCase());

                    // Only the exact string "200" counts as success; for example code "500" gives
                    // what 0 and carries the server's msg.
                    if (jso.getString("code").equals("200")) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                        msg.obj = jso.getString("msg");
                    }

                } catch (AppException e) {
                    e.printStackTrace();
                    // A network or API failure gives code -1, which sends the user to the error
                    // page.
                    msg.what = -1;
                    msg.obj = e;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON, or lacks "code" or "msg", also gives -1.
                    msg.what = -1;
                    msg.obj = e;
                }
                // Exactly one message is sent per attempt, so the spinner is always closed.
                handler.sendMessage(msg);
            }
        }.start();
    }


/**
 * 生成名单
 */


    private void GetUserNameList() {

        // Only code 1 binds the list; an empty or null result (0) or a failure (-1) leaves the
        // ListView with no adapter, so no names can be tapped.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ls = (List<String>) msg.obj;

                    UserNameAdapter unadapter = new UserNameAdapter(XianPay.this, ls);
                    lv_username.setAdapter(unadapter);

                }

            }
        };

        new Thread() {
            @SuppressLint("NewApi")
            public void run() {
                Message msg = new Message();
                try {

                    List<String> ls = ApiGoods.GetUserNameList(user.userId, user.AppToken);
                    // A null or empty list is reported as 0 rather than bound.
                    if (ls != null && ls.size() > 0) {
                        msg.what = 1;
                        msg.obj = ls;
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


    @Override
    public void onResume() {
        super.onResume();
        // The title text names the page for statistics; onPause ends the page under the same name.
        StatService.onPageStart(this, tv_title.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, tv_title.getText().toString());
    }

}
