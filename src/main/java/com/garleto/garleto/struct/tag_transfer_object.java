/*
 * Describes one object transfer. It records the message and database row it belongs to and the
 * direction in IsSend. It also holds the object's type, hash, size and file id, and the local file
 * path.
 */
package com.garleto.garleto.struct;

public class tag_transfer_object {
	public long   globalSerialID = 0; //消息序列
	public long   dbRowID = 0;
	public boolean IsSend = false;
	public short  FileType=0; // 0, 可丢弃临时性文件(在发送完成后即可删除) 1, 固定性文件，不可删除的。
	public short  MsgType=0; // ==MESSAGE_TYPE_P2P_TALK, || MsgType==MESSAGE_TYPE_GROUP_TALK || MsgType==MESSAGE_TYPE_CLOUD_FILE_TALK
	public long   FlagID=0;
	public long   ObjSize=0;
	public short  ObjDataType=0;
	public String ObjHash="";
	public long   ObjFileID=0;
	public String LocalFilename = "";
    /**
     * Counts attempts made after a failure; nothing in this class changes it.
     */
    public int iTriedCountAfterFailed = 0;
}
