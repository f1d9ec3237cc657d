// Stand-in for the maker's framework class PzPagedView: a small working replacement written from the app's callers.
package com.ralrilix.framework.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralrilix.framework.adapter.PzPagedAdapter;

/**
 * Horizontal pager: one full-size page per adapter item, turned by a swipe that snaps to the
 * nearest page (or the next one on a fling).
 */
public class PzPagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onStartTracking(PzPagedView pagedView);

		void onStopTracking(PzPagedView pagedView);

		void onPageChanged(PzPagedView pagedView, int previousPage, int newPage);
	}

	private static final int SNAP_DURATION = 300;

	private PzPagedAdapter mAdapter;
	private OnPagedViewChangeListener mListener;
	private int mCurrentPage;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	/** Moves one animation frame along the snap, until the scroller is done. */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}

		@Override
		public void onInvalidated() {
			fillPages();
		}
	};

	public PzPagedView(Context context) {
		this(context, null);
	}

	public PzPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	public void setAdapter(PzPagedAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrentPage = 0;
		fillPages();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/** Turns to the page (clamped to the existing ones) and reports the change. */
	public void smoothScrollToPage(int page) {
		int target = Math.max(0, Math.min(getChildCount() - 1, page));
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int dx = target * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SNAP_DURATION);
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
		if (target != mCurrentPage) {
			int previous = mCurrentPage;
			mCurrentPage = target;
			if (mListener != null) {
				mListener.onPageChanged(this, previous, target);
			}
		}
	}

	private void fillPages() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View page = mAdapter.getView(i, null, this);
			if (page.getLayoutParams() == null) {
				page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			addView(page);
		}
		mCurrentPage = Math.max(0, Math.min(count - 1, mCurrentPage));
		mScroller.forceFinished(true);
		scrollTo(mCurrentPage * getWidth(), 0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentPage * width, 0);
		}
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				startDrag(event.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				int max = (getChildCount() - 1) * getWidth();
				int scroll = (int) Math.max(0, Math.min(max, getScrollX() + mLastX - x));
				scrollTo(scroll, 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = mCurrentPage;
			int width = getWidth();
			if (width > 0) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (mDragging && velocity > mMinFlingVelocity) {
					target = mCurrentPage - 1;
				} else if (mDragging && velocity < -mMinFlingVelocity) {
					target = mCurrentPage + 1;
				} else {
					target = (getScrollX() + width / 2) / width;
				}
			}
			boolean wasDragging = mDragging;
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			smoothScrollToPage(target);
			if (wasDragging && mListener != null) {
				mListener.onStopTracking(this);
			}
			break;
		}
		return true;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mListener != null) {
			mListener.onStartTracking(this);
		}
	}
}
