/*
 * Asks a host over UDP which port to use and reports a port to Interface_Import at most once.
 * SendPortProtocol sends four header bytes followed by the byte 9, starts the socket and schedules
 * a repeating 3800 ms timer. A matching 8-byte reply passes its port to NotifyDefaultPort after
 * 100 ms on the main looper. A timer tick or a send exception falls back to m_iDefaultPort.
 * NotifyDefaultPort cancels the timer, and the m_bSentNotifyMessage flag lets only the first
 * caller reach the listener.
 */
package com.garleto.garleto.net;

import android.os.Handler;
import android.os.Looper;

import com.garleto.garleto.interf.Interface_Import;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.ptl.ptl_parent;
import com.garleto.garleto.ptl.ptl_put_mem;
import com.garleto.garleto.socket.udp_socket;

import java.util.Timer;
import java.util.TimerTask;

public class net_import implements Interface_Socket {

	private int m_iDefaultPort=0;
	private Interface_Import m_interface;

	udp_socket m_socket;

	public net_import(Interface_Import listener,int defport) {
		m_iDefaultPort	= defport;
		m_interface		= listener;		
		m_socket = new udp_socket(this);		
		// A daemon timer, so a pending timeout does not by itself keep the process running.
		m_timerReturn = new Timer(true);
	}
	
	/**
	 * Cancelling first stops further timeout ticks. The flag turns later calls into no-ops,
	 * whichever of reply, timeout or exception arrived first.
	 */
	private void NotifyDefaultPort(int port){
		m_timerReturn.cancel();
		if(!m_bSentNotifyMessage){
			m_bSentNotifyMessage = true;
			m_interface.Interface_Import_Return(port, true);
		}
	}
	
	private Timer m_timerReturn = null;
	
	TimerTask task = new TimerTask(){
		// Bound to the thread that built this object, so the timeout report runs there rather than
		// on the timer thread.
		private Handler handler = new Handler();
		public void run(){
			handler.post(new Runnable(){
				public void run(){
					NotifyDefaultPort(m_iDefaultPort);
				}});}};
	
	public void Interface_Socket_Recv_Buffer(byte[] arr,int size){
		// Only an 8-byte reply is accepted: four bytes that must match the protocol header, then a
		// UInt32 port.
		if(size==8){			
			ptl_get_mem ptl_get = new ptl_get_mem(arr,size);
			byte p1 = ptl_get.GetByte();
			byte p2 = ptl_get.GetByte();
			byte p3 = ptl_get.GetByte();
			byte p4 = ptl_get.GetByte();
			if(p1==ptl_parent.def_PTL_HEAD_1 && p2==ptl_parent.def_PTL_HEAD_2 && p3==ptl_parent.def_PTL_HEAD_3 && p4==ptl_parent.def_PTL_HEAD_4){				
				final int iPort = ptl_get.GetUInt32();								
				Looper.prepare();
				Handler handler = new Handler(Looper.getMainLooper());
		        handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						NotifyDefaultPort(iPort);
					}
				}, 100);
			}
		}
	};
	
	private boolean m_bSentNotifyMessage = false;
			
	public void SendPortProtocol(String host,int port){
		try{
			ptl_put_mem ptl_put = new ptl_put_mem(128);
			ptl_put.PutByte(ptl_parent.def_PTL_HEAD_1);
			ptl_put.PutByte(ptl_parent.def_PTL_HEAD_2);
			ptl_put.PutByte(ptl_parent.def_PTL_HEAD_3);
			ptl_put.PutByte(ptl_parent.def_PTL_HEAD_4);
			ptl_put.PutByte((byte)9);
			m_socket.Send(host, port, ptl_put.GetPureBuffer(), ptl_put.GetPosition());
			m_socket.start();
			//超时后通知默认端口
			m_timerReturn.schedule(task,3800 , 3800);
		}catch(Exception ex)	{
			NotifyDefaultPort(m_iDefaultPort);
		}		
	};
	
	public void Interface_Socket_State(int state,String name){};
	
	public void Interface_Socket_Recv_Pure_Buffer(byte[] arr, int size) {}
}
