package com.garleto.garleto.interf;

/**
 * 数据下传回调保存
 * 这个是每下传一次后执行的回调
 */
public interface Interface_DownloadEvent {
	//下传过程中返回
	public void Interface_DownloadEvent( final int hd, final boolean completed, final byte data[], final int size );
}
