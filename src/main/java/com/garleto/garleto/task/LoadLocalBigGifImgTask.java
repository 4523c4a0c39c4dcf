/*
 * Loads a GIF from a local path into a GifImageView at a requested size, with every input fixed by
 * the constructor. onPreExecute shows the optional progress bar and hides the view. onPostExecute
 * reverses this and starts the animation only when a decoder came back, so after an out-of-memory
 * failure the bar stays visible and the view stays hidden.
 */
package com.garleto.garleto.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.garleto.garleto.gifview.GifDecoder;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.utils.CommonUtils;

public class LoadLocalBigGifImgTask extends AsyncTask<Void, Void, GifDecoder> {

	private String path;
	private GifImageView photoView;
	private ProgressBar pb;
	private int width;
	private int height;

	public LoadLocalBigGifImgTask(String path, GifImageView photoView, ProgressBar pb,int width,int height) {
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
	protected void onPostExecute(GifDecoder gifDecoder) {
		if (null != gifDecoder) {
			if (pb != null) {
				pb.setVisibility(View.INVISIBLE);
			}
			this.photoView.setVisibility(View.VISIBLE);
			photoView.setGifDecoder(gifDecoder);
			photoView.startAnimation();
		}
	}

	@Override
	protected GifDecoder doInBackground(Void... params) {
		byte[] bytes = CommonUtils.fileToBetyArray(path);
		GifDecoder decoder = new GifDecoder(path,this.width,this.height);
		try {
			decoder.read(bytes);
			decoder.advance();
		} catch (OutOfMemoryError e) {
			// Returning null instead of a partly read decoder tells onPostExecute to leave the
			// view alone; nothing is cached here.
			decoder = null;
		}
		return decoder;
	}

}
