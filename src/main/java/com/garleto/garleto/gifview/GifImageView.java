/*
 * Plays a GIF inside an ImageView by decoding frames on a worker thread and posting each one to
 * the main thread for display. startAnimation starts a single worker running run(), which checks
 * for a decoder every 100 ms and then loops over frames: it fetches the next frame, passes it
 * through the optional frame callback, posts updateResults, advances the decoder and sleeps for
 * the frame delay. tmpBitmap, gifDecoder and animating are shared by both threads, so the worker
 * rereads gifDecoder on each frame and stops as soon as animating is false or the decoder is gone.
 * clear(), also called on detach, posts cleanupRunnable, which drops the thread reference so the
 * worker exits and fires the stop callback.
 */
package com.garleto.garleto.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView implements Runnable {
	@SuppressWarnings("unused")
	private static final String TAG = "GifDecoderView";

	/**
	 * Lets a caller replace each decoded frame before it is shown; the returned bitmap is the one
	 * displayed.
	 */
	public interface OnFrameAvailable {
		Bitmap onFrameAvailable(Bitmap bitmap);
	}

	/**
	 * Bound to the main looper, so updateResults and cleanupRunnable run on the UI thread
	 * whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GifDecoder gifDecoder;
	private Bitmap tmpBitmap;
	/**
	 * volatile because the worker compares it with its own thread on every pass while
	 * cleanupRunnable clears it on the main thread.
	 */
	private volatile Thread animationThread;
	private boolean animating;
	/**
	 * While set, a worker that begins running posts cleanup and returns without playing.
	 */
	private boolean shouldClear;

	private OnFrameAvailable frameCallback = null;
	/**
	 * Milliseconds per frame; -1, or any value not above zero, keeps each frame's own GIF delay.
	 */
	private long framesDisplayDuration = -1;
	private OnAnimationStop animationStopCallback = null;
	private boolean bExited = false;
	private int ForShowWidth = 0;
	private int ForShowHeight = 0;
	private Bitmap defaultBitmap = null;
	
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Clearing the frame sends the posted updateResults to its fallback branch, which shows bitmap
	 * scaled to W by H; W and H also decide whether later frames get scaled.
	 */
	public void InitShow(Bitmap bitmap,int W,int H){
		tmpBitmap = null;
		ForShowWidth = W;
		ForShowHeight = H;
		defaultBitmap = bitmap;
		handler.post(updateResults);
	}
	
	public void setGifDecoder(GifDecoder gifDecoder) {
		this.gifDecoder = gifDecoder;	
	}

	public String GetGifFilename(){
		return gifDecoder.GetFilename();
	}
	
	public long getFramesDisplayDuration() {
		return framesDisplayDuration;
	}

	public void setFramesDisplayDuration(long framesDisplayDuration) {
		this.framesDisplayDuration = framesDisplayDuration;
	}

	/**
	 * At most one worker thread runs at a time. Later calls only set animating, and the running
	 * loop picks up whatever decoder is set; after clear() it ends and the next start makes a
	 * new one.
	 */
	public void startAnimation() {
		animating = true;

		if (canStart()) {
			if (animationThread == null) {
				animationThread = new Thread(this);
				animationThread.start();
			}
		}
	}

	/**
	 * Nulling the decoder makes the worker's loops break at their next check.
	 */
	public void stopAnimation() {
		tmpBitmap = null;
		animating = false;
		gifDecoder=null;
		
		invalidate();		
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * shouldClear is set before cleanup is posted, so a worker that starts in between exits at
	 * once.
	 */
	public void clear() {
		animating = false;
		shouldClear = true;
		stopAnimation();
		handler.post(cleanupRunnable);
		
	}

	private boolean canStart() {
		if (animating && gifDecoder != null) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		if (shouldClear) {
			handler.post(cleanupRunnable);
			return;
		}
		// The worker thread stays alive and waits for a decoder to play, until cleanupRunnable or
		// a newer thread takes its place
		while(!bExited && animationThread == Thread.currentThread())
		{
			try{
				Thread.sleep(100);
				// Read into a local, because the main thread may set gifDecoder to null at any
				// time.
				GifDecoder decoder = gifDecoder;
				if (decoder != null) {
					// n comes from the decoder seen here, so a decoder swapped in later still
					// plays n frames per pass.
					final int n = decoder.getFrameCount();
					do {
						for (int i = 0; i < n; i++) {
							if (animating == false || gifDecoder == null) {
								break;
							}
						
							final long t0 = System.nanoTime();
							decoder = gifDecoder;
							if (decoder == null) {
								break;
							}
							tmpBitmap = decoder.getNextFrame();
							final long t1 = System.nanoTime();
							final long dt = (t1 - t0) / 1000000;

							if (frameCallback != null) {
								tmpBitmap = frameCallback.onFrameAvailable(tmpBitmap);
							}

							if (animating == false) {
								break;
							}
							
							handler.post(updateResults);

							if (!animating || gifDecoder == null) {
								break;
							}
							decoder.advance();
							try {
								// Example: a 100 ms GIF delay with 30 ms of decoding gives
								// remaining = 70, so it sleeps 70 ms, or framesDisplayDuration if
								// that is positive; 120 ms of decoding gives -20 and no sleep.
								int remaining = (int) (decoder.getNextDelay() - dt);
								if (remaining > 0) {
									// The override is applied only when decoding finished within
									// the GIF delay (remaining > 0).
									Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : remaining);
								}
							} catch (Exception e) {
							}
						}

					} while (animating);
				}
			}catch(InterruptedException e)
			{
			}
		}

		if (animationStopCallback != null) {
			animationStopCallback.onAnimationStop();
		}
	}

	/**
	 * Runs on the main thread. It scales the frame to the InitShow size only when the decoder's
	 * show size equals that size, and otherwise shows the frame as is; with no usable frame or no
	 * decoder it shows defaultBitmap scaled, or leaves the image unchanged.
	 */
	private final Runnable updateResults = new Runnable() {
		@Override
		public void run() {
			if (tmpBitmap != null && !tmpBitmap.isRecycled() && gifDecoder != null) {
				boolean bMatch = false;
				if(gifDecoder.GetShowWidth() == ForShowWidth && gifDecoder.GetShowHeight() == ForShowHeight) {
					bMatch = true;
					
					int gifW = tmpBitmap.getWidth();
					int gifH = tmpBitmap.getHeight();
					
					if(gifW==ForShowWidth && gifH==ForShowHeight){
						GifImageView.this.setImageBitmap(tmpBitmap);						
					}else{
						// Example: show size 200x200 matches, frame is 100x100, so it is scaled up
						// to 200x200.
						tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, ForShowWidth, ForShowHeight, false);
						GifImageView.this.setImageBitmap(tmpBitmap);												
					}
				}
				
				if(!bMatch){
					GifImageView.this.setImageBitmap(tmpBitmap);					
				}
				
			} else{
				if(defaultBitmap!=null){
					Bitmap bitmap = Bitmap.createScaledBitmap(defaultBitmap, ForShowWidth, ForShowHeight, false);
					GifImageView.this.setImageBitmap(bitmap);									
				}
			}
		}
	};

	/**
	 * Nulling animationThread ends the worker's outer loop, which compares this field with its own
	 * thread; resetting shouldClear lets the next startAnimation play again.
	 */
	private final Runnable cleanupRunnable = new Runnable() {
		@Override
		public void run() {
			tmpBitmap = null;
			gifDecoder = null;
			animationThread = null;
			shouldClear = false;
		}
	};

	public int getGifWidth() {
		return gifDecoder.getWidth();
	}

	public int getGifHeight() {
		return gifDecoder.getHeight();
	}

	public OnFrameAvailable getOnFrameAvailable() {
		return frameCallback;
	}

	public void setOnFrameAvailable(OnFrameAvailable frameProcessor) {
		this.frameCallback = frameProcessor;
	}

	public OnAnimationStop getOnAnimationStop() {
		return animationStopCallback;
	}

	public void setOnAnimationStop(OnAnimationStop animationStopCallback) {
		this.animationStopCallback = animationStopCallback;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching from the window stops playback and releases the decoder and the thread
		// reference.
		clear();
	}

	public interface OnAnimationStop {
		void onAnimationStop();
	}
}
