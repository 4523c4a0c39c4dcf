/*
 * Reads the path and shape extras, loads a downsampled copy of the picture and hands it to
 * CropImageView, which keeps the selection. Rotating builds a turned bitmap and hands it over
 * again, so the selection starts afresh. Saving cuts the view's crop rectangle out of the bitmap,
 * scales it if asked, and writes it on a worker thread; the result comes back to the main thread
 * through m_handler. m_saving blocks further saves and rotations from the start of a save until
 * its result is handled.
 */
package com.garleto.garleto.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garleto.garleto.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "image-path" in place. Extras "aspectX"/"aspectY" fix the
 * selection's shape; with "scale" true the result is scaled down to at most MAX_OUTPUT_SIDE
 * pixels. Save writes the crop back to the same path and returns RESULT_OK with "image-path";
 * discard (or back) returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	/** The picture is loaded with its longer side at most this many pixels. */
	private static final int MAX_LOAD_SIDE = 2048;
	/**
	 * Applied only when the "scale" extra is true.
	 */
	private static final int MAX_OUTPUT_SIDE = 640;

	/**
	 * Bound to the main looper so the save result can touch the dialog and finish the activity.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private CropImageView m_imageView;
	private String m_imagePath;
	private boolean m_scale;
	private boolean m_saving = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);
		m_imageView = (CropImageView) findViewById(R.id.image);

		Intent intent = getIntent();
		m_imagePath = intent.getStringExtra(IMAGE_PATH);
		m_scale = intent.getBooleanExtra(SCALE, false);
		// A missing extra gives 0, which leaves the selection free.
		int aspectX = intent.getIntExtra(ASPECT_X, 0);
		int aspectY = intent.getIntExtra(ASPECT_Y, 0);

		Bitmap bitmap = (m_imagePath != null) ? loadBitmap(m_imagePath) : null;
		if (bitmap == null) {
			// The toast explains a failure only when storage is not mounted; otherwise the
			// activity closes quietly.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(this, R.string.cropimage_no_storage_card, Toast.LENGTH_LONG).show();
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		m_imageView.setImage(bitmap, aspectX, aspectY);

		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		findViewById(R.id.rotateLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(-90);
			}
		});
		findViewById(R.id.rotateRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(90);
			}
		});
	}

	private static Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass reads the size without allocating pixels; a size of 0 or less means the
		// file could not be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample grows in powers of two. Example: for 5000x3000, 5000/2 = 2500 is still over
		// 2048, 5000/4 = 1250 is not, so the sample is 4 and the bitmap decodes at about 1250x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_LOAD_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void rotate(int degrees) {
		Bitmap bitmap = m_imageView.getImage();
		if (bitmap == null || m_saving) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			// Filtering is on for a smoother turn; the aspect is read again from the intent
			// because setImage resets the selection to the new shape.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			m_imageView.setImage(rotated, getIntent().getIntExtra(ASPECT_X, 0), getIntent().getIntExtra(ASPECT_Y, 0));
		} catch (OutOfMemoryError e) {
		}
	}

	/** Cuts the selection out and writes it on a worker thread behind a progress dialog. */
	private void onSaveClicked() {
		if (m_saving) {
			return;
		}
		Bitmap bitmap = m_imageView.getImage();
		Rect r = m_imageView.getCropRect();
		// An empty selection makes Save do nothing.
		if (bitmap == null || r.width() <= 0 || r.height() <= 0) {
			return;
		}
		final Bitmap cropped;
		try {
			// getCropRect has already clipped the rectangle to the bitmap, so these bounds stay
			// inside it.
			Bitmap part = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
			int side = Math.max(part.getWidth(), part.getHeight());
			if (m_scale && side > MAX_OUTPUT_SIDE) {
				// Example: a 1200x900 part gives f = 640/1200, so it becomes 640x480. Math.max(1,
				// ...) keeps a very thin side at least 1 pixel.
				float f = (float) MAX_OUTPUT_SIDE / side;
				part = Bitmap.createScaledBitmap(part, Math.max(1, Math.round(part.getWidth() * f)),
						Math.max(1, Math.round(part.getHeight() * f)), true);
			}
			cropped = part;
		} catch (OutOfMemoryError e) {
			return;
		}

		m_saving = true;
		// Indeterminate and not cancelable, so the dialog cannot be dismissed while the file is
		// written.
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.cropimage_saving_image), true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The crop overwrites the source file at the same path.
				final boolean ok = saveBitmap(cropped, m_imagePath);
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						m_saving = false;
						if (ok) {
							Intent data = new Intent();
							data.putExtra(IMAGE_PATH, m_imagePath);
							setResult(RESULT_OK, data);
							finish();
						} else {
							// On failure the activity stays open for another try; the same message
							// is shown for any write failure.
							Toast.makeText(CropImage.this, R.string.cropimage_not_enough_space, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	/** PNG for a .png path, JPEG otherwise. */
	private static boolean saveBitmap(Bitmap bitmap, String path) {
		// Quality 90 matters only for JPEG; PNG compression is lossless and ignores it.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			// A path that cannot be opened also lands here, as FileNotFoundException is an
			// IOException.
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
