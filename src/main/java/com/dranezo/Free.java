/*
 * Shows a goods list that can switch between a vertical card pager and a grid. onCreate starts an
 * update check, and init binds the toolbar and panels, shows the loading panel and starts
 * getAllPlanList. That method's worker thread reads the "goodType" extra and fetches goods through
 * ApiGoods. It posts code 1, 0 or -1 to a main-thread handler, which shows the body, the empty
 * panel or the network-error panel. Both adapters share mData, and after each successful load a
 * one-shot layout listener sizes the pager padding. islist records which of the two views is
 * visible, and the toolbar buttons toggle it, reload or leave.
 */
package com.dranezo;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranezo.adapter.GridViewAdapter;
import com.dranezo.adapter.VerticalAdapter;
import com.dranezo.adapter.VerticalPagerAdapter;
import com.dranezo.model.Goods;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.UpdateManager;
import com.dranezo.widget.MyGridView;
import com.dranezo.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class Free extends BaseActivity implements View.OnClickListener {
	private GridViewAdapter mGridViewAdapter; // 数据适配器
	private LinearLayout ll_top_back, ll_top_sure, ll_top_sure2, ll_networkerror,
			ll_IsLoad,ll_NotDate,ll_top_sure3,ll_body;
	private RelativeLayout rl_title;
	private MyGridView listView;
	private VerticalViewPager mVVP;
	private TextView tv_title;
	private ImageView iv_top_set, iv_top_set2,iv_top_set3;
	private VerticalPagerAdapter mPageAdapter;
	/**
	 * Set on the worker thread before the message is sent, then read by the handler to force grid
	 * mode.
	 */
	private String goodTypeId;
	/**
	 * true means the grid is showing and the pager is hidden.
	 */
	private Boolean islist = false;

	/**
	 * The one list behind both the pager and the grid adapter.
	 */
	List<Goods> mData = new ArrayList<Goods>();
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free);
		UpdateManager.getUpdateManager().checkAppUpdate(this,false);
		appContext = (AppContext) getApplication();
		init();
	}

	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		ll_top_back.setOnClickListener(this);
		ll_top_sure2 = (LinearLayout) findViewById(R.id.ll_top_sure2);
		ll_top_sure2.setVisibility(View.VISIBLE);
		ll_top_sure2.setOnClickListener(this);
		ll_top_sure = (LinearLayout) findViewById(R.id.ll_top_sure);
		ll_top_sure.setVisibility(View.VISIBLE);
		ll_top_sure.setOnClickListener(this);
		ll_top_sure3 = (LinearLayout) findViewById(R.id.ll_top_sure3);
		ll_top_sure3.setVisibility(View.VISIBLE);
		ll_top_sure3.setOnClickListener(this);
		iv_top_set3 = (ImageView) findViewById(R.id.iv_top_set3);
		iv_top_set3.setBackgroundResource(R.drawable.imglist);
		iv_top_set3.setVisibility(View.VISIBLE);
		iv_top_set = (ImageView) findViewById(R.id.iv_top_set);
		iv_top_set2 = (ImageView) findViewById(R.id.iv_top_set2);
		iv_top_set.setBackgroundResource(R.drawable.mysetico);
		iv_top_set2.setBackgroundResource(R.drawable.imglist);
		iv_top_set.setVisibility(View.VISIBLE);
		iv_top_set2.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("福瑞");
		ll_networkerror = (LinearLayout) findViewById(R.id.ll_networkerror);
		ll_networkerror.setOnClickListener(this);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		ll_NotDate = (LinearLayout) findViewById(R.id.ll_NotDate);
		ll_IsLoad = (LinearLayout) findViewById(R.id.ll_IsLoad);
		mVVP = (VerticalViewPager) findViewById(R.id.VerticalPager);
		listView = (MyGridView) findViewById(R.id.gv_fpdGoods); 
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setOnClickListener(this);
		// Until the handler answers, only the loading panel is visible. init runs again on retry,
		// so each call restarts this state.
		ll_NotDate.setVisibility(View.GONE);
		ll_IsLoad.setVisibility(View.VISIBLE);
		ll_networkerror.setVisibility(View.GONE);
		ll_body.setVisibility(View.GONE);
		getAllPlanList();
	}


	@SuppressLint("NewApi")
	private void getAllPlanList() {
		// Created on the main thread when the load starts, so handleMessage can change views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Goods> Adata = (List<Goods>) msg.obj;
					// The adapters hold mData itself, so a later load replaces its contents.
					mData.clear();
					mData.addAll(Adata);
					ll_NotDate.setVisibility(View.GONE);
					ll_IsLoad.setVisibility(View.GONE);
					ll_networkerror.setVisibility(View.GONE);
					ll_body.setVisibility(View.VISIBLE);
					// Adapters are created on the first successful load only. Later loads refresh
					// them in place.
					if (mPageAdapter == null) {
						mPageAdapter = new VerticalAdapter(mData, Free.this);
						mVVP.setAdapter(mPageAdapter);
					} else {
						mPageAdapter.notifyDataSetChanged();
					}
					if (mGridViewAdapter == null) {
						mGridViewAdapter = new GridViewAdapter(mData, Free.this);
						listView.setAdapter(mGridViewAdapter);
					} else {
						mGridViewAdapter.notifyDataSetChanged();
					}
					// A non-empty type id opens the screen in grid mode.
					if(goodTypeId != null && !goodTypeId.isEmpty()){
						mVVP.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						iv_top_set2.setBackgroundResource(R.drawable.imgbig);
						islist = true;
					}
					// The listener removes itself on the first layout pass after it is added, so
					// the pager's real width and height are known.
					final ViewTreeObserver vto2 = mVVP.getViewTreeObserver();
					vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							mVVP.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// paddingLR grows by 1dp per pass from 5dp, and paddingTB is
							// recomputed each time. The loop stops once paddingTB exceeds a
							// twentieth of the height. Example at density 1 with 480x800:
							// paddingLR=5, paddingTB=(800-23-562-20)/2=97, and 97>40 ends it after
							// one pass. Since paddingTB is a field, a later load that finds it
							// already above the limit skips the loop and keeps the old values.
							int i = 5;
							while (paddingTB <= mVVP.getHeight() / 20) {
								paddingLR = dip2px(Free.this, i++);// 设置每一块外部（四周）距离
								paddingTB = (mVVP.getHeight() - dip2px(Free.this, 23) - (mVVP.getWidth() - paddingLR * 2 - 20) * 5 / 4 - 20) / 2;// 算出上下应该补的间距
							}
							mVVP.setPadding(paddingLR, paddingTB, paddingLR, paddingTB); // 设定翻页滑动的每一块外外层的边距
			
							// 应该的高度减去中间的高度，再除以2,块与块之间适量的间隔
							mVVP.setPageMargin(-(int) (paddingTB * 2 + (mVVP.getHeight() - paddingTB * 2) * (1 - 0.8f) / 2 - paddingTB / 5));
						}
					});
					// LayoutTransition exists from Honeycomb on. An unparsable SDK string gives 0
					// and skips it.
					if (getAndroidOSVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						LayoutTransition mTransitioner = new LayoutTransition();
						mTransitioner.setDuration(1000);
						mVVP.setLayoutTransition(mTransitioner);
					}
			
					// Clipping is turned off so pages can draw into the padding area.
					mVVP.setClipChildren(false);
					mVVP.setClipToPadding(false);
					mVVP.setOffscreenPageLimit(1);
				} else if (msg.what == 0) {
					ll_NotDate.setVisibility(View.VISIBLE);
					ll_IsLoad.setVisibility(View.GONE);
					ll_networkerror.setVisibility(View.GONE);
					ll_body.setVisibility(View.GONE);
				} else {
					ll_NotDate.setVisibility(View.GONE);
					ll_IsLoad.setVisibility(View.GONE);
					ll_networkerror.setVisibility(View.VISIBLE);
					ll_body.setVisibility(View.GONE);
				}
			}
		};
		new Thread() {
			public void run() {
				// what is 1 for a non-empty list, 0 for an empty one and -1 for an exception. The
				// handler draws the body only for 1.
				Message msg = new Message();
				try {
					Intent intent = getIntent();
					goodTypeId = intent.getStringExtra("goodType");
					List<Goods> glist = ApiGoods.GetGoodsList(goodTypeId);
					// A null or empty list gives 0, which shows the empty panel.
					msg.what = glist != null && glist.size() > 0 ? 1 : 0;
					msg.obj = glist;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					// The handler does not read the exception; any code other than 1 or 0 shows
					// the network-error panel.
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Rounds to the nearest pixel: 23dp at density 1.5 gives 34.5+0.5, which becomes 35.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	int paddingLR;
	int paddingTB;

	public int getAndroidOSVersion() {
		int osVersion;
		try {
			osVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			osVersion = 0;
		}
		return osVersion;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_title:
			// Opens a web screen with a fixed page address and a title.
			intent.putExtra("url","http://wap.shop.example/App/ShowPromised");
			intent.putExtra("name", "承诺");
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_networkerror:
			// Retry and the third toolbar button both rerun init, which shows the loading panel
			// and fetches again.
			init();
			break;
		case R.id.ll_top_sure3:
			init();
			break;
		case R.id.ll_top_back:
			new AlertDialog.Builder(this).setTitle("系统提示")
					.setMessage("确定退出系统吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm, login info is cleared before the app exits.
							appContext.cleanLoginInfo();
							AppManager.getAppManager().AppExit(Free.this);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.ll_top_sure:
			intent.setClass(this, Home.class);
			intent.putExtra("tab", 2);
			startActivity(intent);
			break;
		case R.id.ll_top_sure2:
			// Toggles between the two views and swaps the icon to match.
			if (islist) {
				mVVP.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				iv_top_set2.setBackgroundResource(R.drawable.imglist);
				islist = false;
			} else {
				mVVP.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				iv_top_set2.setBackgroundResource(R.drawable.imgbig);
				islist = true;
			}
			break;
		default:
			break;
		}
	}
}
