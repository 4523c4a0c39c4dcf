/*
 * Runs downloadKernel as the AsyncTask background step and returns its 1 or 0 as a string.
 * downloadKernel first hashes any existing file with App.getInstance().CppLayout.calcFileHash and
 * deletes it on a mismatch. Otherwise it opens an uncached HTTP connection, streams the body into
 * the file and publishes whole-percent progress each time the percentage changes. onPreExecute and
 * onPostExecute are empty here for subclasses to override.
 */
package com.garleto.garleto.http;

import android.os.AsyncTask;

import com.garleto.garleto.App;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.FileOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads m_urlstr into m_saveFilename. The task result is "1" when IsSucceed(), that is when the
 * file already had the expected hash or the whole declared length arrived, and "0" otherwise.
 */
public class http_downloader extends AsyncTask<Integer, Integer, String>{
	/**
	 * getLength dereferences this, so it depends on downloadKernel having set it first.
	 */
	protected HttpURLConnection m_urlcon = null;
	protected String m_urlstr = "";
	protected String m_saveFilename = "";
	protected String m_fileHash = "";
	protected boolean m_succeed = false;
	public http_downloader(String url,String saveFilename,String filehash){
		super();
		m_urlstr = url;
		m_saveFilename = saveFilename;
		m_fileHash = filehash;
		m_succeed = false;
	}

	@Override
	protected String doInBackground(Integer... params) {
		int downret = downloadKernel();
		return downret + "";
	}

	/**
	 * Returns null if parsing or opening fails; getLength then throws and downloadKernel's catch
	 * returns 0. The no-cache headers ask HTTP caches along the way not to serve a stored copy.
	 */
	private HttpURLConnection getConnection() {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(m_urlstr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Pragma", "no-cache");
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlConnection;
	}
	
	/**
	 * Content-Length header value, or -1 when none is sent; with -1 the final length check never
	 * matches and the download reports 0.
	 */
	protected int getLength()
	{
		return m_urlcon.getContentLength();
	}
	
	protected int downloadKernel(){
		File file = new File(m_saveFilename);
		
		// An existing file with the expected hash counts as already downloaded
		if(file.exists()){
			String filehash = App.getInstance().CppLayout.calcFileHash(m_saveFilename);
			if(CommonUtils.compareString(m_fileHash, filehash)==true){
				m_succeed = true;
				publishProgress(100);
				return 1;
			}
			
			// A file with the wrong hash is removed before being downloaded again.
			FileOperation.DeleteSingleFile(m_saveFilename);
		}
		
		long totalBytesRead = 0;
		int coutpre = 0;
		FileOutputStream ldos = null;
		m_urlcon = getConnection();
		try {
			int filetotallen = getLength();						
			InputStream lis = m_urlcon.getInputStream();			
			file.createNewFile();
			ldos =  new FileOutputStream(file);
			while (true) {
				byte[] buffer = new byte[1376];				
				int readLen = lis.read(buffer);
				if (readLen == -1) {
					break;
				}
				ldos.write(buffer, 0, readLen);
				totalBytesRead += readLen;
				
				// Example: 500 of 2000 bytes gives 25, published only when it differs from the
				// last value. A zero length makes this long division throw, and the catch returns
				// 0.
				int per = (int)(totalBytesRead * 100 / filetotallen);	
				if(per!=coutpre){
					coutpre = per;
					publishProgress(per);					
				}
			}

			// This is the only place a network download sets success. A short read returns 0.
			if (totalBytesRead == filetotallen) {
				m_succeed = true;
			}

			lis.close();
		} catch (Exception e) {
			// The finally still closes the output stream, and the partly written file stays on
			// disk until the next run's hash check deletes it.
			return 0;
		}finally{
			if(ldos!=null){
				try {
					ldos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return m_succeed ? 1 : 0;
	}

	public boolean IsSucceed() {
		return m_succeed;
	}
	
	
	protected void onPreExecute() {
		
	}
	
	protected void onPostExecute(String result) {
		
	}


}
