// Stand-in for the maker's framework class PzUI: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** View helpers. */
public class PzUI {

	/**
	 * Makes the list as tall as all its rows (headers and footers included) plus dividers and
	 * padding, so that it can sit unscrolled inside a scrolling layout. rowHeightDp is the height
	 * given to a row that measures nothing.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int rowHeightDp) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int fallback = (int) (rowHeightDp * listView.getResources().getDisplayMetrics().density + 0.5f);
		int count = adapter.getCount();
		int total = 0;
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, listView);
			if (row == null) {
				continue;
			}
			if (row.getLayoutParams() == null) {
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			row.measure(widthSpec, heightSpec);
			int height = row.getMeasuredHeight();
			total += height > 0 ? height : fallback;
		}
		if (count > 1) {
			total += listView.getDividerHeight() * (count - 1);
		}
		total += listView.getPaddingTop() + listView.getPaddingBottom();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total);
		}
		params.height = total;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
