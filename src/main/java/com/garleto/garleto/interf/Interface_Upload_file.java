/*
 * Reports a finished upload with message serial, UUID, file ID, path and MD5.
 */
package com.garleto.garleto.interf;

/**
 * 完成消息与FileID
 */
public interface Interface_Upload_file{
	public void Interface_FinishFileUpload( final long lMsgSN,
											final long lMsgUUID,
											final long lFileID,
											final String strFullPathFilename,
											final String strMD5 );
}
