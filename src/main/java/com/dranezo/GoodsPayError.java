/*
 * Payment-failure screen that shows the order number from the "OrderID" extra in two labels, or
 * hides both when there is no usable number. The back button closes it, and page starts and ends
 * are reported to StatService under the title.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class GoodsPayError extends BaseActivity {
	private LinearLayout ll_top_back;
	private String OrderID = "";
	private TextView tv_title;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_buy_failure);
		OrderID = getIntent().getStringExtra("OrderID");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付失败");
		TextView tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		TextView tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		// A null id, an empty one or the literal text "null" all count as missing, so the labels
		// are hidden rather than showing a bad number.
		if (OrderID == null || OrderID.isEmpty() || OrderID.equals("null")) {
			tv_orderid.setVisibility(View.GONE);
			tv_orderno.setVisibility(View.GONE);
		}else{
			tv_orderid.setText("订单编号：" + OrderID);
			tv_orderno.setText("请告知订单号：" + OrderID);
		}
		
		
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name is the title text set in onCreate.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
