/*
 * Represents one entry of a disk tree, such as a directory or a file. Its parent id is in piid and
 * its child nodes are kept in subList.
 */
package com.garleto.garleto.struct;

import java.util.ArrayList;
import java.util.List;

public class tag_disk_node {
	
	public boolean isRoot = false;
	public long globalSerialID = 0; //消息序列
	public long   iid = 0;
	public long   piid = 0;
	public long   fid = 0;
	public int    type = 0;  //0:目录，1:文件，2:网盘，3:群辉目录，4:群辉，
	public int    SubType = 0; 
	public String hash = "";
	public String name = "";
	public boolean isdir = false;
	public long  size = 0;
	public String date = "";
	public int    level = 0;
	public long ownerUserID=0;
	public long uploadUserID=0;
	public boolean Expanded = false;
	public String sizeStr = "";
	public boolean Existed = false;
	public String pinyinFirst = "";
	public String pinyinFull = "";
    public int FileIconResID;
	public int ProgressPercent = 0;
	
	public List<tag_disk_node> subList;

	/**
	 * Gives each node its own empty child list and starts it collapsed at level 0, tied to the
	 * given message serial.
	 */
	public tag_disk_node(long msgSerial)
	{
		globalSerialID = msgSerial;
		subList = new ArrayList<tag_disk_node>();
		Expanded = false;
		level = 0;
		sizeStr = "";
	}

}
