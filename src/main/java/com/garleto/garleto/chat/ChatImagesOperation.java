/*
 * Sets click and long-click behaviour on chat image views, and forShowBig chooses between two
 * modes: true for thumbnails in the chat list, false for the full-screen viewer. In list mode a
 * tap opens a larger view and a long press records the message for the chat activity's menu. A GIF
 * opens in ChatShowBigImage, and a photo opens in the chat activity's preview. In viewer mode a
 * tap closes the activity, and a long press offers to save the image through SaveImageTask. Both
 * public setters end by calling SetSavePhotoMenu on the same view.
 */
package com.garleto.garleto.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.widget.photoview.PhotoView;
import com.garleto.garleto.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.List;

public class ChatImagesOperation {
	/**
	 * When tmpDB is null, list-mode taps fall back to a tag_db_message stored as the view's tag,
	 * so callers that pass null must set that tag first.
	 */
	public void SetGifImageOnclickListener(final Activity activity, final tag_db_message tmpDB, final GifImageView iv_gif, final boolean forShowBig){
		iv_gif.setClickable(true);
		iv_gif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(forShowBig == false){
                    activity.finish();
                    return;
                }
                 
                tag_db_message db_message = tmpDB;
                if(db_message == null) db_message = (tag_db_message) iv_gif.getTag();

                // The returned list is read by position: original width and height at 0 and 1,
                // display width and height at 2 and 3. These match the extras ChatShowBigImage
                // reads.
                List<Integer> oWidthHeight = db_message.clacForShowBig();

                Bundle bundle_img = new Bundle();
                Intent intent_img = new Intent(activity, ChatShowBigImage.class);
                // Extras are filled in only when the file is on disk, but the intent is started
                // either way.
                if(new File(db_message.ObjFilename).exists()){
                    App.getInstance().chatActivity.setMenuLongPressDbTag(db_message);
                    bundle_img.putString("filename", db_message.ObjFilename);
                    bundle_img.putBoolean("isgif", true);
                    bundle_img.putInt("width", oWidthHeight.get(0));
                    bundle_img.putInt("height", oWidthHeight.get(1));
                    bundle_img.putInt("showwidth", oWidthHeight.get(2));
                    bundle_img.putInt("showheight", oWidthHeight.get(3));
                }					
                intent_img.putExtras(bundle_img);
                activity.startActivity(intent_img);
            }
        });

		SetSavePhotoMenu(activity, tmpDB, iv_gif, forShowBig);
	}

	private void SetSavePhotoMenu(final Activity activity, final tag_db_message dbTag, final ImageView iv, final boolean forShowBig){
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                // In viewer mode, returning true consumes the long press. In list mode the method
                // stores dbTag and returns false, leaving the press unconsumed for other handlers.
                if(forShowBig == false){
                    AlertDialog.Builder abuilder = new AlertDialog.Builder(activity);
                    abuilder.setItems(new String[]{App.getInstance().getString(R.string.msg_savephoto), App.getInstance().getString(R.string.msg_cancel)},
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which){
                            if(which == 0){
                                iv.setDrawingCacheEnabled(true);
                                if(forShowBig == true){
                                    if(dbTag != null)
                                        new SaveImageTask().execute(new String[]{dbTag.ObjFilename});
                                }else{
                                    // In viewer mode the view's tag holds the file path as a
                                    // String, as set by ChatShowBigImage before it installs these
                                    // listeners.
                                    String fileName = (String) iv.getTag();
                                    new SaveImageTask().execute(new String[]{fileName});					
                                }
                            }
                        }
                    });
                    abuilder.show();
                    return true;
                }
                if(dbTag != null) App.getInstance().chatActivity.setMenuLongPressDbTag(dbTag);
                return false;
            }
        });
	}

	/**
	 * When forShowBig is false the view must be a PhotoView, because it is cast to attach a tap
	 * listener that closes the activity.
	 */
	public void SetPhotoImageOnclickListener(final Activity activity, final tag_db_message tmpDB, final ImageView iv, final boolean forShowBig){
		iv.setClickable(true);
		if(forShowBig == false){
			PhotoView pv = (PhotoView)iv;
			pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {	
				@Override
				public void onViewTap(View view, float x, float y) {
					activity.finish();
				}
			});
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Viewer-mode clicks do nothing here; closing is handled by the PhotoView tap
                // listener above.
                if(forShowBig == false) return;

                tag_db_message db_message = tmpDB;
                if(db_message == null) db_message = (tag_db_message) iv.getTag();

                Bundle bundle_img = new Bundle();
                if(new File(db_message.ObjFilename).exists()){
                    App.getInstance().chatActivity.setMenuLongPressDbTag(db_message);
                    bundle_img.putString("filename", db_message.ObjFilename);
                    bundle_img.putBoolean("isgif", false);
                    bundle_img.putLong("rowid", db_message.RowID);
                }
                // Photos open in the chat activity's preview rather than a separate activity. The
                // row id travels with the file name, and the bundle stays empty if the file is
                // missing.
                App.getInstance().chatActivity.openPreviewView(bundle_img);
            }
        });

	    SetSavePhotoMenu(activity, tmpDB, iv, forShowBig);
	}
}
