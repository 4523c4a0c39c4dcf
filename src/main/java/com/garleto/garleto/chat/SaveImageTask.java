/*
 * Copies a chat image into the Download folder of external storage on a background thread and
 * reports the outcome in a short toast. The single parameter is the source path. The copy gets a
 * generated name plus the source's photo extension.
 */
package com.garleto.garleto.chat;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.FileOperation;

import java.io.File;

public class SaveImageTask extends AsyncTask<String, Void, String>{
	String strMenu1 = App.getInstance().getString(R.string.msg_savephoto);
	String strMenu2 = App.getInstance().getString(R.string.msg_cancel);
	@Override
	protected String doInBackground(String... params) {
		String sResult = "";
		try{
			String dir_screenshot = Environment.getExternalStorageDirectory().toString() + "/Download";
			File screenshotPath = new File(dir_screenshot);
			// Creates the Download folder if it is absent. The mkdirs result is ignored, so a
			// failure shows up only when the copy throws.
			if(!screenshotPath.exists()){
				screenshotPath.mkdirs();
			}
			String newfilename = params[0];
			File sourceFile=new File(newfilename);			
			newfilename = CommonUtils.gernerateFilename() + CommonUtils.getPhotoExtname(newfilename);
			FileOperation.copyFile(sourceFile, new File(screenshotPath.getAbsolutePath(), newfilename));
			sResult =  App.getInstance().getString(R.string.msg_saveok) + "\r\n" + dir_screenshot;		
		}catch(Exception e){
			sResult =  App.getInstance().getString(R.string.msg_saveer);
		}
		return sResult;
	}

	@Override
	protected void onPostExecute(String sResult) {
		// Runs on the UI thread with whichever message doInBackground returned.
		Toast.makeText(App.getInstance().getApplicationContext() , sResult, Toast.LENGTH_SHORT).show();
	}
}
