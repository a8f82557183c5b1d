/*
 * Shows one goods item. onCreate reads the id and binds the views in init, then GetGoodsDetails
 * fetches the goods on a worker thread, and a Handler on the UI thread either fills the views or
 * closes the screen. The fetched Goods and the attribute text TypeValue are the state the rest
 * shares: the attribute popup reads both, its confirm button rewrites TypeValue, and the buy
 * button forwards both in a Bundle. StatService page timing is keyed on the title text.
 */
package com.dranezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dranezo.model.Goods;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.AppException;
import com.dranezo.unit.ToastUtil;
import com.dranezo.widget.BgViewAware;
import com.dranezo.widget.SelectGoodSTypePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 商品详情: loads the goods named by the "GoodsID" extra, lets the user choose its attributes and
 * hands the goods and the chosen text on to GoodsSubmit.
 */
public class GoodsDetails extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_top_back;
	private TextView tv_title;
	private ImageView iv_goodsurl;
	private TextView tv_goodsname, tv_price, tv_OriginalPrice, tv_sellnum, tv_ttype;
	private RelativeLayout rl_ttype;
	private Button bt_go;

	private String GoodsID;
	private Goods goods;
	// The attributes chosen in the popup, e.g. "红,M"; the popup preselects from it when reopened.
	private String TypeValue = "";
	private SelectGoodSTypePopupWindow menuWindow;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_details);
		GoodsID = getIntent().getStringExtra("GoodsID");
		// Shows placeholders while loading, for an empty URI and on failure, and caches in memory
		// and on disk; RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		init();
		// Runs after init because the result handler writes into the views init binds.
		GetGoodsDetails();
	}

	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("商品详情");

		iv_goodsurl = (ImageView) findViewById(R.id.iv_goodsurl);
		tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_OriginalPrice = (TextView) findViewById(R.id.tv_OriginalPrice);
		// The market price is struck through beside the actual price.
		tv_OriginalPrice.getPaint().setFlags(tv_OriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_sellnum = (TextView) findViewById(R.id.tv_sellnum);
		tv_ttype = (TextView) findViewById(R.id.tv_ttype);
		rl_ttype = (RelativeLayout) findViewById(R.id.rl_ttype);
		rl_ttype.setOnClickListener(this);
		bt_go = (Button) findViewById(R.id.bt_go);
		bt_go.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:
			finish();
			break;
		case R.id.rl_ttype:
			// The popup is rebuilt on each tap with the current goods and TypeValue, so an earlier
			// choice is preselected; the field keeps it so itemsOnClick can dismiss it.
			menuWindow = new SelectGoodSTypePopupWindow(this, itemsOnClick, goods, TypeValue);
			menuWindow.showAtLocation((View) findViewById(R.id.GoodsDetailsLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.bt_go:
			// Forwards TypeValue as it stands, which is "" when nothing was confirmed in the
			// popup.
			Intent intent = new Intent();
			intent.setClass(this, GoodsSubmit.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("GoodsModel", goods);
			bundle.putString("TypeValue", TypeValue);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// Buttons of the goods_type popup: bt_left cancels, bt_right keeps the choice.
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_right:
				// datavalue holds one slot per attribute group; a group left unchosen stays null.
				StringBuilder sb = new StringBuilder();
				// datavalue is a static field of the popup class, read here after the user
				// confirms; for {"红", null, "M"} the loop skips the null and builds "红,M".
				for (String value : SelectGoodSTypePopupWindow.datavalue) {
					if (value != null) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(value);
					}
				}
				// If every slot is null the text becomes "", and the attribute row shows blank.
				TypeValue = sb.toString();
				tv_ttype.setText(TypeValue);
				menuWindow.dismiss();
				break;
			case R.id.bt_left:
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private void GetGoodsDetails() {
		// Created on the UI thread, so handleMessage may update views directly.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Only code 1 carries a Goods; both 0 (no goodId) and -1 (AppException) show the
				// toast and close the screen.
				if (msg.what == 1) {
					goods = (Goods) msg.obj;
					imageLoader.displayImage(goods.mainPicture, new BgViewAware(iv_goodsurl), options);
					tv_goodsname.setText(goods.goodName);
					tv_price.setText(getString(R.string.Price, goods.goodPrice));
					tv_OriginalPrice.setText(getString(R.string.OriginalPrice, goods.publicPrice));
					tv_sellnum.setText("库存：" + goods.retain + "件    已售：" + goods.selled + "件");
					// The attribute row is made visible only when goodDetailInfo has content;
					// otherwise it keeps the visibility the layout gives it.
					if (!goods.goodDetailInfo.isEmpty()) {
						rl_ttype.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtil.showToast(getBaseContext(), "获取商品详情失败");
					finish();
				}
			}
		};

		// The API call blocks, so it runs here and hands its outcome to the handler as a Message.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Goods model = ApiGoods.GetGoodsDetails(GoodsID);
					// A refused request still returns a Goods, but with no field read, so an
					// unset goodId tells that nothing was loaded.
					if (model.goodId != null) {
						msg.what = 1;
						msg.obj = model;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Delivers the result to the handler, so the views are touched only on the UI
				// thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title text is the page name, and onPause ends the same page name.
		StatService.onPageStart(this, tv_title.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, tv_title.getText().toString());
	}
}
