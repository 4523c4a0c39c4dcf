/*
 * Keeps one non-blocking TCP connection on its own thread and cuts the received stream into
 * length-prefixed frames for an Interface_Socket listener. The constructor resolves the host and
 * starts the connect. Once started, run() waits on the selector, finishes the connect, registers
 * for reads (and writes when asked) and reports each state change through Interface_Socket_State.
 * Each read goes either straight to Interface_Socket_Recv_Pure_Buffer in pure-data mode, or into a
 * shared cache where CacheRecvData and PostSocketData pass on each complete frame whose bytes 8 to
 * 11 match the ptl_parent head. m_bCanceled ends the loop, and Send writes from callers' threads
 * through one synchronized buffer.
 */
package com.garleto.garleto.socket;

import com.garleto.garleto.App;
import com.garleto.garleto.define.def_common;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.ptl.ptl_parent;
import com.garleto.garleto.utils.CommonUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class tcp_socket extends Thread {

    // Holds the longest frame (its length has 16 bits) and one whole read besides.
    static final int DEF_CACHE_LEN	= 65536 + 32768;

    private SocketChannel		m_channel;
    private Selector 			m_selector;
    private Interface_Socket 	m_interface;
    private String				m_serverAddress;
    private int					m_serverPort;
    /**
     * Set by the first select that returns a key; until then an empty select counts as a failed
     * connect.
     */
    private boolean				m_bConnected;
    /**
     * Volatile because ResetAll and StopThread set it from other threads while run() polls it.
     */
    private volatile boolean	m_bCanceled;
    /**
     * Bytes received but not yet passed on; m_iCacheLen counts the valid bytes from index 0, and a
     * pending frame always starts at index 0.
     */
    private byte[]				m_lpCacheBuffer;
    private int					m_iCacheLen;
    private String				m_tag;
    /**
     * Chosen at construction: whether OP_WRITE is registered at all.
     */
    private boolean 			m_bNeedWritEventCallback;
    /**
     * Lets the listener mute WM_SOCKETS_WRITABLE at run time without re-registering the channel.
     */
    private boolean 			m_bWritableEventSwitch;
    private boolean				m_bRecvPureData;
    /**
     * When set, only the first frame is parsed and all later bytes are raw data.
     */
    private boolean				m_bBecarefulFirstPack;

    /**
     * Shared by all Send calls, so one send may carry at most 16384 bytes; put would throw
     * BufferOverflowException beyond that.
     */
    private ByteBuffer m_writeBuffer = ByteBuffer.allocate(16384);

    public tcp_socket(String strAddress, int iPort, Interface_Socket lpInterface, String strTag, boolean bNeedWritEvent) {

        m_lpCacheBuffer		= new byte[DEF_CACHE_LEN];
        m_serverAddress 	= "";
        m_serverPort 		= 6800;
        m_bConnected 		= false;
        m_bCanceled			= false;
        m_iCacheLen			= 0;
        m_tag				= "";
        m_bNeedWritEventCallback	= false;
        m_bWritableEventSwitch		= true;
        m_bRecvPureData				= false;
        m_bBecarefulFirstPack		= false;

        m_tag 				= strTag;
        m_bCanceled 		= false;
        m_serverAddress     = strAddress;
        m_serverPort        = iPort;
        // Ports of 0xFFFF (65535) and up become 6800; lower values, negative ones included, are
        // kept.
        if(m_serverPort >= 0xFFFF) {

            // fall back to the default server port
            m_serverPort = 6800;
        }

        m_interface 			= lpInterface;
        m_bNeedWritEventCallback= bNeedWritEvent;
        App.getInstance().SetStrictMode();
        // initClient reads m_serverAddress and m_serverPort rather than its arguments, so those
        // fields must be set first; it runs on the caller's thread, so lookup failures reach the
        // listener before start().
        initClient(strAddress, iPort);
    }

    public void SetPureDataModel(boolean bPureData) {

        m_bRecvPureData = bPureData;
    }

    public void SetBecarefulFirstPackMode(boolean bCarefulFirstPack) {

        m_bBecarefulFirstPack = bCarefulFirstPack;
    }

    public void setWritableEventSwitch(boolean bEnable)
    {
        m_bWritableEventSwitch = bEnable;
    }

    /**
     * Marks the socket cancelled, drops unsent bytes, closes the channel and joins the thread;
     * called from the socket's own thread (such as inside a listener callback), the join would
     * wait forever.
     */
    public void ResetAll() {

        m_bConnected 	= false;
        m_bCanceled		= true;
        m_writeBuffer.clear();
        try {
            if(m_channel != null) {

                if(m_channel.socket() != null) {

                    m_channel.socket().close();
                    m_channel.close();
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        StopThread();
    }

    public String GetLocalIP() {

        String strIP = m_channel.socket().getLocalAddress().toString();
        String strGet = strIP.substring(0, 1);
        if(CommonUtils.compareString(strGet, "/")) {

            strIP = strIP.substring(1);
        }

        return strIP;
    }

    public int GetLocalPort() {

        return m_channel.socket().getLocalPort();
    }

    /**
     * run() sees the flag only after select wakes, at most 4.5 s when idle, so join can wait about
     * that long.
     */
    protected void StopThread() {

        m_bConnected 	= false;
        m_bCanceled 	= true;
        try {

            this.join();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    public boolean IsCertainCanceled() {

        return m_bCanceled;
    }

    private boolean PostSocketData() {

        if(m_bCanceled) {

            return false;
        }

        boolean bGotoMore = false;
        // Frame length is little-endian in bytes 0 and 1: bytes 0x34, 0x12 give 0x1234 = 4660.
        int iPackageLen 	= (m_lpCacheBuffer[0] & 0xFF) | (((m_lpCacheBuffer[1] & 0xff) << 8));
        // A frame needs at least 12 bytes to reach the head bytes at 8 to 11 and must be fully
        // cached; otherwise nothing is consumed and false stops the caller's loop.
        if(iPackageLen >= 12 && iPackageLen <= m_iCacheLen) {

            if(m_lpCacheBuffer[8]  == ptl_parent.def_PTL_HEAD_1 &&
                    m_lpCacheBuffer[9]  == ptl_parent.def_PTL_HEAD_2 &&
                    m_lpCacheBuffer[10] == ptl_parent.def_PTL_HEAD_3 &&
                    m_lpCacheBuffer[11] == ptl_parent.def_PTL_HEAD_4) {

                byte[] lpPost = new byte[iPackageLen];
                System.arraycopy(m_lpCacheBuffer, 0, lpPost, 0, iPackageLen);
                m_interface.Interface_Socket_Recv_Buffer(lpPost, iPackageLen);
                m_iCacheLen -= iPackageLen;
                if (m_iCacheLen > 0) {

                    // In careful-first-pack mode, everything after the first complete frame is
                    // passed on as raw data, the socket switches to pure data for good, and the
                    // mode ends.
                    if(m_bBecarefulFirstPack) {

                        byte lpPureData[] = new byte[m_iCacheLen];
                        System.arraycopy(m_lpCacheBuffer, iPackageLen, lpPureData, 0, m_iCacheLen);
                        m_interface.Interface_Socket_Recv_Pure_Buffer(lpPureData, m_iCacheLen);
                        m_iCacheLen = 0;
                        m_bRecvPureData = true;
                        m_bBecarefulFirstPack = false;
                    }
                    else {

                        // Moves the leftover bytes to the front through a temporary copy, so the
                        // next frame again starts at index 0.
                        byte[] lpTemp = new byte[m_iCacheLen];
                        System.arraycopy(m_lpCacheBuffer, iPackageLen, lpTemp, 0, m_iCacheLen);
                        System.arraycopy(lpTemp, 0, m_lpCacheBuffer, 0, m_iCacheLen);
                        // True makes CacheRecvData call again for the next frame already in the
                        // cache.
                        bGotoMore = true;
                    }
                } else {

                    if(m_bCanceled) {

                        return false;
                    }

                    m_iCacheLen = 0;
                }
            }
        }

        return bGotoMore;
    }

    /**
     * lpRecv holds iRecvSize valid bytes.
     */
    private void CacheRecvData(byte[] lpRecv, int iRecvSize) {

        // With an empty cache, a read that is exactly one valid frame is passed on directly,
        // without copying.
        if(m_iCacheLen <= 0) {

            int iPackageLen = ((lpRecv[0] & 0xFF) | ((lpRecv[1] & 0xff) << 8));
            if(iPackageLen == iRecvSize && iRecvSize >= 12) {

                if (lpRecv[8]  == ptl_parent.def_PTL_HEAD_1 &&
                        lpRecv[9]  == ptl_parent.def_PTL_HEAD_2 &&
                        lpRecv[10] == ptl_parent.def_PTL_HEAD_3 &&
                        lpRecv[11] == ptl_parent.def_PTL_HEAD_4) {

                    m_interface.Interface_Socket_Recv_Buffer(lpRecv, iRecvSize);
                    return;
                }
            }
            else {

                // The read holds a first frame plus more; the rest counts as raw data only if its
                // first 12 bytes lack the head. Otherwise it is cached, and PostSocketData makes
                // the same split after the first frame.
                if(m_bBecarefulFirstPack && iPackageLen >= 12 && iRecvSize > iPackageLen) {

                    byte lpPost[] = new byte[iPackageLen];
                    System.arraycopy(lpRecv, 0, lpPost, 0, iPackageLen);
                    int iRest = iRecvSize - iPackageLen;
                    if(iRest >= 12) {

                        byte [] lpTemp = new byte[12];
                        System.arraycopy(lpRecv, iPackageLen, lpTemp, 0, 12);
                        boolean bTrueFlag = (lpTemp[8]  == ptl_parent.def_PTL_HEAD_1 &&
                                lpTemp[9]  == ptl_parent.def_PTL_HEAD_2 &&
                                lpTemp[10] == ptl_parent.def_PTL_HEAD_3 &&
                                lpTemp[11] == ptl_parent.def_PTL_HEAD_4);

                        if(!bTrueFlag) {

                            m_interface.Interface_Socket_Recv_Buffer(lpPost, iPackageLen);
                            byte[] lpPureData = new byte[iRest];
                            System.arraycopy(lpRecv, iPackageLen, lpPureData, 0, iRest);
                            m_interface.Interface_Socket_Recv_Pure_Buffer(lpPureData, iRest);
                            m_iCacheLen = 0;
                            m_bRecvPureData = true;
                            m_bBecarefulFirstPack = false;
                            return;
                        }
                    }
                }
            }
        }

        // A frame still incomplete and one read always fit, so only a cache that holds a frame
        // that is never passed on can fill up; data that would overflow it is dropped whole.
        if(m_iCacheLen + iRecvSize < DEF_CACHE_LEN) {

            System.arraycopy(lpRecv, 0, m_lpCacheBuffer, m_iCacheLen, iRecvSize);
            m_iCacheLen += iRecvSize;

            boolean bWhile = true;
            // Passes on frames until one is incomplete or fails the head check, or the socket is
            // cancelled.
            while(bWhile) {

                if(m_bCanceled) {

                    break;
                }

                bWhile =PostSocketData();
            }
        }
    }

    public void initClient(String SERVER_HOST, int port) {

        try {

            // A host name is replaced by its dotted address.
            String strIP = InetAddress.getByName(m_serverAddress).getHostAddress();
            if (!m_serverAddress.equals(strIP)) {

                m_serverAddress = strIP;
            }

            m_channel = SocketChannel.open();
            // Non-blocking, so connect returns at once and completion arrives as OP_CONNECT in
            // run().
            m_channel.configureBlocking(false);
            // If setup fails before this line, m_selector stays null and run() reports failure at
            // once.
            m_selector = Selector.open();
            m_channel.socket().setSendBufferSize(16384);
            m_channel.socket().setReceiveBufferSize(16384);
            m_channel.socket().setTcpNoDelay(true);
            m_channel.connect(new InetSocketAddress(m_serverAddress, m_serverPort));//连接服务器
            m_channel.register(m_selector, SelectionKey.OP_CONNECT);//注册事件
        } catch (SocketTimeoutException | SocketException | UnknownHostException e1) {

            m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
        } catch (IOException e) {

            m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        try {

            Iterator<SelectionKey> ite;
            SelectionKey key;
            if(m_selector == null) {

                m_bCanceled = true;
                m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
                return;
            }

            while(true) {

                // Waits up to 4500 ms; an empty result before any key was ever selected means the
                // connect timed out. After that, timeouts only loop so the cancel flag gets
                // checked.
                if(m_selector.select(4500) == 0) {

                    if(!m_bConnected) {

                        m_bCanceled 	= true;
                        m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
                        return;
                    }
                }
                else {

                    m_bConnected = true;
                }

                if(m_channel.isConnectionPending()) {

                    m_channel.finishConnect();
                }

                ite = m_selector.selectedKeys().iterator();
                while (ite.hasNext()) {

                    key = ite.next();
                    // Removing the key keeps the next select from handling it again.
                    ite.remove();
                    try {

                        if(key.isValid()) {

                            if (key.isConnectable()) {

                                //获取客户端，管道
                                SocketChannel sc = (SocketChannel) key.channel();
                                //判断此通道上是否正在进行连接操作
                                //完成套接字通道的连接过程
                                if (sc.isConnectionPending()) {

                                    if (!sc.finishConnect()) {

                                        m_bCanceled = true;
                                        m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
                                        return;
                                    }
                                }

                                sc.configureBlocking(false);
                                sc.socket().setTcpNoDelay(true);
                                if(m_bNeedWritEventCallback) {

                                    // Registering again with the same selector replaces OP_CONNECT
                                    // with the new interest set.
                                    sc.register(m_selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                                }
                                else {

                                    sc.register(m_selector, SelectionKey.OP_READ);

                                }

                                m_interface.Interface_Socket_State(def_common.WM_CONNECT_SUCCESS, "");
                            } else if (key.isReadable()) {

                                // ReadSocketMessage returns 0 after a failed read (the channel is
                                // then closed) or an empty read; end of stream returns -1 and is
                                // reported inside it.
                                if(ReadSocketMessage(key) == 0) {

                                    m_bCanceled = true;
                                    m_interface.Interface_Socket_State(def_common.WM_CONNECT_CLOSE, "");
                                    return;
                                }
                            }
                            else if(key.isWritable()) {

                                // An idle writable socket is selected on every pass; because of
                                // the else-if, a key that is both readable and writable only gets
                                // its read handled that round.
                                if(m_bNeedWritEventCallback && m_bWritableEventSwitch) {

                                    m_interface.Interface_Socket_State(def_common.WM_SOCKETS_WRITABLE, "");
                                }
                            }

                            if(m_bCanceled) {

                                break;
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // A failing key closes its channel and ends the connection (1002), unless
                        // the socket was cancelled already.
                        CloseChannel(key);
                        if(!m_bCanceled) {

                            m_bCanceled = true;
                            m_interface.Interface_Socket_State(def_common.WM_CONNECT_CLOSE, "");
                        }
                    }
                }
                if(m_bCanceled) {

                    break;
                }
            }
        } catch (SocketTimeoutException | SocketException | UnknownHostException e) {

            m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
        } catch (IOException e) {

            m_interface.Interface_Socket_State(def_common.WM_CONNECT_FAILD, "");
            e.printStackTrace();
        } finally {

            // However the loop ends, the connection is over: its selector and channel are closed.
            try {

                if(m_selector != null) {

                    m_selector.close();
                }
                if(m_channel != null) {

                    m_channel.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    private void CloseChannel(SelectionKey key) throws IOException {

        // Cancelling first deregisters the key from the selector before its channel is closed.
        key.cancel();
        key.channel().close();
    }

    public int ReadSocketMessage(SelectionKey key) throws IOException {

        SocketChannel sc = (SocketChannel) key.channel();
        // One read takes at most 32768 bytes, the share of DEF_CACHE_LEN kept for a single read.
        ByteBuffer buffer = ByteBuffer.allocate(32768);
        int readBytes = 0;
        try {

            readBytes = sc.read(buffer);
        }
        catch(IOException ex) {

            ex.printStackTrace();
            sc.close();
            return 0;
        }

        buffer.flip();
        if(readBytes == -1) {

            m_bConnected 	= false;
            m_bCanceled 	= true;
            m_interface.Interface_Socket_State(def_common.WM_CONNECT_CLOSE, "");
        }
        else if (readBytes > 0) {

            // One spare byte: for a one-byte read, lpRecv[1] in CacheRecvData is still in range
            // and reads as zero.
            byte[] lpRead = new byte[readBytes + 1];
            buffer.get(lpRead, 0, readBytes);
            if(m_bRecvPureData) {

                m_interface.Interface_Socket_Recv_Pure_Buffer(lpRead, readBytes);
            }
            else {

                CacheRecvData(lpRead, readBytes);
            }
        }

        return readBytes;
    }

    /**
     * Synchronized because every sender shares m_writeBuffer.
     */
    private synchronized void SendSocketMessage(byte[] sendText, int aiSendLen) {

        m_writeBuffer.put(sendText, 0, aiSendLen);
        m_writeBuffer.flip();
        while(true) {

            try {

                // A non-blocking write may take only part of the data or none, so this spins until
                // all bytes are handed to the socket.
                while(m_writeBuffer.hasRemaining()) {

                    m_channel.write(m_writeBuffer);
                }

                break;
            }
            catch(IOException ex) {

                // On failure the unsent rest is dropped when the buffer is cleared, and no state
                // is reported to the listener.
                ex.printStackTrace();
            }

            break;
        }

        m_writeBuffer.clear();
    }

    public void Send(byte[] lpBuffer, int iSize) {

        SendSocketMessage(lpBuffer, iSize);
    }
}
