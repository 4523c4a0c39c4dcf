/*
 * Reports a login download's success, status code and full file path.
 */
package com.garleto.garleto.interf;

/**
 * 完成下载回调
 */
public interface Interface_DownloaderLogin {
	public void Interface_FinishDownloadLogin( final boolean bSuccess, final int StatusCode, final String strFullFileName );
}
