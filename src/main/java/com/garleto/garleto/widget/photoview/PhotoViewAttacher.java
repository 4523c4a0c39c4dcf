package com.garleto.garleto.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView through its image matrix: the picture is first fitted to the
 * view and centred; pinching scales it between 1x and 3x around the fingers, double tap steps
 * 1x, 2x, 3x and back to 1x around the tap, and dragging moves a zoomed picture without letting
 * its edges into the view. A single tap goes to OnViewTapListener, or to the view's click
 * listener when none is set.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);

		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null)
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				else
					imageView.performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target;
				if (scale < MID_SCALE - 0.01f)
					target = MID_SCALE;
				else if (scale < MAX_SCALE - 0.01f)
					target = MAX_SCALE;
				else
					target = MIN_SCALE;
				float factor = target / scale;
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				checkAndApply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scaleDetector.isInProgress()) return false;
				RectF before = getDisplayRect();
				suppMatrix.postTranslate(-dx, -dy);
				checkAndApply();
				RectF after = getDisplayRect();
				// At a side edge a sideways drag goes back to the parent, e.g. a ViewPager.
				boolean movedX = before != null && after != null && Math.abs(after.left - before.left) >= 0.5f;
				if (!movedX && Math.abs(dx) > Math.abs(dy))
					disallowParentIntercept(false);
				return true;
			}
		});

		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				if (scale * factor > MAX_SCALE) factor = MAX_SCALE / scale;
				if (scale * factor < MIN_SCALE) factor = MIN_SCALE / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * Fits the current drawable to the view again and drops any zoom. Called when the picture
	 * or the view size changes.
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewW > 0 && viewH > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewW, viewH);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) return false;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			disallowParentIntercept(getScale() > MIN_SCALE + 0.01f);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = imageView.getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(disallow);
	}

	/**
	 * Where the picture lies in view coordinates, or null without a drawable.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) return null;
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Centres a side that is smaller than the view, and keeps a larger side covering the view.
	 */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			float dx = 0, dy = 0;
			if (rect.width() <= viewW)
				dx = (viewW - rect.width()) / 2 - rect.left;
			else if (rect.left > 0)
				dx = -rect.left;
			else if (rect.right < viewW)
				dx = viewW - rect.right;
			if (rect.height() <= viewH)
				dy = (viewH - rect.height()) / 2 - rect.top;
			else if (rect.top > 0)
				dy = -rect.top;
			else if (rect.bottom < viewH)
				dy = viewH - rect.bottom;
			suppMatrix.postTranslate(dx, dy);
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
