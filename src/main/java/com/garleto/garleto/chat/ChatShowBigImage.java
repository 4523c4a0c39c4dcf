/*
 * Full-screen activity that shows one local chat image, taking the file name, a GIF flag and, for
 * GIFs, original and display sizes from its intent extras. It makes either the PhotoView or the
 * GifImageView visible and installs viewer-mode listeners from App's shared ChatImagesOperation.
 * It then loads the file on a background task that is handed the progress bar. Back, a click on
 * the photo, or in GIF mode a release outside the GIF view hides both views and finishes.
 */
package com.garleto.garleto.chat;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.task.LoadLocalBigGifImgTask;
import com.garleto.garleto.task.LoadLocalBigImgTask;
import com.garleto.garleto.widget.photoview.PhotoView;

import java.io.File;

public class ChatShowBigImage extends FragmentActivity {
	private PhotoView big_image;
	private GifImageView big_gif_image;
	private ProgressBar loadLocalPb;
	/**
	 * Shown when the file is missing; the default_image extra can override it.
	 */
	private int default_res = R.drawable.default_image;
	private boolean bisgif = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_big_image);

		big_image = (PhotoView) findViewById(R.id.big_image);
		big_gif_image = (GifImageView) findViewById(R.id.big_gif_image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		default_res = getIntent().getIntExtra("default_image", R.drawable.default_image);
		Bundle bData = getIntent().getExtras();
		String filename = bData.getString("filename");
		bisgif = bData.getBoolean("isgif");
		int tmp_width = bData.getInt("width");
		int tmp_height = bData.getInt("height");
		int show_width = bData.getInt("showwidth");
		int show_height = bData.getInt("showheight");

		File file1Exists =  new File(filename);
		if(file1Exists.exists()){
			if(bisgif == true){
				big_image.setVisibility(View.GONE);
				big_gif_image.setVisibility(View.VISIBLE);
				// The tag is the file path as a String, which the viewer-mode save menu reads
				// back.
				big_gif_image.setTag(filename);
				App.getInstance().chatImages.SetGifImageOnclickListener(this, null, big_gif_image, false);
				// Sizes the GIF view to the display dimensions before the frames are loaded.
				big_gif_image.InitShow(null, show_width, show_height);
				LoadLocalBigGifImgTask loadTask = new LoadLocalBigGifImgTask(filename, big_gif_image, loadLocalPb, show_width, show_height);
				// executeOnExecutor exists only from API 11, where plain execute runs tasks one at
				// a time. The thread pool lets this load start without waiting behind other tasks.
				if(Build.VERSION.SDK_INT > 10){
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					loadTask.execute();
				}
			}else{
				big_image.setVisibility(View.VISIBLE);
				big_gif_image.setVisibility(View.GONE);
				big_image.setTag(filename);
				App.getInstance().chatImages.SetPhotoImageOnclickListener(this, null, big_image, false);
				// Photos get zero sizes, whereas GIFs receive the display size.
				LoadLocalBigImgTask loadTask = new LoadLocalBigImgTask(filename, big_image, loadLocalPb, 0, 0);
				if(Build.VERSION.SDK_INT > 10){
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					loadTask.execute();
				}
			}
		}else{
			big_image.setImageResource(default_res);
		}
		big_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideAll();
				finish();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event first reaches the views as usual, so taps and zoom still work; only the GIF
		// close check is added on release.
		super.dispatchTouchEvent(ev);
		switch(ev.getAction()){
		case MotionEvent.ACTION_UP:
			if(bisgif == true){
				Rect bounds=new Rect(
						big_gif_image.getLeft(), 
						big_gif_image.getTop(), 
						big_gif_image.getRight(), 
						big_gif_image.getBottom());
				// The touch point is compared with the view's left, top, right and bottom. A
				// release inside keeps the viewer open, and one outside closes it.
				if(bounds.contains((int)ev.getX(), (int)ev.getY())){
					return true;
				}else{
					HideAll();
					finish();
					return false;
				}
			}
			break;
		}
		return true;
	}

	private void HideAll(){
		big_image.setVisibility(View.GONE);
		big_gif_image.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		HideAll();
		finish();
	}
}
