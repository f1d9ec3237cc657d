/*
 * Shows a swipeable series of demo images with a dot indicator that follows the current page.
 * onCreate attaches the listener and adapter to the paged view, sizes the indicator from the
 * adapter's count, then marks the starting page. After that, onPageChanged keeps the active dot in
 * step with each swipe.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrilix.framework.adapter.PzPagedAdapter;
import com.ralrilix.framework.view.PzPageIndicator;
import com.ralrilix.framework.view.PzPagedView;

import fr.ralrilix.alertescitoyens.R;

public class DemoActivity extends BaseActivity {

    private PzPageIndicator mPageIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo);

        PzPagedView pagedView = (PzPagedView) findViewById(R.id.paged_view);

        pagedView.setOnPageChangeListener(mOnPagedViewChangedListener);

        MyPagedAdapter adapter = new MyPagedAdapter();
        pagedView.setAdapter(adapter);

        mPageIndicator = (PzPageIndicator) findViewById(R.id.page_indicator_other);
        // One dot per image, three with the array below; the count must be set before
        // setActivePage marks a dot.
        mPageIndicator.setDotCount(adapter.getCount());

        // Marks the view's starting page, so the dots match it before any swipe.
        setActivePage(pagedView.getCurrentPage());

    }

    private void setActivePage(int page) {

        mPageIndicator.setActiveDot(page);

    }

    /**
     * Only page changes matter here; the start and stop of tracking are ignored.
     */
    private PzPagedView.OnPagedViewChangeListener mOnPagedViewChangedListener = new PzPagedView.OnPagedViewChangeListener() {

        @Override
        public void onStartTracking(PzPagedView pagedView) {

        }

        @Override
        public void onStopTracking(PzPagedView pagedView) {

        }

        @Override
        public void onPageChanged(PzPagedView pagedView, int previousPage, int newPage) {

            // newPage is the index of the page now shown, and it becomes the index of the active
            // dot.
            setActivePage(newPage);

        }

    };

    public void onCGUAcceptClick(View view) {

    }

    @Override
    public void onResponseReceived(Context context, Intent intent) {

    }

    private class MyPagedAdapter extends PzPagedAdapter {

        /**
         * Drawable resource ids in display order; their number sets both getCount and the dot
         * count.
         */
        private int[] demoImages = new int[]{ R.drawable.demo_01, R.drawable.demo_03, R.drawable.demo_04};

        public MyPagedAdapter() {

        }

        @Override
        public int getCount() {
            return demoImages.length;
        }

        @Override
        public Object getItem(int position) {
            return demoImages[position];
        }

        @Override
        public long getItemId(int position) {
            // Uses the drawable resource id itself as the item id, so ids stay distinct as long as
            // no image appears twice.
            return demoImages[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new ImageView is built on every call, and any view passed in for reuse is
            // overwritten.
            convertView = new ImageView(DemoActivity.this);
            // MATCH_PARENT in both directions together with FIT_XY stretches each image to fill
            // the page without keeping its aspect ratio.
            convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ImageView) convertView).setImageResource((Integer)getItem(position));
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);

            return convertView;

        }

    }

}
