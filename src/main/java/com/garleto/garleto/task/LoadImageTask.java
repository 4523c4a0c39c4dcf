/*
 * Decodes a scaled bitmap for a message record off the main thread and, on success, shows it in
 * the given ImageView, caches it under the record's file name and hands the view to App's
 * chatImages helper. Parameters arrive as record, ImageView, Activity, in that order.
 */
package com.garleto.garleto.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garleto.garleto.App;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.utils.FastDecodeBitmap;
import com.garleto.garleto.utils.ImageCache;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

	private tag_db_message dbTag = null;
	private ImageView iv = null;
	private Activity activity;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			// Caching happens here on the main thread, while the GIF task caches from its worker
			// thread.
			ImageCache.getInstance().put(dbTag.ObjFilename, bitmap);
			App.getInstance().chatImages.SetPhotoImageOnclickListener(activity,null,iv, true);
		}
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap decodedBitmap = null;
		dbTag = (tag_db_message) params[0];
		iv = (ImageView) params[1];
		activity = (Activity) params[2];
		// Records without a positive original width and height are skipped; the null result leaves
		// the view untouched.
		if ((dbTag.ObjWidth >  0) && (dbTag.ObjHeight > 0)){
			byte[] bytes = FastDecodeBitmap.decodeBitmap(dbTag.ObjFilename,dbTag.ShowWidth,dbTag.ShowHeight);
			if(bytes != null){
				decodedBitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
			}
		}
		return decodedBitmap;
	}
}
