package com.garleto.garleto.struct;

//定义频道信息结构
public class tag_channel_data {
	public String name = ""; //标题
	public boolean useparam = false;//是否使用参数
	public boolean outopen = false; //是否用外部浏览器打开？
	/**
	 * sortindex defaults to 0, so channels never given an index all share the first position.
	 */
	public int sortindex = 0; //排序编号
	public String url = ""; //链接地址
}
