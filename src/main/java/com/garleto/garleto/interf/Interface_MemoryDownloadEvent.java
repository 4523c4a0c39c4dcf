package com.garleto.garleto.interf;

public interface Interface_MemoryDownloadEvent {
	/**
	 * Reports data length, completion, received bytes and result code.
	 */
	public void Interface_Memory_DownloadEvent(int totalLen, boolean finish, byte[] bufBinary, int result);
	public void Interface_Memory_DownloadEvent_ConnectFaild(int id, int retcode);
}
