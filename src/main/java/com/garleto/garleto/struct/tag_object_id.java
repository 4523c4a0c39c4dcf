/*
 * Pairs a message serial id with an object hash.
 */
package com.garleto.garleto.struct;

public class tag_object_id {
	public long GlobalSerialID = 0; //消息序列
	public String ObjHash = "";
}
