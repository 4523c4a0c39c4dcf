/*
 * Keeps the selection m_crop in bitmap pixels, while m_matrix maps the bitmap onto the view with a
 * centred fit. Drawing maps the selection to the screen through that matrix, and touch deltas are
 * turned back into bitmap pixels by dividing by m_scale. A press decides once per gesture whether
 * the selection moves or which edges resize. Moves then apply that mode, clamped so the selection
 * stays inside the bitmap and resizes stay at or above a minimum side. updateMatrix must run after
 * each new bitmap and size change before the mapping is valid.
 */
package com.garleto.garleto.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop selection on it. Dragging inside the selection
 * moves it; dragging near an edge or corner resizes it, keeping the aspect ratio when one is set.
 * The selection is held in bitmap pixels.
 */
public class CropImageView extends View {
	/** Distance in dp from an edge within which a touch grabs it. */
	private static final float GRAB_DP = 24f;
	/** Smallest selection side in dp on screen. */
	private static final float MIN_SIDE_DP = 48f;

	private Bitmap m_bitmap = null;
	private int m_aspectX = 0;
	private int m_aspectY = 0;
	/**
	 * Starts inside the bitmap, and move and resize clamp every change so it stays there.
	 */
	private final RectF m_crop = new RectF();
	private final Matrix m_matrix = new Matrix();
	/**
	 * Fit scale and centring offsets from updateMatrix; m_scale also converts finger movement into
	 * bitmap pixels.
	 */
	private float m_scale = 1f;
	private float m_offsetX = 0f;
	private float m_offsetY = 0f;

	private boolean m_moving = false;
	/**
	 * The edges grabbed at the press; a corner sets one horizontal and one vertical flag.
	 */
	private boolean m_left, m_top, m_right, m_bottom;
	private float m_lastX, m_lastY;

	private final Paint m_dimPaint = new Paint();
	private final Paint m_framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Path m_dimPath = new Path();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_dimPaint.setColor(0x99000000);
		m_framePaint.setColor(Color.WHITE);
		m_framePaint.setStyle(Paint.Style.STROKE);
		m_framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		m_handlePaint.setColor(0xFFFF8800);
	}

	/**
	 * Sets the picture and starts with the largest selection of the aspect that fits in 80% of
	 * it, centred. aspectX or aspectY <= 0 leaves the selection free.
	 */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		m_bitmap = bitmap;
		m_aspectX = aspectX;
		m_aspectY = aspectY;
		if (bitmap != null) {
			// Example: a 1000x600 bitmap with aspect 1:1 starts at 800x480; since 800/480 > 1, the
			// width drops to 480, giving a 480x480 selection at left 260, top 60.
			float w = bitmap.getWidth() * 0.8f;
			float h = bitmap.getHeight() * 0.8f;
			if (hasAspect()) {
				float ratio = (float) aspectX / aspectY;
				if (w / h > ratio) {
					w = h * ratio;
				} else {
					h = w / ratio;
				}
			}
			float cx = bitmap.getWidth() / 2f;
			float cy = bitmap.getHeight() / 2f;
			m_crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		}
		updateMatrix();
		invalidate();
	}

	public Bitmap getImage() {
		return m_bitmap;
	}

	/** The selection in bitmap pixels, clipped to the bitmap. */
	public Rect getCropRect() {
		Rect r = new Rect(Math.round(m_crop.left), Math.round(m_crop.top), Math.round(m_crop.right), Math.round(m_crop.bottom));
		// intersect shrinks r to the overlap; when there is no overlap at all, the whole bitmap is
		// returned instead.
		if (m_bitmap != null && !r.intersect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight())) {
			r.set(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
		}
		return r;
	}

	private boolean hasAspect() {
		return m_aspectX > 0 && m_aspectY > 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		m_matrix.reset();
		// Before layout the size is 0 and the matrix stays identity; onSizeChanged calls this
		// again once the size is known.
		if (m_bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Example: a 1080x1200 view and a 2000x1500 bitmap give a scale of min(0.54, 0.8) = 0.54,
		// so the bitmap is drawn at 1080x810 with offsetY (1200-810)/2 = 195.
		m_scale = Math.min((float) getWidth() / m_bitmap.getWidth(), (float) getHeight() / m_bitmap.getHeight());
		m_offsetX = (getWidth() - m_bitmap.getWidth() * m_scale) / 2f;
		m_offsetY = (getHeight() - m_bitmap.getHeight() * m_scale) / 2f;
		m_matrix.setScale(m_scale, m_scale);
		m_matrix.postTranslate(m_offsetX, m_offsetY);
	}

	private RectF screenCrop() {
		RectF r = new RectF();
		m_matrix.mapRect(r, m_crop);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bitmap == null) {
			return;
		}
		canvas.drawBitmap(m_bitmap, m_matrix, m_bitmapPaint);
		RectF r = screenCrop();
		m_dimPath.reset();
		// With even-odd filling, the selection is cut out of the full-view rectangle, so only the
		// area outside it is dimmed.
		m_dimPath.setFillType(Path.FillType.EVEN_ODD);
		m_dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		m_dimPath.addRect(r, Path.Direction.CW);
		canvas.drawPath(m_dimPath, m_dimPaint);
		canvas.drawRect(r, m_framePaint);
		// The corner handles have a radius of 4 dp.
		float hs = 4 * getResources().getDisplayMetrics().density;
		canvas.drawCircle(r.left, r.top, hs, m_handlePaint);
		canvas.drawCircle(r.right, r.top, hs, m_handlePaint);
		canvas.drawCircle(r.left, r.bottom, hs, m_handlePaint);
		canvas.drawCircle(r.right, r.bottom, hs, m_handlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			RectF r = screenCrop();
			float grab = GRAB_DP * getResources().getDisplayMetrics().density;
			boolean inY = y > r.top - grab && y < r.bottom + grab;
			boolean inX = x > r.left - grab && x < r.right + grab;
			// When a small selection puts both edges within reach, left wins over right and top
			// wins over bottom.
			m_left = inY && Math.abs(x - r.left) < grab;
			m_right = inY && !m_left && Math.abs(x - r.right) < grab;
			m_top = inX && Math.abs(y - r.top) < grab;
			m_bottom = inX && !m_top && Math.abs(y - r.bottom) < grab;
			// Moving needs the press inside the selection and clear of every edge band; a press
			// near an edge from inside resizes instead.
			m_moving = !(m_left || m_right || m_top || m_bottom) && r.contains(x, y);
			if (!m_moving && !(m_left || m_right || m_top || m_bottom)) {
				// Returning false for a press away from the selection leaves the whole gesture to
				// other views.
				return false;
			}
			m_lastX = x;
			m_lastY = y;
			// Keeps parents such as scrolling containers from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			// Example: at a scale of 0.5, a 10-pixel finger move shifts the selection 20 bitmap
			// pixels.
			float dx = (x - m_lastX) / m_scale;
			float dy = (y - m_lastY) / m_scale;
			m_lastX = x;
			m_lastY = y;
			if (m_moving) {
				move(dx, dy);
			} else {
				resize(dx, dy);
			}
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_moving = false;
			m_left = m_top = m_right = m_bottom = false;
			return true;
		default:
			return true;
		}
	}

	private void move(float dx, float dy) {
		float bw = m_bitmap.getWidth();
		float bh = m_bitmap.getHeight();
		// dx is held between -left and bw-right, so the selection stops flush against the bitmap
		// edge instead of leaving it.
		dx = Math.max(-m_crop.left, Math.min(dx, bw - m_crop.right));
		dy = Math.max(-m_crop.top, Math.min(dy, bh - m_crop.bottom));
		m_crop.offset(dx, dy);
	}

	/**
	 * Moves the grabbed edges; the opposite edges stay put. With an aspect ratio, a corner follows
	 * the larger change and an edge grows the other side about its centre.
	 */
	private void resize(float dx, float dy) {
		float bw = m_bitmap.getWidth();
		float bh = m_bitmap.getHeight();
		float w = m_crop.width();
		float h = m_crop.height();
		boolean horizontal = m_left || m_right;
		boolean vertical = m_top || m_bottom;
		// Moving the left edge to the right is a negative change in width.
		float nw = w + (m_right ? dx : m_left ? -dx : 0);
		float nh = h + (m_bottom ? dy : m_top ? -dy : 0);
		float ratio = hasAspect() ? (float) m_aspectX / m_aspectY : 0f;
		if (ratio > 0) {
			if (horizontal && vertical) {
				// For a corner, the height change is converted into width units so the two changes
				// can be compared under the ratio.
				if (Math.abs(nw - w) >= Math.abs(nh - h) * ratio) {
					nh = nw / ratio;
				} else {
					nw = nh * ratio;
				}
			} else if (horizontal) {
				nh = nw / ratio;
			} else {
				nw = nh * ratio;
			}
		}
		// The opposite edge stays fixed; an axis with no grabbed edge is anchored at its centre.
		float anchorX = m_left ? m_crop.right : m_right ? m_crop.left : m_crop.centerX();
		float anchorY = m_top ? m_crop.bottom : m_bottom ? m_crop.top : m_crop.centerY();
		// Example: with the left edge grabbed and the right edge at 700, the width may reach 700.
		// With a centred anchor at 300 on a 1000-wide bitmap, it may reach 2*300 = 600.
		float maxW = m_left ? anchorX : m_right ? bw - anchorX : 2 * Math.min(anchorX, bw - anchorX);
		float maxH = m_top ? anchorY : m_bottom ? bh - anchorY : 2 * Math.min(anchorY, bh - anchorY);
		nw = Math.min(nw, maxW);
		nh = Math.min(nh, maxH);
		// Clamping may break the ratio, so the side that is too long is shortened to match again.
		if (ratio > 0) {
			if (nw / nh > ratio) {
				nw = nh * ratio;
			} else {
				nh = nw / ratio;
			}
		}
		// Example: 48 dp at density 2 and scale 0.5 is 192 bitmap pixels, capped at the bitmap's
		// shorter side.
		float minSide = Math.min(MIN_SIDE_DP * getResources().getDisplayMetrics().density / m_scale, Math.min(bw, bh));
		if (nw < minSide || nh < minSide) {
			// A step that would go below the minimum is dropped whole, leaving the selection as it
			// was.
			return;
		}
		// The new rectangle is placed from the anchor: against it for a grabbed edge, centred on
		// it otherwise.
		float left = m_left ? anchorX - nw : m_right ? anchorX : anchorX - nw / 2;
		float top = m_top ? anchorY - nh : m_bottom ? anchorY : anchorY - nh / 2;
		m_crop.set(left, top, left + nw, top + nh);
	}
}
