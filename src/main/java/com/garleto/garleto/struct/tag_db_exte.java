/*
 * Holds one user's extended profile fields, keyed by uid; the string fields start empty and extver
 * starts at 0.
 */
package com.garleto.garleto.struct;

//定义用户背景数据结构
public class tag_db_exte implements Cloneable{
	public long uid = 0;
	public int age = 0;
	public String tel = "";
	public String fax = "";
	public String jobs = "";
	public String email = "";
	public String mobile = "";
	public String birthday = "";
	public String province = "";
	public String city = "";
	public String website = "";
	public String others = "";
	public long extver = 0;
}
