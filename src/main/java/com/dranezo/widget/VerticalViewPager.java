package com.dranezo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranezo.adapter.VerticalPagerAdapter;

/**
 * Pages stacked top to bottom; a vertical swipe moves to the previous or next page and the pager
 * snaps to a whole page. Page i sits at paddingTop + i * (page height + page margin), the page
 * height being the height minus the top and bottom padding, so padding plus a negative margin lets
 * the neighbouring pages peek in. Only pages within the offscreen limit of the current one exist.
 */
public class VerticalViewPager extends ViewGroup {
	private static final int MAX_SETTLE_DURATION = 600; // ms
	private static final int MIN_FLING_DISTANCE = 25; // dp
	private static final int MIN_FLING_VELOCITY = 400; // dp per second
	/** Scale of a page one whole page away from the current one (VerticalAdapter starts them at 0.8). */
	private static final float SIDE_PAGE_SCALE = 0.8f;

	private VerticalPagerAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};
	/** Key object of every built page by position; the children are not in page order. */
	private final SparseArray<Object> mItems = new SparseArray<Object>();
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private int mPageMargin;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private final int mFlingDistance;
	private boolean mIsBeingDragged;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionY;
	private int mActivePointerId = -1;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		mFlingDistance = (int) (MIN_FLING_DISTANCE * density);
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Drops the pages of the previous adapter and shows the first page of the new one.
	 */
	public void setAdapter(VerticalPagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			destroyItems(0, -1);
		}
		mAdapter = adapter;
		mCurItem = 0;
		mScroller.abortAnimation();
		scrollTo(0, 0);
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
			populate();
		}
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/**
	 * Jumps to the page at once, without animation.
	 */
	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, false, 0);
	}

	public void setOffscreenPageLimit(int limit) {
		mOffscreenPageLimit = limit;
		populate();
	}

	/**
	 * Gap between pages in pixels; a negative margin pulls the neighbouring pages closer.
	 */
	public void setPageMargin(int marginPixels) {
		mPageMargin = marginPixels;
		requestLayout();
	}

	/**
	 * Called by the adapter's instantiateItem so the pager knows which child is which page.
	 */
	public void setObjectForPosition(Object object, int position) {
		mItems.put(position, object);
	}

	private void dataSetChanged() {
		destroyItems(0, -1);
		mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
		mScroller.abortAnimation();
		populate();
		requestLayout();
	}

	/**
	 * Builds the pages within the offscreen limit of the current page and destroys the others.
	 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int first = Math.max(0, mCurItem - mOffscreenPageLimit);
		int last = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
		destroyItems(first, last);
		for (int position = first; position <= last; position++) {
			if (mItems.get(position) == null) {
				mItems.put(position, mAdapter.instantiateItem(this, position));
			}
		}
	}

	/** Destroys every page outside first..last; destroyItems(0, -1) destroys them all. */
	private void destroyItems(int first, int last) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int position = mItems.keyAt(i);
			if (position < first || position > last) {
				Object object = mItems.valueAt(i);
				mItems.removeAt(i);
				mAdapter.destroyItem(this, position, object);
			}
		}
	}

	private int positionOf(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
				return mItems.keyAt(i);
			}
		}
		return -1;
	}

	/** Distance in pixels from one page to the next. */
	private int pageStride() {
		return getHeight() - getPaddingTop() - getPaddingBottom() + mPageMargin;
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurItem = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		populate();
		int destY = mCurItem * pageStride();
		int dy = destY - getScrollY();
		if (smoothScroll && dy != 0) {
			int duration = MAX_SETTLE_DURATION;
			if (velocity != 0) {
				duration = Math.min(duration, 4 * Math.round(1000f * Math.abs((float) dy / velocity)));
			}
			mScroller.startScroll(0, getScrollY(), 0, dy, duration);
		} else {
			mScroller.abortAnimation();
			scrollTo(0, destY);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updatePageScales();
	}

	/**
	 * A page is full size in the current slot and shrinks towards SIDE_PAGE_SCALE as it moves one
	 * page away, matching the 80% VerticalAdapter gives the pages it builds off the current slot.
	 */
	private void updatePageScales() {
		int stride = pageStride();
		if (mAdapter == null || stride <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = positionOf(child);
			if (position < 0) {
				continue;
			}
			float offset = Math.min(1f, Math.abs(position * stride - getScrollY()) / (float) stride);
			float scale = 1f - (1f - SIDE_PAGE_SCALE) * offset;
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}

	/**
	 * Pages overlap when the margin is negative: the current page is drawn last, on top.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int current = -1;
		for (int c = 0; c < childCount && mAdapter != null; c++) {
			if (positionOf(getChildAt(c)) == mCurItem) {
				current = c;
				break;
			}
		}
		if (current < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return current;
		}
		return i < current ? i : i + 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int pageHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int stride = pageStride();
		for (int i = 0; i < getChildCount() && mAdapter != null; i++) {
			View child = getChildAt(i);
			int position = positionOf(child);
			if (position < 0) {
				continue;
			}
			int top = getPaddingTop() + position * stride;
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
		}
		// Size, padding or margin may have changed the stride: keep the current page in its slot.
		if (!mIsBeingDragged && mScroller.isFinished()) {
			scrollTo(0, mCurItem * stride);
		}
		updatePageScales();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endDrag();
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = ev.getX();
			mLastMotionY = mInitialMotionY = ev.getY();
			mActivePointerId = ev.getPointerId(0);
			// A touch on a page that is still settling catches it where it is.
			mIsBeingDragged = !mScroller.isFinished();
			if (mIsBeingDragged) {
				mScroller.abortAnimation();
				requestParentDisallowInterceptTouchEvent();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		trackVelocity(ev);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mInitialMotionX = ev.getX();
			mLastMotionY = mInitialMotionY = ev.getY();
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev);
			}
			int index = ev.findPointerIndex(mActivePointerId);
			if (mIsBeingDragged && index >= 0) {
				float y = ev.getY(index);
				int maxScroll = (mAdapter.getCount() - 1) * pageStride();
				float scrollY = Math.max(0, Math.min(maxScroll, getScrollY() + mLastMotionY - y));
				// The fraction the int scroll drops is carried to the next move.
				mLastMotionY = y + scrollY - (int) scrollY;
				scrollTo(0, (int) scrollY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
				int upIndex = ev.findPointerIndex(mActivePointerId);
				float deltaY = (upIndex >= 0 ? ev.getY(upIndex) : mLastMotionY) - mInitialMotionY;
				setCurrentItemInternal(targetPage(velocity, deltaY), true, velocity);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				setCurrentItemInternal(mCurItem, true, 0);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			int downIndex = ev.getActionIndex();
			mLastMotionY = ev.getY(downIndex);
			mActivePointerId = ev.getPointerId(downIndex);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return true;
	}

	/** Starts dragging once the finger has moved past the touch slop, more vertically than sideways. */
	private void checkStartDrag(MotionEvent ev) {
		int index = ev.findPointerIndex(mActivePointerId);
		if (index < 0) {
			return;
		}
		float y = ev.getY(index);
		float dy = Math.abs(y - mInitialMotionY);
		if (dy > mTouchSlop && dy > Math.abs(ev.getX(index) - mInitialMotionX)) {
			mIsBeingDragged = true;
			mLastMotionY = y;
			requestParentDisallowInterceptTouchEvent();
		}
	}

	/**
	 * A fling goes one page on in its direction from where the drag left the pages; otherwise the
	 * nearest page wins.
	 */
	private int targetPage(int velocity, float deltaY) {
		float position = (float) getScrollY() / pageStride();
		if (Math.abs(deltaY) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
			return velocity > 0 ? (int) position : (int) position + 1;
		}
		return Math.round(position);
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		int index = ev.getActionIndex();
		if (ev.getPointerId(index) == mActivePointerId) {
			int newIndex = index == 0 ? 1 : 0;
			mLastMotionY = ev.getY(newIndex);
			mActivePointerId = ev.getPointerId(newIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	private void requestParentDisallowInterceptTouchEvent() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endDrag() {
		mIsBeingDragged = false;
		mActivePointerId = -1;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
