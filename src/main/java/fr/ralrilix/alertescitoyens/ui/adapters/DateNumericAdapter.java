/*
 * Numeric wheel adapter that colours one entry and sets every entry to a sans-serif font at text
 * size 30. getItem records the index being built before delegating, so configureTextView can
 * compare that index with the one to highlight.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateNumericAdapter extends NumericWheelAdapter {

	public static int TYPE_WHEEL_YEAR = 0;
	public static int TYPE_WHEEL_MONTH = 1;
	
	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue;
	public int maxValue;
	
	/**
	 * Passing -1 turns the highlight off. Because -1 is 0xffffffff, opaque white can never be used
	 * as the highlight colour.
	 */
	private int color = 0xff0000f0;

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
		super(context, minValue, maxValue);
		this.currentValue = current;
		this.maxValue = maxValue;
		setTextSize(30);
	}

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current, int color) {
		super(context, minValue, maxValue);
		this.currentValue = current;
		this.maxValue = maxValue;
		this.color = color;
		setTextSize(30);
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// Only the entry whose index equals currentValue gets the colour; the others keep the base
		// styling.
		if (currentItem == currentValue && color != -1) {
			view.setTextColor(color);
		} 
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Must be set before super.getItem so the styling done during that call sees the right
		// index.
		currentItem = index;
		return super.getItem(index, cachedView, parent);
	}
}
