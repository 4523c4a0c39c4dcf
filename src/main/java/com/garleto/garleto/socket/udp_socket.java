/*
 * Sends one UDP datagram and waits for one reply on its own thread, passing the reply to an
 * Interface_Socket listener. Send only stores the destination and payload; the real send and the
 * blocking receive happen in run(), so Send must come before start(). The reply lands in a
 * 1024-byte buffer, so DatagramSocket cuts longer datagrams to that size.
 */
package com.garleto.garleto.socket;

import com.garleto.garleto.interf.Interface_Socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class udp_socket extends Thread {
	
	private String m_host;
	private int m_port;
	private byte[] m_buffer;
	private byte[] m_bytes;
	private int m_iLen;

	private DatagramSocket m_socket = null;
	private Interface_Socket m_interface;
	
	public udp_socket(Interface_Socket pInterface) {

		m_buffer = new byte[1024];
		try {
			m_socket = new DatagramSocket();
			// Assigned only when the socket opens, so after a failure both fields stay null.
			m_interface = pInterface;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public final void setSoTimeout(int timeout)
            throws Exception {
    	
    	m_socket.setSoTimeout(timeout);
    }

    public final int getSoTimeout()
            throws Exception {
    	
        return m_socket.getSoTimeout();
    }

    public final DatagramSocket getSocket() {
    	
        return m_socket;
    }

    public final void Send(String ip, int port, byte[] bytes, int iLen)
            throws IOException {
    	
    	m_host	= ip;
    	m_port	= port;
    	m_bytes = bytes;
    	m_iLen	= iLen;
    }

    public final void close() {
        try {
        	m_socket.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Nothing interrupts receive, so join returns only after a reply, a timeout set by
     * setSoTimeout, or close(), which makes receive throw.
     */
    protected void StopThread() {

        try {

            this.join();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }
    
    @Override
    public void run() {
    	
		try {
	    	DatagramPacket sendPacket = new DatagramPacket(m_bytes, m_iLen, InetAddress.getByName(m_host), m_port);
	    	m_socket.send(sendPacket);
    		
    		DatagramPacket receivePacket = new DatagramPacket(m_buffer, m_buffer.length);
            // Blocks until a reply arrives; a timeout throws SocketTimeoutException, caught below,
            // and then no callback is made.
            m_socket.receive(receivePacket);
            // getData returns m_buffer itself; getLength gives the received byte count, at most
            // 1024.
            m_interface.Interface_Socket_Recv_Buffer(receivePacket.getData(), receivePacket.getLength());
		} catch (IOException e) {
			
			e.printStackTrace();
		}
    }
}
