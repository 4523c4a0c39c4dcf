package com.garleto.garleto.interf;

/**
 * Cpp库使用,通知解压动态链接库后处理
 */
public interface Interface_Cpp_ObjectUnzip {
	/**
	 * 对象Zip包解压完成回调
	 * @param enumType	回调类型
	 * @param StatusCode 状态返回
	 * @param strFile 	解压文件名
	 */
	public void Interface_Cpp_To_Java_Object_Unziped( final long enumType, final int StatusCode, final String strFile );
}
