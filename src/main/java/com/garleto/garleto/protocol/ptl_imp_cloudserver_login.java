/*
 * Carries a 32-bit iPtlID and a bWebServer switch, written in that order by pack through ptl_put
 * and read in that order by unpack through ptl_get.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloudserver_login {
	/**
	 * Separate from the ptl_id constructor argument, which goes to ptl_put; iPtlID is only a
	 * payload field that pack writes.
	 */
	public long				iPtlID;
	
	public boolean			bWebServer;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloudserver_login(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloudserver_login(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloudserver_login(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iPtlID						= 0;
		bWebServer					= false;
	}
	
	public void pack() {
		ptl_pack.PutUInt32(iPtlID);
		ptl_pack.PutSwitch(bWebServer);
	}
	
	public void unpack() {
		iPtlID						= ptl_unpack.GetUInt32();
		bWebServer					= ptl_unpack.GetSwitch();
	}
	
	/**
	 * Reads from ptl_pack, so call it on a sending instance after pack.
	 */
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
