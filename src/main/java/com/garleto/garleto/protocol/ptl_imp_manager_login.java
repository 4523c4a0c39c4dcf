package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

/**
 * Manager login request: a single UInt32 packet ID. Build with a size constructor and parse with
 * the buffer constructor; each leaves the other helper null.
 */
public class ptl_imp_manager_login {
	public long iPtlID;					//客户端随机包验证ID

	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_manager_login(int max_ptl_size, int max_ptl_count)
	{
		init();
		ptl_pack = new ptl_put(max_ptl_size, max_ptl_count);
	}
	
	public ptl_imp_manager_login(int max_ptl_size, int max_ptl_count, int unzip_buffer_len)
	{
		init();
		ptl_pack = new ptl_put(max_ptl_size, max_ptl_count, unzip_buffer_len);
	}
	
    public ptl_imp_manager_login(byte[] buf, int ptl_len) {
    	init();
    	ptl_unpack = new ptl_get(buf, ptl_len);
    }	
    
	private void init() {
		iPtlID = 0;
	}
		
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }
    
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}

	public void pack() {
		ptl_pack.PutUInt32(iPtlID); 
	}

	public void unpack() {
		iPtlID = ptl_unpack.GetUInt32();
	}
}
