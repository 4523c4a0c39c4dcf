/*
 * Holds one recent-list entry: the target's type and id, plus the last message and time. The
 * constructor resets them to the field defaults.
 */
package com.garleto.garleto.struct;

/**
* 定义一个快速链接属性结构图！
*/
public class tag_recent_node {
	public int flagType = 0; //0,无任何定义的主体,1,指定为用户，2,指定为群组，3,指定为应用，4,为系统消息提醒！
	public long flagID = 0;
	public String lastMessage = "";
	public String lastTime = "";
	public  tag_recent_node(){
		flagType = 0; //0,无任何定义的主体
		flagID = 0;
		lastMessage = "";
		lastTime = "";
	}
}
