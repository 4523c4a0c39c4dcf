/*
 * Reports whether a cloud download succeeded, with file ID and name.
 */
package com.garleto.garleto.interf;

/**
 * 完成下载回调
 */
public interface Interface_DownloaderClouds {
	public void Interface_FinishDownloadClouds( final boolean bSuccess, final long lFileID, final String strFileName );
}
