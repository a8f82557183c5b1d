/*
 * Runs the phone-number registration screen: it checks the phone, SMS code, registration code and
 * password fields, then calls ApiUserCenter. Both the SMS-code request and the registration run on
 * plain worker threads. Each thread posts a Message whose what is 1, 0 or -1 to a Handler created
 * on the UI thread, which updates the views. A successful code send starts a 60-second MyCount
 * countdown that locks the resend button, and a successful registration closes the screen.
 * onResume and onPause report page start and end to StatService, keyed by the title text.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;
import com.dranezo.unit.StringUtils;
import com.dranezo.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户注册
 *
 */
public class MyUserCenterRegedit extends BaseActivity implements
        View.OnClickListener {
    private EditText et_my_phone;
    private EditText et_register_password;
    private EditText et_my_phonecode;
    private EditText et_my_regeditcode;
    private Button bt_getcode;
    private TextView tv_title;
    private Button bt_submit;
    private LinearLayout ll_top_back;
    private TextView tv_userprotocol;
    private TextView btn_show_password;
    /**
     * True while the password is masked; the btn_show_password branch of onClick flips it after
     * each switch.
     */
    private Boolean isHidden = true;
    private ProgressDialog dialog;
    Resources res;
    /**
     * Only the send-failure branch of handler writes this field, clearing it to empty; the submit
     * branch reads a local variable of the same name instead.
     */
    private String strCode;// 发送验证码
    /**
     * Reset to 60 on every successful send, but the countdown text is built from
     * millisUntilFinished, not from this value.
     */
    private int recLen = 60;
    /**
     * Keeps the running countdown so onDestroy can cancel it; each successful send replaces it
     * with a new timer.
     */
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercent_regedit);
        res = this.getResources();
        init();// 初始化
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * usercent_regedit layout.
     */
    private void init() {
        btn_show_password = (TextView) findViewById(R.id.btn_show_password);
        btn_show_password.setOnClickListener(this);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        et_my_phone = (EditText) findViewById(R.id.et_my_phone);
        et_my_phonecode = (EditText) findViewById(R.id.et_my_phonecode);
        et_my_regeditcode = (EditText) findViewById(R.id.et_my_regeditcode);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("用户注册");
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_getcode = (Button) findViewById(R.id.bt_getcode);
        bt_getcode.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        tv_userprotocol = (TextView) findViewById(R.id.tv_userprotocol);
        tv_userprotocol.setOnClickListener(this);
        ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
        ll_top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_top_back:
                finish();
                break;
            // ///注册按钮
            case R.id.bt_submit:
                // The phone is checked twice: first for blank or whitespace-only text, then with
                // StringUtils.isMobile. The text is used untrimmed after that.
                String strUsername = et_my_phone.getText().toString();
                if (strUsername == null || strUsername.trim().equals("")) {
                    et_my_phone.setError("请输入手机号码！");
                    et_my_phone.requestFocus();
                    return;
                }
                if (!StringUtils.isMobile(strUsername)) {
                    et_my_phone.setError("请输入正确的手机号码！");
                    et_my_phone.requestFocus();
                    return;
                }

                // replaceAll(" ", "") strips only space characters, so "12 34" becomes "1234",
                // while tabs or other whitespace stay.
                String strPhoneCode = et_my_phonecode.getText().toString()
                        .replaceAll(" ", "");
                if (strPhoneCode.equals("")) {
                    et_my_phonecode.setError("请输入短信验证码！");
                    et_my_phonecode.requestFocus();
                    return;
                }

                String strCode = et_my_regeditcode.getText().toString()
                        .replaceAll(" ", "");
                if (strCode.equals("")) {
                    et_my_regeditcode.setError("请输入注册码！");
                    et_my_regeditcode.requestFocus();
                    return;
                }

                String strPassword = et_register_password.getText().toString()
                        .replaceAll(" ", "");
                if (strPassword.equals("")) {
                    et_register_password.setError("请输入登录密码！");
                    et_register_password.requestFocus();
                    return;
                }

                // The length is measured after spaces are stripped, so "abc 123" becomes "abc123"
                // (6 characters) and passes, but "ab 123" (5) fails.
                if (strPassword.length() < 6 || strPassword.length() > 16) {
                    et_register_password.setError("请设置6到16个字符的密码！");
                    et_register_password.requestFocus();
                    return;
                }

                // Disabling the button blocks a second submit while the request runs;
                // regedithandler enables it again for every outcome.
                bt_submit.setEnabled(false);
                Regedit(strUsername, strPassword, strPhoneCode, strCode);

                break;
            // ////获取验证码
            case R.id.bt_getcode:
                String strPhone = et_my_phone.getText().toString();
                if (strPhone == null || strPhone.trim().equals("")) {
                    et_my_phone.setError("请输入手机号码！");
                    et_my_phone.requestFocus();
                    return;
                }
                if (!StringUtils.isMobile(strPhone)) {
                    et_my_phone.setError("请输入正确的手机号码！");
                    et_my_phone.requestFocus();
                    return;
                }
                // The button stays unclickable until handler sees a failure, or until
                // MyCount.onFinish after a successful send.
                bt_getcode.setClickable(false);

                // The type string "0" is passed unchanged to ApiUserCenter.sendCodeByMobile.
                sendCheckCode(strPhone, "0");
                break;
            // /// 隐藏和显示登陆密码
            case R.id.btn_show_password:
                if (isHidden) {
                    // ////////////显示密码状态////////////////////
                    et_register_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    btn_show_password.setText("隐藏密码");

                } else {
                    // ////////////隐藏密码状态////////////////////
                    et_register_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    btn_show_password.setText("显示密码");

                }
                // The flag is flipped only after the transformation is applied, so the next click
                // does the opposite.
                isHidden = !isHidden;
                et_register_password.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_register_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            // ///查看用户协议
            case R.id.tv_userprotocol:
                // WebActivity receives the page address and title through the "url" and "name"
                // extras.
                Intent intent = new Intent();
                intent.putExtra("url", "http://wap.appvendor.example/App/TermService");
                intent.putExtra("name", "示例用户协议");
                intent.setClass(this, WebActivity.class);
                startActivity(intent);
                break;
        }

    }

    // 发送验证码
    private void sendCheckCode(final String mobile, final String smsType) {

        // The network call runs off the UI thread; the result is handed back only through handler,
        // which touches the views.
        new Thread() {// 开启一个新的线程
            @Override
            public void run() {
                Message msg = new Message();
                try {

                    Boolean issend = ApiUserCenter.sendCodeByMobile(mobile,
                            smsType);
                    if (issend) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Exactly one message is sent per attempt: what is 1 for sent, 0 for refused, or
                // -1 with the AppException in obj.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * This handler is created while the activity is being built on the UI thread, so handleMessage
     * runs there and may change the views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                Toast.makeText(getBaseContext(), "验证码发送成功", Toast.LENGTH_SHORT)
                        .show();
                bt_getcode.setText("60秒后点击重发验证码");
                bt_getcode.setBackgroundResource(R.drawable.btn_gray_off);
                recLen = 60;//每次重发时重新给秒数赋值
                // With 60000 ms and a 1000 ms interval, onTick fires about once a second and
                // onFinish fires after a minute, which re-enables the button.
                mc = new MyCount(60000, 1000);
                mc.start();

            } else if (msg.what == 0) {
                ToastUtil.showToast(getBaseContext(), "获取验证码失败");
                et_my_phonecode.requestFocus();
                // After a refused send, focus moves to the SMS code field and the button is
                // released at once, with no countdown.
                strCode = "";
                bt_getcode.setClickable(true);
                bt_getcode.setEnabled(true);
            } else if (msg.what == -1) {
                ((AppException) msg.obj).makeToast(MyUserCenterRegedit.this);
                bt_getcode.setClickable(true);
                bt_getcode.setEnabled(true);
            }
        }
    };

    // 注册
    private void Regedit(final String userName, final String password,
                         final String strPhoneCode, final String Code) {
        // Regedit is called from onClick on the UI thread, so this local handler delivers its
        // results there too.
        final Handler regedithandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();// 关闭对话框
                }
                bt_submit.setEnabled(true);
                if (msg.what == 1) {
                    ToastUtil.showToast(getBaseContext(), "注册成功");
                    finish();
                } else if (msg.what == 0) {
                    ToastUtil.showToast(getBaseContext(), (String) msg.obj);
                } else {
                    ToastUtil.showToast(getBaseContext(), "注册失败");
                }
            }
        };
        // 显示对话框
        dialog = ProgressDialog.show(MyUserCenterRegedit.this, "", "正在注册，请稍后！");
        // The dialog can be cancelled by the user, but the worker thread keeps running, and its
        // result still dismisses the dialog and shows a toast.
        dialog.setCancelable(true);
        new Thread() {// 开启一个新的线程
            @Override
            @SuppressLint("NewApi")
            public void run() {
                Message msg = new Message();
                try {
                    String strJson = ApiUserCenter.Regedit(userName, password,
                            strPhoneCode, Code);

                    // An empty or null reply counts as a failure (what -1), and the generic
                    // failure toast is shown.
                    if (strJson == null || strJson.isEmpty()) {
                        msg.what = -1;
                    } else {
                        JSONObject jso;
                        jso = new JSONObject(strJson);
                        // Only a "code" of "200" counts as success. Otherwise "data" must itself
                        // be a JSON string holding "msg"; for example, data "{\"msg\":\"已注册\"}"
                        // yields the toast 已注册. If data cannot be parsed, a JSONException leads to
                        // what -1.
                        if (jso.getString("code").equals("200")) {
                            msg.what = 1;
                        } else {
                            msg.what = 0;
                            msg.obj = new JSONObject(jso.getString("data"))
                                    .getString("msg");
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                // Every path, including both exceptions, sends one message, so the dialog is
                // always dismissed and bt_submit enabled again.
                regedithandler.sendMessage(msg);

            }
        }.start();
    }

    //按钮倒计时
    class MyCount extends CountDownTimer {
        /**
         * The countdown runs on the thread that started it; here that is the UI thread inside
         * handler, so its callbacks may update bt_getcode.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This restores the normal background, label and clickability that the success branch
            // of handler took away.
            bt_getcode.setBackgroundResource(R.drawable.btn_public_bg);
            bt_getcode.setText("获取验证码");
            bt_getcode.setClickable(true);
            bt_getcode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms shows as "59秒后点击重发验证码".
            bt_getcode.setText(millisUntilFinished / 1000 + "秒后点击重发验证码");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //每个页面调用，方便统计
        StatService.onPageStart(this, tv_title.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        //每个页面调用，方便统计
        StatService.onPageEnd(this, tv_title.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cooldown ends with the screen.
        if (mc != null) {
            // Without cancelling, onTick and onFinish would keep updating bt_getcode after the
            // activity is destroyed.
            mc.cancel();
        }
    }
}
