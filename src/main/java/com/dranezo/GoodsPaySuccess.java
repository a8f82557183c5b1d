/*
 * Payment-success screen that shows the "OrderID" extra as the order number. The back and continue
 * buttons only close it. The view-order button opens the order list filtered to
 * ApiUserCenter.ToBeShipped and then closes this screen, so going back does not return here. Page
 * starts and ends are reported to StatService under the title.
 */
package com.dranezo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.unit.ApiUserCenter;

public class GoodsPaySuccess extends BaseActivity {
	private TextView tv_title;
	private String OrderID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_buy_succeed);
		OrderID = getIntent().getStringExtra("OrderID");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付完成");
		TextView tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		// The id is concatenated as is, so a missing extra is printed as "null".
		tv_orderid.setText("订单编号：" + OrderID);
		LinearLayout ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bt_go = (Button) findViewById(R.id.bt_go);
		bt_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bt_lookorder = (Button) findViewById(R.id.bt_lookorder);
		bt_lookorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(GoodsPaySuccess.this, MyUserCenterOrder.class);
				// The order list receives ToBeShipped as its "ordertype" extra.
				intent.putExtra("ordertype",ApiUserCenter.ToBeShipped);
				startActivity(intent);
				finish();
			}
		});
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
