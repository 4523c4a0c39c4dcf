/*
 * Callback for socket state with an IP, and for received byte buffers with their lengths.
 */
package com.garleto.garleto.interf;

public interface Interface_Socket {
	public void Interface_Socket_State(int socketState, String ip);
	public void Interface_Socket_Recv_Buffer(byte[] bufBinary, int bufLen);
	public void Interface_Socket_Recv_Pure_Buffer(byte[] bufBinary, int bufLen);
}
