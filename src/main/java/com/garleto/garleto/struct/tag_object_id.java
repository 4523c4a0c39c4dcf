package com.garleto.garleto.struct;

public class tag_object_id {
	/**
	 * Holds only the message serial and object hash, without type, index or size.
	 */
	public long GlobalSerialID = 0; //消息序列
	public String ObjHash = "";
}
