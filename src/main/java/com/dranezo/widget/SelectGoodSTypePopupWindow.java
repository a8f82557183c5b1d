/*
 * Shows a bottom popup with a product's name, stock, code and picture, and turns goodDetailInfo
 * into groups of options the user picks from. goodDetailInfo is split on "|" into groups of the
 * form "title:opt1,opt2". Each group becomes a titled row of option views. The options matching
 * the caller's earlier selection start out highlighted. Tapping an option highlights it, clears
 * the other options in its group and records it in the static datavalue array. The two buttons
 * report to the caller's listener, and lifting a finger above the panel dismisses the popup.
 */
package com.dranezo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranezo.BaseActivity;
import com.dranezo.R;
import com.dranezo.model.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SelectGoodSTypePopupWindow extends PopupWindow {
	/**
	 * Holds the caller's earlier selection with a comma appended when it is non-empty; for
	 * example, "Red,XL" becomes "Red,XL,". It is static, so each new popup overwrites it.
	 */
	public static String TypeValue="";
	/**
	 * Has one slot per "|" group, indexed by group position. A slot stays null until an option in
	 * that group is preselected or clicked.
	 */
	public static String[] datavalue;
	private Button bt_left;
	private Button bt_right;
	// 商品名称
	private TextView txt_GoodsName;
	// 商品数量
	private TextView txt_GoodsNum;
	// 商品编号
	private TextView txt_GoodsCode;
	private ListView lv_goodsinfo;
	private View mMenuView;
	private ImageView iv_goods_ico;
	DisplayImageOptions options;
	private LinearLayout body_2;

	@SuppressLint({ "InflateParams", "NewApi" })
	public SelectGoodSTypePopupWindow(final BaseActivity context,
			View.OnClickListener itemsOnClick, Goods mData,String value) {
		super(context);
		if(!value.isEmpty()){
			TypeValue=value+",";
		}else{
			TypeValue=value;
		}
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.goods_type, null);
		bt_left = (Button) mMenuView.findViewById(R.id.bt_left);
		// 设置按钮监听
		bt_left.setOnClickListener(itemsOnClick);
		bt_right = (Button) mMenuView.findViewById(R.id.bt_right);
		// 设置按钮监听
		bt_right.setOnClickListener(itemsOnClick);

		txt_GoodsName = (TextView) mMenuView.findViewById(R.id.txt_GoodsName);
		txt_GoodsName.setText(mData.goodName);

		txt_GoodsNum = (TextView) mMenuView.findViewById(R.id.txt_GoodsNum);
		txt_GoodsNum.setText("商品库存：" + mData.retain + "件");

		txt_GoodsCode = (TextView) mMenuView.findViewById(R.id.txt_GoodsCode);
		txt_GoodsCode.setText("商品编号：" + mData.goodId);
		iv_goods_ico = (ImageView) mMenuView.findViewById(R.id.iv_goods_ico);
		body_2 = (LinearLayout) mMenuView.findViewById(R.id.body_2);

		final String goods_str = mData.goodDetailInfo;
		// An empty goodDetailInfo adds no option rows and leaves datavalue holding whatever array
		// an earlier popup assigned.
		if(!goods_str.isEmpty()){
			// For example, "Color:Red,Blue|Size:S,M" gives two groups. The "|" is escaped because
			// split takes a regular expression.
			String[] ls_title = goods_str.split("\\|");
			datavalue=new String[ls_title.length];
			for (int i = 0; i < ls_title.length; i++) {
				LinearLayout ll = new LinearLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.setBackgroundResource(R.drawable.frame_below);
				ll.setOrientation(LinearLayout.VERTICAL);
				// Every group needs a ":" followed by its options, because data[1] is read without
				// a check.
				String[] data = ls_title[i].split(":");
	
				LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tp.bottomMargin = dip2px(context, 5);
				tp.leftMargin = dip2px(context, 10);
				tp.rightMargin = dip2px(context, 10);
				tp.topMargin = dip2px(context, 5);
				TextView tv = new TextView(context);
				tv.setText(data[0]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setTextColor(Color.parseColor("#333333"));
				ll.addView(tv, tp);
				String[] datade = data[1].split(",");
				final XCFlowLayout lb = new XCFlowLayout(context);
				for (int j = 0; j < datade.length; j++) {
					TextView bt = new TextView(context);
					// The group index lets the click handler write into the matching datavalue
					// slot.
					bt.setTag(i);
					bt.setText(datade[j]);
					bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					bt.setTextColor(Color.parseColor("#666666"));
					bt.setGravity(Gravity.CENTER);
					ViewGroup.MarginLayoutParams pb = new ViewGroup.MarginLayoutParams(dip2px(context, 60), dip2px(context, 30));
					pb.bottomMargin = dip2px(context, 5);
					pb.leftMargin = dip2px(context, 10);
					pb.rightMargin = dip2px(context, 10);
					pb.topMargin = dip2px(context, 5);
	
					final String btvalue = datade[j];
					// TypeValue ends in a comma, so an option is preselected only when its whole
					// text is one of the comma-separated values.
					if ((","+TypeValue).contains(","+btvalue+",")) {
						// With TypeValue "Red,XL," the test looks for ",Red," inside ",Red,XL,",
						// so "Red" matches but "Re" does not.
						datavalue[i]=btvalue;
						
						bt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_goods_type_select_bg));
						bt.setTextColor(Color.WHITE);
					} else {
						bt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_goods_type_back));
						bt.setTextColor(Color.parseColor("#666666"));
					}
					bt.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View arg0) {
							// Only this group's flow layout is scanned, so a click never changes
							// other groups. Options are matched by text, so identical option texts
							// in one group are all highlighted together.
							for (int s = 0; s < lb.getChildCount(); s++) {
								TextView r = (TextView) lb.getChildAt(s);
								if (r.getText().equals(btvalue)) {
									datavalue[(Integer) r.getTag()]=r.getText().toString();
	
									r.setBackgroundDrawable(context
											.getResources()
											.getDrawable(
													R.drawable.btn_goods_type_select_bg));
									r.setTextColor(Color.WHITE);
								} else {
									r.setBackgroundDrawable(context
											.getResources()
											.getDrawable(
													R.drawable.btn_goods_type_back));
									r.setTextColor(Color.parseColor("#666666"));
								}
	
							}
						}
					});
					lb.addView(bt, pb);
				}
				ll.addView(lb, lp);
				body_2.addView(ll, lp);
			}
		}
		// RGB_565 stores two bytes per pixel instead of four, at the cost of transparency. Caching
		// in memory and on disk avoids reloading the picture when the popup opens again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		BaseActivity.imageLoader.displayImage(mData.mainPicture, new BgViewAware(
				iv_goods_ico), options);
		
		// 设置SelectGoodSTypePopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectGoodSTypePopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectGoodSTypePopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectGoodSTypePopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectGoodSTypePopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置SelectGoodSTypePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout is taken as the panel's upper edge and compared with the
				// touch's y in mMenuView. A release above it falls on the translucent backdrop and
				// dismisses the popup. Returning true consumes every touch that reaches mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Scales by the display density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel. At density 1.5, 5 dp gives 7.5 + 0.5 = 8 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Does the inverse of dip2px with the same rounding. At density 1.5, 8 px gives 5.33 + 0.5,
	 * which truncates to 5 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
