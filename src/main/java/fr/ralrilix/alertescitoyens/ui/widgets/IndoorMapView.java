/*
 * A pannable, zoomable view that draws one bitmap through a single Matrix built from the scroll
 * offsets, the scale and a rotation angle. Touch input splits by pointer count: one finger goes to
 * a GestureDetector for scroll, fling and tap, two fingers drive pinch zoom, and the zoom buttons
 * step the scale. Each change adjusts mScrollX/mScrollY, clamps them so the map stays near the
 * view, rebuilds the matrix in updateMatrix and redraws. Taps are inverted through the matrix into
 * map coordinates and passed to a MapViewClickListener, and a Handler-driven Runnable can animate
 * the center and zoom towards userLocation.
 */
package fr.ralrilix.alertescitoyens.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;
import android.widget.ZoomButtonsController;

import com.ralrilix.framework.math.PointD;

public class IndoorMapView extends View implements GestureDetector.OnGestureListener,
		ZoomButtonsController.OnZoomListener, GestureDetector.OnDoubleTapListener {
	/**
	 * Scale that the location animation ends at.
	 */
	private static final float CENTER_ZOOM = 1.0f;
	private static final float MIN_ZOOM = 0.8f;
	/**
	 * zoom() ignores any request outside [MIN_ZOOM, MAX_ZOOM] rather than clamping it.
	 */
	private static final float MAX_ZOOM = 2.55f;
	private static final float INIT_ZOOM = MIN_ZOOM;
	/**
	 * Change per zoom-button press: 0.8 rises to 0.95, then 1.1, and so on, with onZoom clamping
	 * to the bounds.
	 */
	private static final float ZOOM_STEP = 0.15f;
	private static Paint touchPaint = new Paint();
	static {
		touchPaint.setColor(Color.RED);
		touchPaint.setAntiAlias(true);
		touchPaint.setStrokeWidth(5);
	}

	private int mViewWidth;
	private int mViewHeight;

	private Paint mPoiPaint;

	private Matrix mMatrix;

	/**
	 * Bitmap size in pixels, 0 until setMap; used by the clamps, centerMap and the rotation pivot.
	 */
	public int mMapWidth;
	public int mMapHeight;

	/**
	 * Screen-space translation of the map's top-left corner, in pixels.
	 */
	private float mScrollX;
	private float mScrollY;

	private MapViewClickListener listener = null;

	private float mScale;

	/**
	 * Slack in map pixels allowed past the map edge when scrolling; the clamps multiply it by
	 * mScale.
	 */
	private int mMarginH;

	private int mMarginV;

	/**
	 * Finger distance from the previous pinch event, -1 when no pinch is under way so that the
	 * first event gives a ratio of 1.
	 */
	private float mPinchPrev;

	private float mPinchCur;

	private Bitmap mMap;

	private float mAngle;

	private Scroller mScroller;

	private GestureDetector mGestureDetector;

	private ZoomButtonsController mZoomController;

	private Paint mTextPaint;

	public Point mBulleInfoPoint;

	private boolean mUserCentered;

	/**
	 * Map point that updateCenter brings to the view center when mCenterMap is set.
	 */
	private PointD mMapCenter;
	public boolean mCenterMap = false;

	/**
	 * True while setMap swaps bitmaps; onDraw and drawMap skip drawing meanwhile.
	 */
	private boolean mViewBlocked = false;

	Path mPath;
	boolean initializedForThisLevel;
	int step = 0;
	int nbr = 0;

	// Animation towards the user location

	private static final long ANIMATION_TIME = 1000;
	PointD userLocation;
	PointD currentCenter;

	float currentZoom;

	double mCurrX;
	double mCurrY;
	float mCurrZoom;

	long mStartTime;
	/**
	 * Each run eases the elapsed time through the interpolator and moves the center and the zoom
	 * by the same fraction from currentCenter/currentZoom towards userLocation/CENTER_ZOOM, then
	 * reposts itself every 20 ms until ANIMATION_TIME has passed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			deltaTimeAnimation = System.currentTimeMillis() - mStartTime;
			// For example, 500 ms elapsed gives an input of 0.5, which the accelerate-decelerate
			// curve maps to 0.5.
			interpolation = interpolator.getInterpolation(deltaTimeAnimation / (float) ANIMATION_TIME);

			mCurrX = (userLocation.x - currentCenter.x) * interpolation + currentCenter.x;
			mCurrY = (userLocation.y - currentCenter.y) * interpolation + currentCenter.y;
			setMapCenter(new PointD(mCurrX, mCurrY));

			mCurrZoom = (CENTER_ZOOM - currentZoom) * interpolation + currentZoom;

			// Centering runs before zooming, and zoom() clamps the scroll again, so each frame
			// both moves and rescales the map.
			zoom(mCurrZoom);

			// On continue si l'anim n'est pas finie
			if (deltaTimeAnimation < ANIMATION_TIME) {
				mHandler.postDelayed(mUpdateTimeTask, 20);
			} else {
				mHandler.removeCallbacks(mUpdateTimeTask);
			}
		}
	};
	long deltaTimeAnimation;
	private Handler mHandler = new Handler();
	float interpolation;
	AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	public IndoorMapView(Context context) {
		super(context);
		init();
	}
	public IndoorMapView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public void setMapViewClickListener(MapViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Decodes a drawable resource with the purgeable, input-shareable and dither options, then
	 * hands the result to setMap.
	 */
	public void setMapResource(int mapResource) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inDither = true;
		Bitmap map = BitmapFactory.decodeResource(getResources(), mapResource , opt);
		setMap(map);
	}

	/**
	 * The previous bitmap is recycled before the new one is adopted, so callers must stop using
	 * it; map must be non-null because its size is read at once.
	 */
	public void setMap(Bitmap map) {

		mViewBlocked = true;
		freeResources();

		mMap = map;
		mMapWidth = mMap.getWidth();
		mMapHeight = mMap.getHeight();

		updateMatrix();
		mViewBlocked = false;
		invalidate();

	}

	public boolean isUserCentered() {
		return mUserCentered;
	}

	public void setUserCentered(boolean mode) {
		mUserCentered = mode;
	}

	/**
	 * Copies the coordinates into mMapCenter, so the caller's PointD can be reused; mCenterMap
	 * makes updateCenter target this point once.
	 */
	public void setMapCenter(PointD mapCenter) {
		mCenterMap = true;

		mMapCenter.x = mapCenter.x;
		mMapCenter.y = mapCenter.y;

		updateCenter();
	}

	/**
	 * Integer division: a 101-pixel-wide map centers at x = 50.
	 */
	public void centerMap() {
		mCenterMap = true;

		mMapCenter.x = mMapWidth / 2;
		mMapCenter.y = mMapHeight / 2;

		updateCenter();
	}

	/**
	 * mScale starts at MIN_ZOOM, so zoom-out is disabled and zoom-in enabled from the start.
	 */
	private void init() {
		setDrawingCacheEnabled(true);
		mMapCenter = new PointD();
		mScrollX = 0;
		mScrollY = 0;
		mUserCentered = false;

		mMatrix = new Matrix();
		mMarginH = 50;
		mMarginV = 0;
		mScale = INIT_ZOOM;

		mPinchPrev = -1;
		mPinchCur = -1;
		mAngle = 0;

		mMapWidth = 0;
		mMapHeight = 0;

		mScroller = new Scroller(getContext());
		mGestureDetector = new GestureDetector(this);
		mZoomController = new ZoomButtonsController(this);
		mZoomController.setAutoDismissed(true);
		mZoomController.setOnZoomListener(this);
		mZoomController.setZoomSpeed(25);
		mZoomController.setZoomInEnabled(mScale < MAX_ZOOM);
		mZoomController.setZoomOutEnabled(mScale > MIN_ZOOM);

		mPoiPaint = new Paint();
		mPoiPaint.setDither(true);

		mTextPaint = new Paint();
		mTextPaint.setColor(Color.argb(255, 0, 0, 0));
		mTextPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(23f);
		mTextPaint.setStrokeWidth(4);

	}

	/**
	 * Rescales around the view center, so the map point under the middle of the view keeps its
	 * place. With W=400, scroll 0 and scale 1.0 going to 2.0, the scroll becomes (0-200)*2+200 =
	 * -200, which is then clamped.
	 */
	private void zoom(float z) {
		if (z < MIN_ZOOM || z > MAX_ZOOM)
			return;
		float oldScale = mScale;
		mScale = z;
		float newScrollX = mScrollX;
		float newScrollY = mScrollY;
		newScrollX = (newScrollX * 2 - mViewWidth) * mScale / oldScale + mViewWidth;
		newScrollY = (newScrollY * 2 - mViewHeight) * mScale / oldScale + mViewHeight;
		newScrollX = newScrollX / 2;
		newScrollY = newScrollY / 2;
		// Scroll so the bitmap doesn't move out of the view
		mScrollX = (int) Math.max(mViewWidth - (mMapWidth + mMarginH) * mScale, Math.min(mMarginH * mScale, newScrollX));
		mScrollY = (int) Math.max(mViewHeight - (mMapHeight + mMarginV) * mScale, Math.min(mMarginV * mScale, newScrollY));

		mZoomController.setZoomOutEnabled(mScale > MIN_ZOOM);
		mZoomController.setZoomInEnabled(mScale < MAX_ZOOM);

		updateMatrix();
		invalidate();

	}

	/**
	 * The pre-calls compose to T·S·R, so a map point is rotated about the map center first, then
	 * scaled, then translated.
	 */
	private void updateMatrix() {
		mMatrix.reset();
		mMatrix.preTranslate(getXTranslation(), getYTranslation());
		mMatrix.preScale(mScale, mScale);
		mMatrix.preRotate(mAngle, mMapWidth / 2, mMapHeight / 2);

	}

	/**
	 * When the scaled map plus its margins fits inside the view, scroll is ignored and the map is
	 * centered: a 200-pixel map at scale 1.0 in a 400-pixel view is placed at 100.
	 */
	private float getXTranslation() {
		float width = (mMapWidth + 2 * mMarginH) * mScale;
		return (width > mViewWidth) ? mScrollX : (mViewWidth - mMapWidth * mScale) / 2;
	}

	private float getYTranslation() {
		float height = (mMapHeight + 2 * mMarginV) * mScale;
		return (height > mViewHeight) ? mScrollY : (mViewHeight - mMapHeight * mScale) / 2;
	}

	/**
	 * Shifts the scroll so that a chosen map point lands at the view center. The point is
	 * mMapCenter when mCenterMap is set, after which the flag is cleared, and otherwise the point
	 * that was at the center before; both points are rotated by mAngle, their difference is scaled
	 * into the scroll, and the result is clamped.
	 */
	private void updateCenter() {
		float[] oldCenter = new float[0];
		if (!mUserCentered) {
			oldCenter = screenToMapCoordinates(mViewWidth / 2, mViewHeight / 2);
		}

		updateMatrix();

		float[] newCenter = screenToMapCoordinates(mViewWidth / 2, mViewHeight / 2);
		float[] center = new float[4];
		if (!mUserCentered) {
			if (mCenterMap) {
				center[0] = (float) mMapCenter.x;
				center[1] = (float) mMapCenter.y;
				mCenterMap = false;
			} else {
				center[0] = oldCenter[0];
				center[1] = oldCenter[1];
			}
		}
		center[2] = newCenter[0];
		center[3] = newCenter[1];
		Matrix matrix = new Matrix();
		matrix.preRotate(mAngle);
		matrix.mapPoints(center);
		// Keep users angle state
		mScrollX += (-center[0] + center[2]) * mScale;
		mScrollY += (-center[1] + center[3]) * mScale;
		// Scroll so the bitmap doesn't move out of the view
		mScrollX = Math.max(mViewWidth - (mMapWidth + mMarginH) * mScale, Math.min(mMarginH * mScale, mScrollX));
		mScrollY = Math.max(mViewHeight - (mMapHeight + mMarginV) * mScale, Math.min(mMarginV * mScale, mScrollY));
		// Trasform matrix in order to take into account new scroll changes
		updateMatrix();

	}

	/**
	 * Maps a screen point back to map pixels through the inverted matrix, clamped to the bitmap so
	 * that taps in the margins report an edge coordinate.
	 */
	private float[] screenToMapCoordinates(float screenX, float screenY) {
		float result[] = new float[] { screenX, screenY };
		Matrix invertMatrix = new Matrix();
		mMatrix.invert(invertMatrix);
		invertMatrix.mapPoints(result);
		result[0] = Math.max(0, Math.min(mMapWidth, result[0]));
		result[1] = Math.max(0, Math.min(mMapHeight, result[1]));
		return result;
	}

	/**
	 * Zooms by the ratio of the current to the previous finger distance: fingers moving from 100
	 * to 120 px apart multiply the scale by 1.2. Only pointers 0 and 1 are used.
	 */
	private boolean onMultiTouchEvent(MotionEvent e) {
		mPinchCur = (float) Math.sqrt(Math.pow(e.getX(1) - e.getX(0), 2) + Math.pow(e.getY(1) - e.getY(0), 2));
		float ratio = (mPinchPrev != -1) ? mPinchCur / mPinchPrev : 1;
		zoom(mScale * ratio);
		mPinchPrev = mPinchCur;
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Hides the zoom buttons when the view leaves the window.
		mZoomController.setVisible(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Caches the size used by every clamp and by the centering in
		// getXTranslation/getYTranslation.
		mViewWidth = getWidth();
		mViewHeight = getHeight();
		updateMatrix();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mViewBlocked)
			return;

		if (mMap == null || mMap.isRecycled()) {
			return;
		}

		int save = canvas.save();

		// Recenter when a centering is requested and the scroller is out of sync
		if ((mUserCentered || mCenterMap) && (mScroller.getCurrX() != mScrollX || mScroller.getCurrY() != mScrollY)) {
			updateCenter();
			mScroller.setFinalX((int) mScrollX);
			mScroller.setFinalY((int) mScrollY);
		}

		// While a fling runs, each frame takes its offset and invalidates again, which keeps
		// onDraw looping until the scroller finishes.
		if (mScroller.computeScrollOffset()) {

			mScrollX = mScroller.getCurrX();
			mScrollY = mScroller.getCurrY();
			updateMatrix();
			invalidate();
		}

		canvas.concat(mMatrix);

		// Draw each layer
		drawMap(canvas);

		canvas.restoreToCount(save);
	}

	/**
	 * Shared by all instances; bitmap filtering smooths the scaled map.
	 */
	private static Paint mapPaint = new Paint();

	static {
		mapPaint.setFilterBitmap(true);
		mapPaint.setDither(true);
	}

	private void drawMap(Canvas canvas) {
		if (mViewBlocked)
			return;

		if (mMap == null || mMap.isRecycled()) {
			return;
		}

		canvas.drawBitmap(mMap, 0, 0, mapPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean fetched = false;
		// A single pointer resets the pinch baseline, so the next two-finger gesture starts at
		// ratio 1.
		if (e.getPointerCount() == 1) {
			mPinchPrev = -1;
			fetched = mGestureDetector.onTouchEvent(e);
		} else {
			fetched = onMultiTouchEvent(e);
		}
		return fetched;
	}

	/**
	 * Touching down stops any running fling, so the map stays under the finger.
	 */
	public boolean onDown(MotionEvent e) {
		if (mScroller.computeScrollOffset()) {
			mScroller.abortAnimation();
		}
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// The fling limits are the same bounds that onScroll clamps to.
		mScroller.fling((int) mScrollX, (int) mScrollY, (int) velocityX, (int) velocityY,
				(int) (mViewWidth - (mMapWidth + mMarginH) * mScale), (int) (mMarginH * mScale),
				(int) (mViewHeight - (mMapHeight + mMarginV) * mScale), (int) (mMarginV * mScale));
		updateMatrix();
		invalidate();
		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// The distances are the previous minus the current finger position, so subtracting them
		// moves the map with the finger.
		mScrollX -= distanceX;
		mScrollY -= distanceY;
		// Scroll so the bitmap doesn't move out of the view
		mScrollX = Math.max(mViewWidth - (mMapWidth + mMarginH) * mScale, Math.min(mMarginH * mScale, mScrollX));
		mScrollY = Math.max(mViewHeight - (mMapHeight + mMarginV) * mScale, Math.min(mMarginV * mScale, mScrollY));
		updateMatrix();
		invalidate();
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * Clamping first matters because zoom() drops out-of-range values: 2.5 + 0.15 becomes 2.55
	 * instead of being ignored.
	 */
	public void onZoom(boolean zoomIn) {
		float newscale = mScale;

		newscale = newscale + ((zoomIn) ? ZOOM_STEP : -ZOOM_STEP);
		newscale = Math.max(Math.min(MAX_ZOOM, newscale), MIN_ZOOM);
		zoom(newscale);

	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * GestureDetector calls this only after the double-tap timeout, so a double tap does not reach
	 * the listener.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		float[] mapCoordinates = screenToMapCoordinates(e.getX(), e.getY());

		if (listener != null) {
			listener.onClick(mapCoordinates[0], mapCoordinates[1], mScale);
		}
		return true;
	}

	/**
	 * A recycled bitmap must not be drawn; onDraw and drawMap check for null and isRecycled before
	 * drawing.
	 */
	public void freeResources() {

		if (mMap != null) {
			mMap.recycle();
			mMap = null;
		}
		System.gc();
	}

	public float getMapScale() {
		return mScale;
	}

	public boolean hasMapLoaded() {
		if (mMap == null)
			return false;
		return true;
	}
}
