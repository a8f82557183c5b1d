package com.dranezo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dranezo.R;

/**
 * 带清除按钮的EditText: the clear icon at the right end shows while the field has focus and
 * text; touching it empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	@SuppressWarnings("deprecation")
	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A drawableRight given in the layout is used as the icon; otherwise the default one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.common_del);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// TextView's constructor already sets text, before mClearDrawable exists.
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
	}
}
