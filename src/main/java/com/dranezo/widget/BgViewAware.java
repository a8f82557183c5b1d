package com.dranezo.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Universal Image Loader target that sets the loaded image (and the loading/empty/error drawables) as
 * the view's background, so the picture is stretched to the view's bounds.
 */
public class BgViewAware extends ViewAware {

	public BgViewAware(View view) {
		super(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		view.setBackgroundDrawable(drawable);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
	}
}
