// Stand-in for the maker's framework class PzFlipManager: a small working replacement written from the app's callers.
package com.ralrilix.framework.graphics.anim;

import android.view.View;
import android.view.ViewGroup;

/**
 * Flips a container between its front and back faces: the faces swap at once and the container
 * turns in from the side, like a card turned over.
 */
public class PzFlipManager {

	private static final long DURATION = 400;

	private final ViewGroup mContainer;
	private final View mFront;
	private final View mBack;

	public PzFlipManager(ViewGroup container, View front, View back) {
		mContainer = container;
		mFront = front;
		mBack = back;
		mFront.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.GONE);
		float density = container.getResources().getDisplayMetrics().density;
		mContainer.setCameraDistance(8000 * density);
	}

	/** Shows the back face. */
	public void flipRight() {
		flip(mBack, mFront, -90f);
	}

	/** Shows the front face again. */
	public void flipLeft() {
		flip(mFront, mBack, 90f);
	}

	private void flip(View show, View hide, float fromAngle) {
		if (show.getVisibility() == View.VISIBLE && hide.getVisibility() != View.VISIBLE) {
			return;
		}
		hide.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
		mContainer.animate().cancel();
		mContainer.setRotationY(fromAngle);
		mContainer.animate().rotationY(0f).setDuration(DURATION).start();
	}
}
