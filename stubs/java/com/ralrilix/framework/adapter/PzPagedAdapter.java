// Stand-in for the maker's framework class PzPagedAdapter: a small working replacement written from the app's callers.
package com.ralrilix.framework.adapter;

import android.widget.BaseAdapter;

/** Adapter of a PzPagedView: one page per item, built by getView. */
public abstract class PzPagedAdapter extends BaseAdapter {
}
