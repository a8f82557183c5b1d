// Stand-in for the wheel view of the kankan wheel city-picker library, which can't be had here:
// a vertical wheel that draws its items, the selected one in the middle between two lines,
// scrolls with touch and fling, and snaps to an item.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dranezo.R;

public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	/** Scroll position in pixels: item i is in the middle when pos == i * unitHeight. */
	private float pos;
	private OnSelectListener onSelectListener;

	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint maskPaint = new Paint();
	private final int unitHeight;
	private final int itemNumber;
	private final int maskHeight;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float lastY;
	private float downY;
	private boolean dragged;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				pos = scroller.getCurrY();
				invalidate();
				postOnAnimation(this);
			} else {
				setDefault(Math.round(pos / unitHeight));
			}
		}
	};

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalPaint.setColor(a.getColor(R.styleable.NumberPicker_normalTextColor, 0xff999999));
		normalPaint.setTextSize(a.getDimension(R.styleable.NumberPicker_normalTextSize, sp(14)));
		selectedPaint.setColor(a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xff333333));
		selectedPaint.setTextSize(a.getDimension(R.styleable.NumberPicker_selecredTextSize, sp(16)));
		unitHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_unitHight, (int) dp(40));
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		linePaint.setColor(a.getColor(R.styleable.NumberPicker_lineColor, 0xffcccccc));
		linePaint.setStrokeWidth(dp(1));
		maskHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_maskHight, unitHeight);
		a.recycle();
		normalPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	/** New items; the first one is selected, without telling the listener. */
	public void setData(List<String> list) {
		stopScroll();
		data = list;
		selected = 0;
		pos = 0;
		invalidate();
	}

	/** Selects item index and tells the listener, as the end of a scroll does. */
	public void setDefault(int index) {
		stopScroll();
		selected = Math.max(0, Math.min(index, data.size() - 1));
		pos = selected * unitHeight;
		invalidate();
		if (onSelectListener != null) {
			onSelectListener.endSelect(selected, getSelectedText());
		}
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	private void stopScroll() {
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
	}

	private int maxPos() {
		return Math.max(0, data.size() - 1) * unitHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(unitHeight * itemNumber, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int white = 0xffffffff, clear = 0x00ffffff;
		maskPaint.setShader(new LinearGradient(0, 0, 0, maskHeight, white, clear, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		int center = Math.round(pos / unitHeight);
		int half = itemNumber / 2 + 1;
		for (int i = Math.max(0, center - half); i <= Math.min(data.size() - 1, center + half); i++) {
			Paint paint = i == center ? selectedPaint : normalPaint;
			String text = data.get(i);
			float size = paint.getTextSize();
			float width = paint.measureText(text);
			if (width > getWidth() * 0.95f) {
				paint.setTextSize(size * getWidth() * 0.95f / width); // long names shrink to fit
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			float y = middle + i * unitHeight - pos - (fm.ascent + fm.descent) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
			paint.setTextSize(size);
		}
		canvas.drawLine(0, middle - unitHeight / 2f, getWidth(), middle - unitHeight / 2f, linePaint);
		canvas.drawLine(0, middle + unitHeight / 2f, getWidth(), middle + unitHeight / 2f, linePaint);
		// fade the top and bottom rows: the same gradient, drawn again upside down at the bottom
		canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
		canvas.save();
		canvas.scale(1, -1, 0, getHeight() / 2f);
		canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = downY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop) {
				dragged = true;
			}
			pos = Math.max(0, Math.min(maxPos(), pos - (event.getY() - lastY)));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int target;
			int duration = 300;
			if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// a tap on a row scrolls that row to the middle
				target = Math.round((pos + event.getY() - getHeight() / 2f) / unitHeight);
			} else if (Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(0, (int) pos, 0, -velocity, 0, 0, 0, maxPos());
				target = Math.round((float) scroller.getFinalY() / unitHeight);
				duration = Math.max(duration, scroller.getDuration());
				scroller.forceFinished(true);
			} else {
				target = Math.round(pos / unitHeight);
			}
			target = Math.max(0, Math.min(data.size() - 1, target));
			scroller.startScroll(0, (int) pos, 0, (int) (target * unitHeight - pos), duration);
			postOnAnimation(scrollStep);
			break;
		}
		return true;
	}
}
