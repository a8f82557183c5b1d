/*
 * A full-screen popup that shows the 拍照 / 从相册选择 / 取消 panel from layout_dialog_pic. The caller's
 * listener handles the two photo buttons; the cancel button and any tap above the panel dismiss
 * it. The window is sized, animated and given a dim background in the constructor.
 */
package com.dranezo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dranezo.R;

/**
 * 选择头像的弹出框: 拍照 / 从相册选择 / 取消, a panel at the bottom of a dimmed screen.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		// No parent here, so the layout's root params are not applied; the popup's own size set
		// below governs.
		mMenuView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_pic, null);
		takePhotoBtn = (Button) mMenuView.findViewById(R.id.takePhotoBtn);
		pickPhotoBtn = (Button) mMenuView.findViewById(R.id.pickPhotoBtn);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		// 取消按钮只关闭弹出框
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 拍照、相册按钮交给调用者处理
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		// The window covers the whole screen, so its half-transparent background dims the screen
		// above the panel.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour with alpha 0xb0, a dark half-transparent fill behind the panel.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点击弹出框以外的地方(面板上方)关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Both this top and event.getY are in mMenuView's coordinates, so any touch with
				// smaller y lies above the panel.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Every touch that reaches the menu view is consumed; the buttons get their own
				// touches before this.
				return true;
			}
		});
	}
}
