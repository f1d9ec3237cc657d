// Stand-in for the maker's framework class PzCoverFlow: a small working replacement written from the app's callers.
package com.ralrilix.framework.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Horizontal image gallery with a cover-flow look: the image in the middle faces the viewer, the
 * others turn away and shrink with their distance from the middle.
 */
public class PzCoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = -120;

	private final Camera mCamera = new Camera();

	public PzCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public PzCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public PzCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		if (width == 0) {
			return false;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + width / 2;
		float offset = Math.max(-1f, Math.min(1f, (float) (childCenter - center) / width));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0f, 0f, -MAX_ZOOM * Math.abs(offset));
		mCamera.rotateY(-MAX_ROTATION * offset);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		int height = child.getHeight();
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
}
