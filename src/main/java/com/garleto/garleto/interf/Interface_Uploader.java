package com.garleto.garleto.interf;

/**
 * Upload is successful only if nUploadReturnCode is not -1, nHttpCode is 200 and nResultCode is
 * greater than 0.
 */
public interface Interface_Uploader{
	/***
	 * 消息上传完成
	* @param nUploadReturnCode  	上传通信是否一切正常,-1表示错误,其它表示正常
	* @param nHttpCode  			请求上传返回的值,如果是200则是正常,否则是错误,一般都是正常的
	* @param lMessageID				相关消息ID,同Interface_DownloaderObject中的lMessageID
	* @param nResultCode  			服务器端返回的Code值,>0是成功,<0是失败,根据需要自己处理
	* @param strReturnFilename	期间服务器上已经成功上传完成的文件名,该文件名能下传
	* @param strUnCompressFolder	解压目录
 	*/
	public void Interface_FinishUpload(	final int nUploadReturnCode, 
										final int nHttpCode, 
										final long lMessageID, 
										final int nResultCode,
										final String strReturnFilename,
										final String strUnCompressFolder );
}
