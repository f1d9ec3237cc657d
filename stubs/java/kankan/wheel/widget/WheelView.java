// Stand-in for the wheel picker's WheelView: a vertical wheel drawing its adapter's items around
// the current one. Dragging moves the current item one step per item height, a tap on an item
// above or below selects it; scrolling listeners are told when a scroll starts and ends.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint linePaint = new Paint();
	private WheelViewAdapter adapter;
	private View itemView;
	private int currentItem;
	private int visibleItems = 5;
	private int itemHeight;
	private float scrollOffset;
	private float downY;
	private float lastY;
	private boolean scrolling;
	private final int touchSlop;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		itemView = null;
		itemHeight = 0;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The animated flag is ignored in this stub, so the item changes at once; in the library, true
	 * makes the wheel scroll to the item with an animation.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		scrollOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private View item(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return null;
		}
		View v = adapter.getItem(index, itemView, null);
		if (v != null && v.getLayoutParams() == null) {
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (v != null) {
			itemView = v;
		}
		return v;
	}

	private int getItemHeight() {
		if (itemHeight <= 0) {
			View v = item(currentItem);
			if (v != null) {
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				itemHeight = v.getMeasuredHeight();
			}
			if (itemHeight <= 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = getSuggestedMinimumWidth();
		View v = item(currentItem);
		if (v != null) {
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = Math.max(width, v.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
				resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		float top = getHeight() / 2f - h / 2f;
		for (int k = -visibleItems / 2 - 1; k <= visibleItems / 2 + 1; k++) {
			View v = item(currentItem + k);
			if (v == null || w <= 0) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), top + k * h + scrollOffset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		int h = getItemHeight();
		int count = adapter.getItemsCount();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = e.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				if (Math.abs(e.getY() - downY) <= touchSlop) {
					break;
				}
				startScrolling();
			}
			scrollOffset += e.getY() - lastY;
			lastY = e.getY();
			while (scrollOffset > h / 2f && currentItem > 0) {
				currentItem--;
				scrollOffset -= h;
			}
			while (scrollOffset < -h / 2f && currentItem < count - 1) {
				currentItem++;
				scrollOffset += h;
			}
			scrollOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollOffset));
			invalidate();
			break;
		// On release this stub sets the offset straight to zero and reports the scroll as finished
		// at once. The library instead lets a fling carry on and eases the wheel onto the nearest
		// item, and reports the finish only after that.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!scrolling && e.getActionMasked() == MotionEvent.ACTION_UP) {
				int steps = Math.round((e.getY() - getHeight() / 2f) / h);
				if (steps != 0) {
					startScrolling();
					setCurrentItem(currentItem + steps);
				}
			}
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		scrolling = true;
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingStarted(this);
		}
	}
}
