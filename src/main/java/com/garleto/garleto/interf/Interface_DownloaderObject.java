/*
 * Reports an object download's outcome: status, type, message ID, and the message and object
 * filenames.
 */
package com.garleto.garleto.interf;

/**
 * 完成下载回调
 */
public interface Interface_DownloaderObject {
	public void Interface_FinishDownloadObject( 	final boolean bSuccess, 
													final int StatusCode,
													final int enumType,
													final long lMessageID,
													final String strMessageFilename,
													final String strObjectFilename );
}
