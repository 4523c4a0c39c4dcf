/*
 * Turns a vertical drag into header movement through the header's top margin, and mState drives
 * both the header's look and what happens on release. onInterceptTouchEvent watches each gesture
 * while the children get it, and takes it over once it goes down past the touch slop with the list
 * at its top. onTouchEvent then moves the header and, on up or cancel, either starts a refresh or
 * hides the header again. mAdapterView is only looked up in onFinishInflate, so a view built
 * purely in code has none and counts as always at the top. While refreshing, no new pull starts.
 */
package com.garleto.garleto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleto.garleto.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical LinearLayout around a list (its AdapterView child) with a header above it, hidden
 * by a negative top margin. Dragging down while the list shows its first row pulls the header
 * in; letting go once the header is fully shown calls OnHeaderRefreshListener.onHeaderRefresh,
 * and the header stays until onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * The three header states. setHeaderState gives each its icon and label, and onTouchEvent
	 * reads STATE_RELEASE on finger up to decide whether to refresh.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	/** Finger travel per pixel of header travel. */
	private static final float DRAG_RATIO = 2.0f;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	/**
	 * The header's natural height, measured once in init; the hidden margin is its negative, and
	 * setHeaderTopMargin caps the margin at it.
	 */
	private int mHeaderHeight;
	private int mState = STATE_PULL;

	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private int mTouchSlop;
	/**
	 * mDownY is where the gesture began and is used for the slop test; mLastY is the previous
	 * event's y and is used for per-move deltas.
	 */
	private float mDownY;
	private float mLastY;
	/**
	 * Finger travel since startDrag, clamped at zero so moving back above the start point does
	 * nothing more.
	 */
	private float mDragOffset;
	/**
	 * True from startDrag until up or cancel; only then do moves shift the header.
	 */
	private boolean mDragging;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The view is not attached here, so the LayoutParams given to addView below are the ones
		// used.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measured before any layout pass so that the height is known in time to hide the header.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to the height places the header just above the layout's top
		// edge, out of view, with the list filling the layout.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
		setHeaderState(STATE_PULL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the list can be found among them.
		mAdapterView = findAdapterView(this);
	}

	/**
	 * The first AdapterView among the children, searched depth first.
	 */
	private static AdapterView<?> findAdapterView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AdapterView<?>) return (AdapterView<?>) child;
			if (child instanceof ViewGroup) {
				AdapterView<?> found = findAdapterView((ViewGroup) child);
				if (found != null) return found;
			}
		}
		return null;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * Hides the header again and notes the time of this refresh in it, e.g. "Today 09:30".
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		setHeaderState(STATE_PULL);
		// Locale.US keeps the digits ASCII whatever the device language is; hm is passed as the
		// format argument of datetime_prefix12.
		String hm = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		mHeaderUpdatedAt.setText(getContext().getString(R.string.datetime_prefix12, hm));
		mHeaderUpdatedAt.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Never intercepting while refreshing leaves the list to scroll normally.
		if (mState == STATE_REFRESHING) return false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for the down keeps it with the children, so taps and ordinary
			// scrolls still reach the list.
			mDownY = e.getY();
			mLastY = mDownY;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mDownY;
			// Only a downward move beyond the slop is taken. For example, with a slop of 16 px, a
			// move 20 px below the down point intercepts, and an upward move never does. After
			// true is returned, the rest of the gesture goes to onTouchEvent.
			if (dy > mTouchSlop && isListAtTop()) {
				// The current y becomes the base, so the slop distance does not count toward
				// header travel.
				startDrag(e.getY());
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches that reach this view itself are consumed while refreshing.
		if (mState == STATE_REFRESHING) return true;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only reached when no child took the touch, e.g. an empty list.
			mDownY = e.getY();
			mLastY = mDownY;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Reached when the down came straight here; the same slop and top checks as in
			// onInterceptTouchEvent apply.
			if (!mDragging) {
				if (e.getY() - mDownY > mTouchSlop && isListAtTop())
					startDrag(e.getY());
				return true;
			}
			// With a 120 px header: 180 px of travel gives top 90-120 = -30, 30 px still hidden,
			// pull state. 240 px gives top 0, release state. Beyond that the margin grows until
			// the cap in setHeaderTopMargin.
			mDragOffset += e.getY() - mLastY;
			mLastY = e.getY();
			if (mDragOffset < 0) mDragOffset = 0;
			int top = (int) (mDragOffset / DRAG_RATIO) - mHeaderHeight;
			setHeaderTopMargin(top);
			// Recomputed on every move, so dragging back above the threshold returns to pull.
			setHeaderState(top >= 0 ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Only a fully shown header starts a refresh; it is then pinned at margin 0.
				if (mState == STATE_RELEASE) {
					setHeaderTopMargin(0);
					setHeaderState(STATE_REFRESHING);
					// Even without a listener the state stays refreshing until
					// onHeaderRefreshComplete.
					if (mOnHeaderRefreshListener != null)
						mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					setHeaderTopMargin(-mHeaderHeight);
					setHeaderState(STATE_PULL);
				}
			}
			return true;
		}
		// Other actions, such as a second pointer, fall through to the default handling.
		return super.onTouchEvent(e);
	}

	private void startDrag(float y) {
		mDragging = true;
		mDragOffset = 0;
		mLastY = y;
	}

	/**
	 * True when the list is empty or its first row is shown with its top edge in view.
	 */
	private boolean isListAtTop() {
		// With no list found, a pull is always allowed.
		if (mAdapterView == null) return true;
		// A list with items but no laid-out rows yet has no child to test, so it counts as at the
		// top.
		if (mAdapterView.getCount() == 0 || mAdapterView.getChildCount() == 0) return true;
		// The first row's top at or below the list's top padding means nothing is scrolled out
		// above.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Lets the header be pulled at most its own height below the layout's top.
		if (top > mHeaderHeight) top = mHeaderHeight;
		lp.topMargin = top;
		// Setting the params again triggers a new layout, so the list moves down along with the
		// header.
		mHeaderView.setLayoutParams(lp);
		invalidate();
	}

	private void setHeaderState(int state) {
		// mState is written only here, apart from its initial value.
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case STATE_RELEASE:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mHeaderImage.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}
}
