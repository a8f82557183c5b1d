/*
 * A ListView with a pull-down header that asks for a refresh and a footer that asks for more
 * items. onTouchEvent turns finger travel into header states through setHeadState, which alone
 * sets the header's padding, arrow and progress bar; updateEndView sets the footer from
 * mCanLoadMore and mLoadingMore. A refresh and a load-more never run together: every path that
 * starts one checks that neither is already running. The caller ends either one with
 * onRefreshComplete, and until then pulling and loading more stay blocked.
 * onWindowVisibilityChanged can also start a refresh with no touch.
 */
package com.dranezo.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranezo.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called once the list has gone into REFRESHING; the listener must later call
	 * onRefreshComplete, or the header stays open.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called after the footer already shows its loading state; onRefreshComplete resets it.
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 头部的状态
	private static final int DONE = 0;
	/**
	 * PULL_TO_REFRESH and RELEASE_TO_REFRESH swap while the finger moves, REFRESHING lasts until
	 * onRefreshComplete, and DONE is the hidden rest state.
	 */
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's travel, so it must be pulled 3x its height. */
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	/**
	 * The header's natural height: its negative top padding hides it, and a pull of this many
	 * pixels (after RATIO) arms the refresh.
	 */
	private int mHeadViewHeight;

	private View mEndRootView;
	private ProgressBar mEndProgressBar;
	private TextView mEndTextView;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	/**
	 * Load-more is off by default, so the footer shows nothing until setCanLoadMore(true).
	 */
	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = false;
	private boolean mAutoLoadMore = false;
	private boolean mMoveToFirstItemAfterRefresh = false;
	private boolean mDoRefreshOnUIChanged = false;

	private int mHeadState = DONE;
	/**
	 * True from loadMore until onRefreshComplete; it blocks pulling, taps on the footer and auto
	 * load-more.
	 */
	private boolean mLoadingMore = false;
	// 是否已记录下拉的起点
	private boolean mRecorded = false;
	/**
	 * Finger y where the current pull began; each move measures against it.
	 */
	private int mStartY;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with the list as parent but not attached, so its layout params suit a list
		// item.
		mHeadView = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured here, before any layout, so the header can be hidden above the list at once.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Top padding of minus the height pushes the header wholly above its slot; for a 60 px
		// header, a padding of -30 would show its lower half.
		mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		// Added before any adapter is set and made unselectable, so position 0 is always this
		// header.
		addHeaderView(mHeadView, null, false);

		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(new LinearInterpolator());
		mArrowAnim.setDuration(250);
		// fillAfter keeps the arrow turned after the 250 ms turn, until the reverse turn or
		// clearAnimation.
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setInterpolator(new LinearInterpolator());
		mArrowReverseAnim.setDuration(200);
		mArrowReverseAnim.setFillAfter(true);

		mEndRootView = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		mEndProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCanLoadMore && !mLoadingMore && mHeadState != REFRESHING) {
					loadMore();
				}
			}
		});
		// Unselectable footer; updateEndView right after hides its children because load-more
		// starts off.
		addFooterView(mEndRootView, null, false);
		updateEndView();

		// The list listens to its own scrolling, which drives auto load-more.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/** false hides the 加载更多 footer and stops every load-more. */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// The footer must match the flag at once, whether it is turned on or off.
		updateEndView();
	}

	/** true: reaching the end of the list loads more by itself; false: only a tap on the footer does. */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
		mMoveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
	}

	/** true: the list refreshes by itself whenever its screen comes back into view (e.g. back from another activity). */
	public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
		mDoRefreshOnUIChanged = doRefreshOnUIChanged;
	}

	/** Ends a refresh or a load-more: hides the header (or resets the footer) and stamps the update time. */
	public void onRefreshComplete() {
		// Only a refresh closes the header; after a load-more the header is already DONE and only
		// the footer is reset below.
		if (mHeadState == REFRESHING) {
			setHeadState(DONE);
			if (mMoveToFirstItemAfterRefresh) {
				setSelection(0);
			}
		}
		// The time is stamped after both a refresh and a load-more.
		mLastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		mLoadingMore = false;
		updateEndView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull handling is skipped while busy, but super still gets every event, so the list
		// scrolls as usual.
		if (mCanRefresh && mHeadState != REFRESHING && !mLoadingMore) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Position 0 is the header, so it is first only while the list is at its top; a
				// gesture that scrolled away starts a new pull when it comes back there.
				if (mHeadState == DONE && getFirstVisiblePosition() != 0) {
					mRecorded = false;
				}
				// Tracking starts at the first DOWN or MOVE that finds the header at position 0
				// first visible.
				if (!mRecorded && getFirstVisiblePosition() == 0) {
					mRecorded = true;
					mStartY = y;
				}
				if (mRecorded && event.getAction() == MotionEvent.ACTION_MOVE) {
					// With RATIO 3 and a 60 px header: 90 px of travel gives pull 30,
					// PULL_TO_REFRESH and padding -30; 180 px gives pull 60, RELEASE_TO_REFRESH;
					// moving back above the start gives DONE.
					int pull = (y - mStartY) / RATIO;
					if (pull >= mHeadViewHeight) {
						setHeadState(RELEASE_TO_REFRESH);
					} else if (pull > 0) {
						setHeadState(PULL_TO_REFRESH);
					} else {
						setHeadState(DONE);
					}
					if (mHeadState != DONE) {
						// Keeps the list at its top so the growing header stays in sight; past the
						// threshold the padding turns positive and the header drops further.
						setSelection(0);
						mHeadView.setPadding(0, pull - mHeadViewHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				mRecorded = false;
				if (mHeadState == RELEASE_TO_REFRESH) {
					// Refresh begins only when released past the threshold; with no listener the
					// header stays REFRESHING until onRefreshComplete.
					setHeadState(REFRESHING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					setHeadState(DONE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mRecorded = false;
				setHeadState(DONE);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// isShown requires the list and every ancestor to be visible; a listener is required, so
		// this path never opens a header that nobody will close.
		if (visibility == VISIBLE && mDoRefreshOnUIChanged && mCanRefresh && isShown()
				&& mHeadState != REFRESHING && !mLoadingMore && mRefreshListener != null) {
			setHeadState(REFRESHING);
			setSelection(0);
			mRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer: loading
		// starts only once the list has stopped with its footer in view.
		if (scrollState == SCROLL_STATE_IDLE && mCanLoadMore && mAutoLoadMore && !mLoadingMore
				&& mHeadState != REFRESHING && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void loadMore() {
		// The flag and the footer change before the listener runs, so a listener that finishes at
		// once can reset them by calling onRefreshComplete.
		mLoadingMore = true;
		updateEndView();
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	private void setHeadState(int state) {
		// Without this early return every MOVE in the same state would restart the arrow
		// animation.
		if (state == mHeadState) {
			return;
		}
		int oldState = mHeadState;
		mHeadState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mTipsTextView.setText("下拉刷新");
			// The arrow turns back only when leaving RELEASE_TO_REFRESH; from DONE it is already
			// upright.
			if (oldState == RELEASE_TO_REFRESH) {
				mArrowImageView.startAnimation(mArrowReverseAnim);
			}
			break;
		case RELEASE_TO_REFRESH:
			mTipsTextView.setText("松开刷新");
			mArrowImageView.startAnimation(mArrowAnim);
			break;
		case REFRESHING:
			// Padding 0 shows the whole header; clearAnimation is needed because fillAfter would
			// otherwise keep the arrow turned.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText("正在刷新…");
			break;
		case DONE:
			mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			break;
		}
	}

	// The footer stays in the list; with load-more off its children are gone, so it takes no room.
	private void updateEndView() {
		if (!mCanLoadMore) {
			mEndProgressBar.setVisibility(View.GONE);
			mEndTextView.setVisibility(View.GONE);
			return;
		}
		mEndTextView.setVisibility(View.VISIBLE);
		// The text stays visible and only the spinner and the wording show whether a load is
		// running.
		mEndProgressBar.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		mEndTextView.setText(mLoadingMore ? "正在加载…" : "加载更多");
	}
}
