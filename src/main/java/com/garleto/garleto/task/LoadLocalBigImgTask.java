/*
 * Loads a local image file into a PhotoView on a worker thread, hiding the view behind an optional
 * progress bar meanwhile. Unlike the GIF variant, onPostExecute always hides the bar and shows the
 * view, passing along even a null bitmap.
 */
package com.garleto.garleto.task;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.garleto.garleto.utils.FastDecodeBitmap;
import com.garleto.garleto.widget.photoview.PhotoView;

public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

	private String path;
	private PhotoView photoView;
	private ProgressBar pb;
	private int width;
	private int height;

	public LoadLocalBigImgTask(String path, PhotoView photoView, ProgressBar pb,int width,int height) {
		this.path = path;
		this.photoView = photoView;
		this.pb = pb;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}
		this.photoView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bm = FastDecodeBitmap.LoadBmpImageWithoutOOM(path);
		if (this.width > 0 && this.height > 0){
			// extractThumbnail scales and centre-crops to exactly width by height; a size of 0 in
			// either dimension skips this and keeps the bitmap as decoded.
			bm = ThumbnailUtils.extractThumbnail(bm, this.width, this.height);
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (pb != null) {
			pb.setVisibility(View.INVISIBLE);
		}
		this.photoView.setVisibility(View.VISIBLE);
		photoView.setImageBitmap(result);
	}

}
