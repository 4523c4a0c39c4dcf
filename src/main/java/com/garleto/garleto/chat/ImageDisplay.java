/*
 * Builds a detached image view for a preview: a GifImageView when isGify is true, otherwise a
 * PhotoView, each with wrap-content layout parameters. It then checks whether a path exists, and
 * only if so repeats the ChatShowBigImage setup against the chat activity. That setup means
 * viewer-mode listeners from App's shared ChatImagesOperation and a background load task, here
 * with zero sizes and no progress bar.
 */
package com.garleto.garleto.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.garleto.garleto.App;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.task.LoadLocalBigGifImgTask;
import com.garleto.garleto.task.LoadLocalBigImgTask;
import com.garleto.garleto.widget.photoview.PhotoView;

import java.io.File;

public class ImageDisplay {
	private PhotoView big_image;
	private GifImageView big_gif_image;

    /**
     * Only the field that matches isGify is created here.
     */
    public ImageDisplay(Context contextProp, boolean isGify){
        if(isGify == true){
            big_gif_image = new GifImageView(contextProp);
            ViewGroup.LayoutParams ogif_image = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            big_gif_image.setLayoutParams(ogif_image);
        }else{
            big_image = new PhotoView(contextProp);
            ViewGroup.LayoutParams oimage = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            big_image.setLayoutParams(oimage);
        }

        File file1Exists =  new File("");
        // Everything below depends on this existence check; when it fails, the constructor ends
        // with just the bare view.
        if(file1Exists.exists()){
            if(isGify == true){
                big_image.setVisibility(View.GONE);
                big_gif_image.setVisibility(View.VISIBLE);
                big_gif_image.setTag("");
                              
                App.getInstance().chatImages.SetGifImageOnclickListener(App.getInstance().chatActivity, null, big_gif_image, false);
                big_gif_image.InitShow(null, 0, 0);
                LoadLocalBigGifImgTask loadTask = new LoadLocalBigGifImgTask("", big_gif_image, null, 0, 0);
                // Same executor choice as ChatShowBigImage: the thread pool on API 11 and later,
                // plain execute before that.
                if(Build.VERSION.SDK_INT > 10){
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    loadTask.execute();
                }
            }else{
                big_image.setVisibility(View.VISIBLE);
                big_gif_image.setVisibility(View.GONE);
                big_image.setTag("");
                              
                App.getInstance().chatImages.SetPhotoImageOnclickListener(App.getInstance().chatActivity, null, big_image, false);
                LoadLocalBigImgTask loadTask = new LoadLocalBigImgTask("", big_image, null, 0, 0);
                if(Build.VERSION.SDK_INT > 10){
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    loadTask.execute();
                }
            }
        }
    }
}
