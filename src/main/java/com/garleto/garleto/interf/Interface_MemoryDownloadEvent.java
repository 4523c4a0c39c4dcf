package com.garleto.garleto.interf;

public interface Interface_MemoryDownloadEvent {
	/**
	 * Reports the download type, success, the received bytes and their length.
	 */
	public void Interface_Memory_DownloadEvent(int type, boolean bSuccess, byte[] buffer, int len);
	public void Interface_Memory_DownloadEvent_ConnectFaild(int id, int retcode);
}
