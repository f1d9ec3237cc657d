// Stand-in for the maker's framework class PzCoverflowImageAdapter: a small working replacement written from the app's callers.
package com.ralrilix.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/** Images of a PzCoverFlow, one ImageView per URL, downloaded in the background and cached. */
public class PzCoverflowImageAdapter extends BaseAdapter {

	private static final int IMAGE_SIZE_DP = 160;

	private final Context mContext;
	private final List<String> mImageUrls;
	private final int mPlaceholderRes;
	private final AQuery mAQuery;

	/** placeholderRes is shown while an image loads and when it fails; 0 for none. */
	public PzCoverflowImageAdapter(Context context, List<String> imageUrls, int placeholderRes) {
		mContext = context;
		mImageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
		mPlaceholderRes = placeholderRes;
		mAQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView instanceof ImageView) {
			image = (ImageView) convertView;
		} else {
			image = new ImageView(mContext);
			int size = (int) (IMAGE_SIZE_DP * mContext.getResources().getDisplayMetrics().density + 0.5f);
			image.setLayoutParams(new Gallery.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (mPlaceholderRes != 0) {
			image.setImageResource(mPlaceholderRes);
		} else {
			image.setImageDrawable(null);
		}
		mAQuery.id(image).image(mImageUrls.get(position), true, true, 0, mPlaceholderRes);
		return image;
	}
}
