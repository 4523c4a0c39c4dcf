/*
 * Checks a server connection by opening a tcp_socket, sending one test packet once the socket
 * reports a successful connect, and reporting the unpacked reply to an Interface_TestServer
 * listener. The socket calls back through Interface_Socket, and every callback ends in NotifyUI,
 * which hands the event to the listener on the Handler's thread. StartTest starts the socket and
 * StopTest resets it.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.define.def_common;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.interf.Interface_TestServer;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_test_connection;
import com.garleto.garleto.socket.tcp_socket;

public class net_testing implements Interface_Socket {
    private Interface_TestServer testServer_listener;
    private tcp_socket m_socket;
    private boolean  m_bConnected = false;

    private Handler handler;

    public net_testing(String server_domain, int server_port, Interface_TestServer listener)
    {
        // Handler() with no argument binds to the looper of the constructing thread, so this
        // object must be built on a thread with a looper, and listener results arrive on that
        // thread.
        this.handler = new Handler();
        this.testServer_listener = listener;
        this.m_socket = new tcp_socket( server_domain, server_port, this, "testing", false);
    }

    public void StartTest(){
        if(this.m_socket != null){
            this.m_socket.start();
        }
    }

    public void StopTest(){
        if(this.m_socket != null){
            this.m_socket.ResetAll();
        }
    }

    @Override
    public void Interface_Socket_State(int State, String HostAdd)
    {
        switch(State) {
            case def_common.WM_CONNECT_SUCCESS:
                m_bConnected = true;
                // The test packet is sent from the connect callback, so it goes out once per
                // successful connect.
                send_testing();
                break;
            case def_common.WM_CONNECT_FAILD:
            case def_common.WM_CONNECT_CLOSE:
                m_bConnected = false;
                break;
            case def_common.WM_TCP_PROXY_FF:
                m_bConnected = false;
                break;
            default:
                break;
        }
        // Every state is forwarded with the flag false, including states the switch ignores; only
        // a received reply carries a real flag.
        NotifyUI(State, false, HostAdd);
    }

    @Override
    public void Interface_Socket_Recv_Buffer(byte Buffer[], int Length)
    {
        ptl_imp_test_connection test = new ptl_imp_test_connection(Buffer, Length);
        test.unpack();
        // The listener gets WM_SOCKETS_MSGBUF with the reply's bDbConnected flag as its result.
        NotifyUI(def_common.WM_SOCKETS_MSGBUF, test.bDbConnected, "");
    }

    @Override
    public void Interface_Socket_Recv_Pure_Buffer(byte Buffer[], int Length){

    }

    public void NotifyUI( final int Event, final boolean state, final String value){
        if(this.m_socket == null) return;
        // Once the socket reports it was cancelled, results are dropped instead of posted.
        if(this.m_socket.IsCertainCanceled()) return;

        handler.post(new Runnable() {
            public void run() {
                if(testServer_listener != null){
                    testServer_listener.Interface_TestServerResult(Event, state, value);
                }
            }
        });
    }

    public void Send(byte Buffer[], int Length) {
        m_socket.Send(Buffer, Length);
    }

    public void send_testing(){
        ptl_imp_test_connection testConnection = new ptl_imp_test_connection(def_protocol.PTL_SYS_TEST_CONNECTION, 128);
        testConnection.pack();
        Send(testConnection.GetBuffer(), testConnection.GetPosition());
    }
}
