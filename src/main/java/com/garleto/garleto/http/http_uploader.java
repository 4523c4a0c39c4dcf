/*
 * Runs as an AsyncTask: doInBackground builds one multipart body from a fixed head, the file's raw
 * bytes and a closing boundary, streams it with a declared exact length, publishes whole-percent
 * progress, then reads the reply. The execute() parameters are never read; the target URL and file
 * come only from the constructor.
 */
package com.garleto.garleto.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts m_uploadFilename to m_urlstr as multipart/form-data (form field "file"). The task result
 * is the server's reply body, or "" when the upload failed; onPostExecute keeps it in
 * resultString.
 */
public class http_uploader extends AsyncTask<String, Integer, String>{
	private static final String BOUNDARY = "----GarleToFormBoundary7MA4YWxk";
	private static final String LINE_END = "\r\n";
	protected String m_urlstr = "";
	protected String m_uploadFilename = "";
	public String resultString = "";

	public http_uploader(String url,String fileName){
		super();
		m_urlstr = url;
		m_uploadFilename = fileName;
	}

	@Override
	protected String doInBackground(String... params) {
		// A missing file ends the task with "" before any connection is opened.
		File file = new File(m_uploadFilename);
		if(!file.exists()){
			return "";
		}

		HttpURLConnection urlcon = null;
		FileInputStream fis = null;
		try {
			URL url = new URL(m_urlstr);
			urlcon = (HttpURLConnection) url.openConnection();
			urlcon.setDoOutput(true);
			urlcon.setDoInput(true);
			urlcon.setUseCaches(false);
			urlcon.setRequestMethod("POST");
			urlcon.setConnectTimeout(15000);
			urlcon.setReadTimeout(30000);
			urlcon.setRequestProperty("Connection", "close");
			urlcon.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			String head = "--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
			String tail = LINE_END + "--" + BOUNDARY + "--" + LINE_END;
			byte[] headBytes = head.getBytes("UTF-8");
			byte[] tailBytes = tail.getBytes("UTF-8");
			long total = file.length();
			// Fixed-length mode streams the body without buffering it, so the bytes written below
			// must add up to exactly this sum: head, the file length measured now, and tail.
			urlcon.setFixedLengthStreamingMode((int) (headBytes.length + total + tailBytes.length));

			DataOutputStream out = new DataOutputStream(urlcon.getOutputStream());
			out.write(headBytes);
			fis = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			long sent = 0;
			int coutpre = 0;
			int n;
			while ((n = fis.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				// Progress is sent only when the whole percent changes; a 10000-byte file read in
				// 4096-byte chunks posts 40, 81, then 100. An empty file reads nothing and posts
				// nothing.
				int per = total > 0 ? (int) (sent * 100 / total) : 100;
				if(per!=coutpre){
					coutpre = per;
					publishProgress(per);
				}
			}
			out.write(tailBytes);
			out.flush();
			out.close();

			int code = urlcon.getResponseCode();
			// Replies of 400 and up come from the error stream, which may be null; their body is
			// read, but the result is still "", since only HTTP 200 yields the reply text.
			InputStream in = code >= 400 ? urlcon.getErrorStream() : urlcon.getInputStream();
			if(in == null){
				return "";
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return code == HttpURLConnection.HTTP_OK ? reply.toString("UTF-8") : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if(urlcon != null){
				urlcon.disconnect();
			}
		}
	}

	/**
	 * Runs on the main thread after the task; a null result is stored as "" so resultString never
	 * holds null.
	 */
	protected void onPostExecute(String result) {
		resultString = (result != null) ? result : "";
	}
}
