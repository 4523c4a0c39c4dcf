/*
 * Callback receiving a download's success, object type, id and saved path.
 */
package com.garleto.garleto.interf;

public interface Interface_DownloaderFile {
	public void Interface_FinishDownloadFile(boolean succeed, int ObjectType, long ObjectID, String FileName);
}
