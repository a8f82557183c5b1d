/*
 * Confirm-payment screen for one order. onCreate makes sure the user is logged in and otherwise
 * hands off to the login screen and closes. With a login it reads the serialized OrderModel extra,
 * closes with a toast if that extra is missing, and fills the name, number and price labels.
 * Submit passes the order on to PayActivity. onResume and onPause report the page to StatService
 * under the title text.
 */
package com.dranezo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.OrderModel;
import com.dranezo.unit.ToastUtil;

public class GoodsBuy extends BaseActivity implements View.OnClickListener{

	private static AppContext appContext;
	private LinearLayout ll_top_back;
	private Button bt_submit;
	private OrderModel order_model;
	private TextView tv_ordername,tv_orderno,tv_buynum,tv_money,tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_buy);
		appContext = (AppContext) getApplication();
		// Login info is loaded before isLogin is checked.
		appContext.initLoginInfo();
		// Without a login the login screen opens and this one closes. Order details are bound only
		// when logged in.
		if (!appContext.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(this, MyUserCenterLogin.class);
			startActivity(intent);
			finish();
		}else{
			order_model = (OrderModel) getIntent().getSerializableExtra("OrderModel");
			// A missing order shows a toast and closes. The return skips binding views, which all
			// depend on the order.
			if (order_model == null) {
				ToastUtil.showToast(getBaseContext(), "已失效");
				finish();
				return;
			}
			tv_ordername = (TextView) findViewById(R.id.tv_ordername);
			tv_orderno = (TextView) findViewById(R.id.tv_orderno);
			tv_buynum = (TextView) findViewById(R.id.tv_buynum);
			tv_money = (TextView) findViewById(R.id.tv_money);
			
			tv_ordername.setText(order_model.goodName);
			tv_orderno.setText(order_model.orderId);
			tv_buynum.setText(order_model.price);
			tv_money.setText(order_model.price);
			
			bt_submit = (Button) findViewById(R.id.bt_submit);
			bt_submit.setOnClickListener(this);
			
			ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
			ll_top_back.setOnClickListener(this);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("确认支付");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_top_back:
			finish();
			break;
		// PayActivity gets the order, and this screen stays on the stack.
		case R.id.bt_submit:
			// The same OrderModel goes to PayActivity under the same extra key it arrived with.
			intent.setClass(this,PayActivity.class);
			intent.putExtra("OrderModel", order_model);
			startActivity(intent);
		break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Start and end use the same title text, so statistics pair them as one page.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
	
}
