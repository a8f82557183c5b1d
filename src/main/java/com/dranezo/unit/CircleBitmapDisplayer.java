/*
 * Crops the bitmap to a centred square, paints it through a shader as a circle on a new bitmap,
 * strokes a white ring over the edge and sets the result on the target.
 */
package com.dranezo.unit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image as a circle (the avatars), cut from its centre, with a white border of the
 * given width in pixels.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
	private final int borderWidth;

	public CircleBitmapDisplayer(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float radius = size / 2f;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix centre = new Matrix();
		// For a 200x100 bitmap, size is 100 and the shift is (-50, 0), so the middle 100x100
		// square fills the circle.
		centre.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(centre);
		paint.setShader(shader);
		canvas.drawCircle(radius, radius, radius, paint);

		Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		border.setStyle(Paint.Style.STROKE);
		border.setColor(Color.WHITE);
		border.setStrokeWidth(borderWidth);
		// The stroke is centred on its path, so with size 100 and width 4 the ring is drawn at
		// radius 48 and covers 46 to 50, inside the edge.
		canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);

		imageAware.setImageBitmap(output);
	}
}
