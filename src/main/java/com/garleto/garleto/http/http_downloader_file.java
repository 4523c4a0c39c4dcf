/*
 * Forwards progress to g_transferNotify for tasks whose id is above zero, and turns the "1"/"0"
 * result into a boolean passed to the listener along with the object type, id and file name.
 */
package com.garleto.garleto.http;

import com.garleto.garleto.App;
import com.garleto.garleto.interf.Interface_DownloaderFile;

public class http_downloader_file extends http_downloader{
	private long task_serialid = 0;
	private Interface_DownloaderFile m_Listener = null;
	private int m_objType = 0;

	public http_downloader_file(String url,String saveFilename,String filehash,long tasktid,Interface_DownloaderFile mListener,int objType) {
		super(url,saveFilename,filehash);
		task_serialid = tasktid;
		m_Listener = mListener;
		m_objType = objType;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Tasks with an id of zero or below get no progress updates.
		if(task_serialid>0){
			int per = progress[0];
			App.getInstance().g_transferNotify.UpdateObjectUI(task_serialid, 0,per);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		int i = Integer.valueOf(result);
		boolean isok = false;
		if (i == 1) {
			isok = true;
		}
		
		if(m_Listener!=null){
			m_Listener.Interface_FinishDownloadFile(isok, m_objType,task_serialid,m_saveFilename);
		}
		
	}
}
