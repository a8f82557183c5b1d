package com.dranezo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.OrderModel;
import com.dranezo.unit.ToastUtil;

/**
 * 支付订单: shows the order handed in as "OrderModel" and offers the payment ways; the cash
 * voucher (现金券支付) is paid in XianPay.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	private static AppContext appContext;
	private LinearLayout ll_top_back;
	private LinearLayout ll_pay;
	private TextView tv_title, tv_ordername, tv_orderno, tv_money;
	private OrderModel order_model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		// The title bar is bound first, so onResume/onPause have a title even when the screen
		// closes at once below.
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付订单");

		appContext = (AppContext) getApplication();
		appContext.initLoginInfo();
		if (!appContext.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(this, MyUserCenterLogin.class);
			startActivity(intent);
			finish();
			return;
		}
		order_model = (OrderModel) getIntent().getSerializableExtra("OrderModel");
		if (order_model == null) {
			ToastUtil.showToast(getBaseContext(), "已失效");
			finish();
			return;
		}

		tv_ordername = (TextView) findViewById(R.id.tv_ordername);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_ordername.setText(order_model.goodName);
		tv_orderno.setText(order_model.orderId);
		// Points are shown as OrderAdapter shows them: truncated, and only when above zero.
		int frb = (int) Float.parseFloat(order_model.IntegralCost);
		if (frb > 0) {
			tv_money.setText(getString(R.string.Price, order_model.price) + "+" + frb + "福瑞币");
		} else {
			tv_money.setText(getString(R.string.Price, order_model.price));
		}

		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:
			finish();
			break;
		case R.id.ll_pay:
			// 现金券支付
			Intent intent = new Intent();
			intent.setClass(this, XianPay.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("OrderModel", order_model);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
