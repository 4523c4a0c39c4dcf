/*
 * Groups the ids and sizes of one message object to fetch: message serial, type, index, hash,
 * database row id and a submitted flag.
 */
package com.garleto.garleto.struct;

public class tag_object_get {
	public long GlobalSerialID = 0;
	public int MsgType = 0;
	public long FlagID = 0;
	public int ObjDataType = 0;
	public int ObjIndex = 0;
	public String ObjHash = "";
	
	public boolean ObjSubmitted = false;
	public long dbRowID = 0;

	public int ObjWidth,ObjHeight;
}
