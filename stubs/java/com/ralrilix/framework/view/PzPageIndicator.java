// Stand-in for the maker's framework class PzPageIndicator: a small working replacement written from the app's callers.
package com.ralrilix.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, the active page's dot highlighted. */
public class PzPageIndicator extends View {

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private int mDotCount;
	private int mActiveDot;

	public PzPageIndicator(Context context) {
		this(context, null);
	}

	public PzPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 8 * density;
		mDotPaint.setColor(Color.argb(128, 160, 160, 160));
		mActivePaint.setColor(Color.WHITE);
	}

	public void setDotCount(int count) {
		mDotCount = Math.max(0, count);
		mActiveDot = Math.max(0, Math.min(mActiveDot, mDotCount - 1));
		requestLayout();
		invalidate();
	}

	public int getDotCount() {
		return mDotCount;
	}

	public void setActiveDot(int index) {
		mActiveDot = Math.max(0, Math.min(index, mDotCount - 1));
		invalidate();
	}

	public int getActiveDot() {
		return mActiveDot;
	}

	private float contentWidth() {
		return mDotCount == 0 ? 0 : mDotCount * 2 * mRadius + (mDotCount - 1) * mSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mDotCount; i++) {
			float cx = left + mRadius + i * (2 * mRadius + mSpacing);
			canvas.drawCircle(cx, cy, mRadius, i == mActiveDot ? mActivePaint : mDotPaint);
		}
	}
}
