package com.garleto.garleto.emoji;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Animated emoji for an ImageSpan. A span gives its drawable no callback, so this drawable
 * schedules its own frames on the main looper and invalidates the TextView that shows it.
 */
public class EmojiTextDrawable extends AnimationDrawable {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private TextView textView = null;

	// Held here because Drawable keeps its callback only weakly.
	private final Drawable.Callback frameCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			TextView tv = textView;
			if (tv == null) {
				return;
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				tv.invalidate();
			} else {
				tv.postInvalidate();
			}
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, who, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what, who);
		}
	};

	public EmojiTextDrawable() {
		super();
		setOneShot(false);
		setCallback(frameCallback);
	}

	/** The view last bound is the one invalidated on each frame. */
	public void SetTextView(TextView tv) {
		textView = tv;
	}

	/**
	 * Frames advance on the main looper, so it starts there. A still face is drawn without
	 * running: addFrame already shows the first frame.
	 */
	@Override
	public void start() {
		if (getNumberOfFrames() < 2) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.start();
		} else {
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					EmojiTextDrawable.super.start();
				}
			}, this, SystemClock.uptimeMillis());
		}
	}
}
