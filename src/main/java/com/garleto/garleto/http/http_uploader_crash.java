/*
 * An http_uploader built from a URL and a file name that runs the parent's post-execute step.
 */
package com.garleto.garleto.http;

public class http_uploader_crash extends  http_uploader{
	public http_uploader_crash(String url,String fileName)
	{
		super(url,fileName);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		resultString.indexOf("OK");
		
	}
}
