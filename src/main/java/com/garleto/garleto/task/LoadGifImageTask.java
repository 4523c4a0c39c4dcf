/*
 * Decodes a GIF named in a message record on a worker thread, stores the decoder in ImageCache,
 * then on the main thread attaches it to the given view, starts the animation and passes the view
 * to App's chatImages helper. The record, view and activity arrive as execute parameters and are
 * kept in fields so onPostExecute can reach them.
 */
package com.garleto.garleto.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.garleto.garleto.App;
import com.garleto.garleto.gifview.GifDecoder;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.ImageCache;

public class LoadGifImageTask extends AsyncTask<Object, Void, GifDecoder> {

	private tag_db_message dbTag = null;
	private GifImageView iv_gif = null;
	Activity activity;

	public LoadGifImageTask(){
		
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(GifDecoder gifDecoder) { 

		if (null != gifDecoder) {
			iv_gif.setGifDecoder(gifDecoder);
			iv_gif.startAnimation();
			App.getInstance().chatImages.SetGifImageOnclickListener(activity,null,iv_gif, true);
		}
	}

	@Override
	protected GifDecoder doInBackground(Object... params) {
		// Parameters must come in the order record, GifImageView, Activity; any other order fails
		// with a ClassCastException.
		dbTag = (tag_db_message) params[0];
		iv_gif = (GifImageView) params[1];
		activity = (Activity) params[2];
		byte[] bytes = CommonUtils.fileToBetyArray(dbTag.ObjFilename);
		GifDecoder decoder = new GifDecoder(dbTag.ObjFilename,dbTag.ShowWidth,dbTag.ShowHeight);
		try {
			decoder.read(bytes);
			decoder.advance();
		} catch (OutOfMemoryError e) {
			// A null result makes onPostExecute do nothing and keeps this decoder out of the
			// cache.
			return null;
		}
		ImageCache.getInstance().put_gif(dbTag.ObjFilename, decoder);
		return decoder;
	}

}
