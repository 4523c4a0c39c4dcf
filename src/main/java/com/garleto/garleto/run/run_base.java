/*
 * Holds runtime connection settings: the kernel and web server ports, the cloud server address
 * with its TCP and upload ports, and the message revoke window in seconds, each exposed through
 * plain getters and setters. SetCloudServerAddrInfo is the only setter with logic, substituting a
 * configured address when the given one is empty or local.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.App;

public class run_base {
    /**
     * Ports are signed shorts, so a port above 32767 is stored and read back as a negative value.
     */
    private short  m_iKernelServerPort = 0;
    private short  m_iWebServerPort = 0;

    private String m_cloudServerIP = "";
    private short m_cloudServerPort = 0;
    private short m_cloudServerUploadPort = 0;

    //消息撤回秒
    private int m_iRevokeMessageSeconds = 120;

    //接口函数
    public int GetMessageRevokeSeconds(){return m_iRevokeMessageSeconds;}
    /**
     * No range check: zero or negative seconds are stored as given.
     */
    public void SetMessageRevokeSeconds(int seconds){m_iRevokeMessageSeconds = seconds;}

    public void SetKernelServerPort(short iPort){
        this.m_iKernelServerPort = iPort;
    }
    public short GetKernelServerPort(){
        return m_iKernelServerPort;
    }


    public void SetWebServerPort(short iPort){
        this.m_iWebServerPort = iPort;
    }
    public short GetWebServerPort(){
        return m_iWebServerPort;
    }

    public void SetDisableClub(boolean bFlag){}
    public void SetDisableLeaveMessage(boolean bFlag){}

    public void SetUdpServerPort(short serverport){};
    public void SetTransferFileMaxSize(long maxSize){};
    public void SetTransferOfflineFileMaxSize(long size){}
    public void SetTransferIsForceTT(boolean isForce){}
    public void SeteDiskSize(long size){}
    public void SetMessageAdUrl(String url,boolean status,short seconds,boolean forceURL){};

    //设置用户基本信息
    public void set_my_base_info(long uid, String nickName, String luyinID,boolean bManagerFlag){}

    public void SetCloudServerAddrInfo( boolean reset, String serverIP, short tcpPort, short uploadPort) {
        if(serverIP.isEmpty() || serverIP.compareTo("127.0.0.1") == 0){
            m_cloudServerIP = (String)App.getInstance().g_Config.loadAppConfig("config", "serverip");
        }else{
            m_cloudServerIP = serverIP;
        }
        // Both ports are stored as given even when the address came from config.
        m_cloudServerPort = tcpPort;
        m_cloudServerUploadPort = uploadPort;
    }

    public String GetCloudServerIP(){return  m_cloudServerIP;}
    public short GetCloudServerPort(){return  m_cloudServerPort;}
    public short GetCloudServerUploadPort(){return  m_cloudServerUploadPort;}

    public int get_my_uid_long(){
        return 0;
    }


}
