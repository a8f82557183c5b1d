/*
 * Shows a modal loading spinner. onCreate builds a centred ImageView and loads a repeating
 * rotation animation with a linear interpolator, and show() starts that animation once the dialog
 * is on screen. The back key calls hide() rather than dismiss(), so the same instance can be shown
 * again and its animation restarts each time.
 */
package com.dranezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranezo.R;

public class LoadingDialog extends Dialog {

	ImageView vLoading;
	Animation anim;
	Context context;

	public LoadingDialog(Context ctx) {
		super(ctx, R.style.HKDialogLoading);
		this.context = ctx;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);

		vLoading = new ImageView(context);
		vLoading.setImageResource(R.drawable.icon_coupons_clocking);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		addContentView(vLoading, params);

		setCanceledOnTouchOutside(false);

	}

	/**
	 * Returns true only for the back key, marking it as handled here; every other key returns
	 * false so it is not reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back key only hides the dialog; all other keys are swallowed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
			result = true;
		}
		return result;
	}

	public void show() {
		// super.show() runs onCreate on the first display, so vLoading and anim exist only after
		// this call; starting the animation before it would use null fields.
		super.show();
		vLoading.startAnimation(anim);

	}

}
