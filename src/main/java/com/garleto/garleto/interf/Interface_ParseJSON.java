package com.garleto.garleto.interf;

/**
 * JSON解析完成通知
 */
public interface Interface_ParseJSON {
	/**
	 * JSON解析完成回调
	 */
	public void Interface_FinishParseJSON( final int returnCode );
}
