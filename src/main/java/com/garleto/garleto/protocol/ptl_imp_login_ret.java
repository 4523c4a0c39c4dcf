/*
 * Carries the login server's reply to a client login as one flat record of result, update, port,
 * user profile, cloud disk, feature switch and advert settings. A sender uses one of the two
 * id-and-capacity constructors, fills the public fields and calls pack(), which writes them in a
 * fixed order into the ptl_put buffer exposed by GetBuffer and GetPosition. A receiver builds the
 * object from a received byte array and calls unpack(), which reads the fields back in the same
 * order through ptl_get. Each instance holds only one side: the other of ptl_pack and ptl_unpack
 * stays null, so packing a received instance or unpacking a built one throws a
 * NullPointerException.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_login_ret {
    public short iResult;			//0x01:成功   0x00:失败(登录被拒绝)
    public short iErrorID;			//错误ID
    /**
     * Unsigned 32-bit values like this one are held in long, so the full range up to 4294967295
     * stays positive. Unsigned 8- and 16-bit values are held in short.
     */
    public long iUserUID;			//登录的用户ID
    public long iLoginServerVersion;	//登录服务器应用程序版本号
    public short iUpdateType;        	//0：无升级    1：PC客户端最新版本号在szNewClientVerion里  2：带升级网址
    public short iUpdateCustomPart;	//如果iUpdateType==0，此值代表升级部分版本号，用于后台检查
    public String szNewClientVerion;	//由iUpdateType控制，可能是空串。最新版本号
    public String szNewClientUrl;      //szNewClientVerion不为空时，客户端要从此网址下载最新版本
    public String szNewVersionFromWebsite;  // 从官网获取最新版本号
    public long iDatabaseVersion;		//数据库版本号
    public short iKernelPort;			//核心网络端口
    public short iWebServerPort;		//WEB服务器端口
    public short iP2PPort;			//P2P穿透端口
    public short iVncServerPort;		//VNC服务器端口
    public String szUsername;			//登录用户姓名
    public String szShow;             	//登录用户显示名
    public boolean bSex;				//false:女  true:男
    public String szPermission;		//登录用户的公共权限
    public String szCompanyName;		//登录用户的公司名称
    public boolean bCloudDiskSwitch;	//云盘开关
    public boolean bUseLocaleDiskServer;	//使用本地云盘服务器
    public String szCloudDiskServerIP;	//云盘服务器域名或IP地址(包含端口号)
    public short iCloudDiskServerPort;
    public long iTransferFileMaxSize;	//文件中转服务器，最大单个文件大小，单位：k
    public long iTransferOfflineFileMaxSize; //文件中转服务器，最大当个离线文件大小，单位：k
    public long iTransferGroupFileMaxSize;  //文件中转服务器，最大群聊文件大小，单位：k
    public boolean bForceTransferFileZZ;	//并行传送大文件
    /**
     * The 0xFFFFFFFF marker equals 4294967295, which a long holds as a positive value but an int
     * could not.
     */
    public long iPersonalCloudDiskSize;	//个人网盘尺寸,0=未设置,0xFFFFFFFF=忽略,尺寸单位：M
    /**
     * Unlike the personal and share sizes, this one travels as an Ani string rather than a UInt32,
     * so its content is neither converted nor checked here.
     */
    public String szDeptCloubDiskSize;	//部门网盘尺寸,0=未设置,0xFFFFFFFF=忽略,尺寸单位：M
    public long iShareCloudDiskSize;	//共享网盘尺寸,0=未设置,0xFFFFFFFF=忽略,尺寸单位：M
    public boolean bIsDogOK;			//有无DOG保护
    public boolean bDisabledLeaveMessage;	//弹窗提醒功能禁止更改
    public boolean bDisabledClub;		//群消息禁用
    public boolean bDisabledEmoji;		//自定义表情禁用
    public boolean bDisabledPaint;		//群文件禁用
    public boolean bDisabledAppLogin;		//APP登录禁用
    public short iTitleType;			//顶部标题类别：0=iMSG(兼容老客户端)@ 1=私有模式 2=自有公司名@ 3=iAdmin 4=iWork @@
    public short iLogoType;			//LOGO类别：0=私有模式 1=自有公司名 2=iMSG 3=iAdmin @
    public short iRevokeSeconds;		//消息撤回时间（秒） 1~255
    public boolean bMessageFormAdSwitch;	//消息窗体广告条显示
    public String szMessageFormAdURL;		//消息窗体广告条网址，非图片，按客户端屏幕形式显示
    public short iMessageFormAdWidth;		//消息窗体广告条宽度，px
    public boolean bMessageFormAdScrollBar;	//消息窗体广告条显示滚动条
    public short iMessageFormAdRefreshTime;	//消息窗体广告条刷新间隔时间（秒）
    public short iClientDatabaseRecreateOrder;//客户端本地DBsqlite重建命令，每次修改服务后，都增加此值1，客户端检查是否不同，不同就重建DB
    public String szAIDServerIP;              //Aide服务器名称或者IP(包含端口号)
    public short iAIDServerPort;
    public short iCloudDiskServerUploadPort;

    /**
     * Set only by the two sending constructors; null on instances built from a received buffer.
     */
    public ptl_put ptl_pack;
    /**
     * Set only by the buffer constructor; null on instances built for sending.
     */
    public ptl_get ptl_unpack;

    /**
     * Sending side: passes ptl_id and iMemoryCapacity to the packer. pack() must run before
     * GetBuffer holds the reply data.
     */
    public ptl_imp_login_ret(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    /**
     * Same as the constructor above, but also forwards a protocol version to the packer.
     */
    public ptl_imp_login_ret(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    /**
     * Receiving side: wraps the received bytes. The fields keep their init() defaults until
     * unpack() is called.
     */
    public ptl_imp_login_ret(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    /**
     * Sets numbers to 0, flags to false and strings to empty. This lets pack() run on a partly
     * filled reply without handing null strings to the packer.
     */
    private void init() {
        iResult = 0;
        iErrorID = 0;
        iUserUID = 0;
        iLoginServerVersion = 0;
        iUpdateType = 0;
        iUpdateCustomPart = 0;
        szNewClientVerion = "";
        szNewClientUrl = "";
        szNewVersionFromWebsite = "";
        iDatabaseVersion = 0;
        iKernelPort = 0;
        iWebServerPort = 0;
        iP2PPort = 0;
        iVncServerPort = 0;
        szUsername = "";
        szShow = "";
        bSex = false;
        szPermission = "";
        szCompanyName = "";
        bCloudDiskSwitch = false;
        bUseLocaleDiskServer = false;
        szCloudDiskServerIP = "";
        iCloudDiskServerPort = 0;
        iTransferFileMaxSize = 0;
        iTransferOfflineFileMaxSize = 0;
        iTransferGroupFileMaxSize = 0;
        bForceTransferFileZZ = false;
        iPersonalCloudDiskSize = 0;
        szDeptCloubDiskSize = "";
        iShareCloudDiskSize = 0;
        bIsDogOK = false;
        bDisabledLeaveMessage = false;
        bDisabledClub = false;
        bDisabledEmoji = false;
        bDisabledPaint = false;
        bDisabledAppLogin = false;
        iTitleType = 0;
        iLogoType = 0;
        iRevokeSeconds = 0;
        bMessageFormAdSwitch = false;
        szMessageFormAdURL = "";
        iMessageFormAdWidth = 0;
        bMessageFormAdScrollBar = false;
        iMessageFormAdRefreshTime = 0;
        iClientDatabaseRecreateOrder = 0;
        szAIDServerIP = "";
        iAIDServerPort = 0;
        iCloudDiskServerUploadPort = 0;
    }

    /**
     * Returns the packer's buffer, so it needs a sending instance and is only meaningful after
     * pack().
     */
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }

    /**
     * Delegates to the packer, so like GetBuffer it needs a sending instance.
     */
    public int GetPosition()
    {
        return ptl_pack.GetPosition();
    }

    /**
     * Writes the fields in a fixed order with no tags or names on the wire. unpack() must read the
     * same sequence with matching widths and string kinds, so adding, removing or reordering a
     * field here needs the identical change there and on the peer.
     */
    public void pack() {
        ptl_pack.PutUInt08(iResult);
        ptl_pack.PutUInt08(iErrorID);
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUInt32(iLoginServerVersion);
        ptl_pack.PutUInt08(iUpdateType);
        ptl_pack.PutUInt16(iUpdateCustomPart);
        // All three update strings are written whatever iUpdateType says, which keeps the field
        // sequence the same in every reply.
        ptl_pack.PutAniString(szNewClientVerion);
        ptl_pack.PutAniString(szNewClientUrl);
        ptl_pack.PutAniString(szNewVersionFromWebsite);
        ptl_pack.PutUInt32(iDatabaseVersion);
        ptl_pack.PutUInt16(iKernelPort);
        ptl_pack.PutUInt16(iWebServerPort);
        ptl_pack.PutUInt16(iP2PPort);
        ptl_pack.PutUInt16(iVncServerPort);
        // The user name, display name and company name use PutUniString, while the permission,
        // addresses and URL use PutAniString. The reader must call the matching Get form for each
        // one, or everything after it is misread.
        ptl_pack.PutUniString(szUsername);
        ptl_pack.PutUniString(szShow);
        ptl_pack.PutSwitch(bSex);
        ptl_pack.PutAniString(szPermission);
        ptl_pack.PutUniString(szCompanyName);
        ptl_pack.PutSwitch(bCloudDiskSwitch);
        ptl_pack.PutSwitch(bUseLocaleDiskServer);
        ptl_pack.PutAniString(szCloudDiskServerIP);
        ptl_pack.PutUInt16(iCloudDiskServerPort);
        ptl_pack.PutUInt32(iTransferFileMaxSize);
        ptl_pack.PutUInt32(iTransferOfflineFileMaxSize);
        ptl_pack.PutUInt32(iTransferGroupFileMaxSize);
        ptl_pack.PutSwitch(bForceTransferFileZZ);
        ptl_pack.PutUInt32(iPersonalCloudDiskSize);
        // The department size sits as a string between two UInt32 sizes.
        ptl_pack.PutAniString(szDeptCloubDiskSize);
        ptl_pack.PutUInt32(iShareCloudDiskSize);
        ptl_pack.PutSwitch(bIsDogOK);
        ptl_pack.PutSwitch(bDisabledLeaveMessage);
        ptl_pack.PutSwitch(bDisabledClub);
        ptl_pack.PutSwitch(bDisabledEmoji);
        ptl_pack.PutSwitch(bDisabledPaint);
        ptl_pack.PutSwitch(bDisabledAppLogin);
        ptl_pack.PutUInt08(iTitleType);
        ptl_pack.PutUInt08(iLogoType);
        ptl_pack.PutUInt16(iRevokeSeconds);
        ptl_pack.PutSwitch(bMessageFormAdSwitch);
        ptl_pack.PutAniString(szMessageFormAdURL);
        ptl_pack.PutUInt16(iMessageFormAdWidth);
        ptl_pack.PutSwitch(bMessageFormAdScrollBar);
        ptl_pack.PutUInt16(iMessageFormAdRefreshTime);
        ptl_pack.PutUInt16(iClientDatabaseRecreateOrder);
        ptl_pack.PutAniString(szAIDServerIP);
        ptl_pack.PutUInt16(iAIDServerPort);
        ptl_pack.PutUInt16(iCloudDiskServerUploadPort);
    }

    /**
     * Reads the fields in exactly the order pack() writes them. Each Get call moves on to the next
     * value, so one mismatched call shifts every later field.
     */
    public void unpack() {
        iResult = ptl_unpack.GetUInt08();
        iErrorID = ptl_unpack.GetUInt08();
        iUserUID = ptl_unpack.GetUInt32();
        iLoginServerVersion = ptl_unpack.GetUInt32();
        iUpdateType = ptl_unpack.GetUInt08();
        iUpdateCustomPart = ptl_unpack.GetUInt16();
        szNewClientVerion = ptl_unpack.GetAniString();
        szNewClientUrl = ptl_unpack.GetAniString();
        szNewVersionFromWebsite = ptl_unpack.GetAniString();
        iDatabaseVersion = ptl_unpack.GetUInt32();
        iKernelPort = ptl_unpack.GetUInt16();
        iWebServerPort = ptl_unpack.GetUInt16();
        iP2PPort = ptl_unpack.GetUInt16();
        iVncServerPort = ptl_unpack.GetUInt16();
        szUsername = ptl_unpack.GetUniString();
        szShow = ptl_unpack.GetUniString();
        bSex = ptl_unpack.GetSwitch();
        szPermission = ptl_unpack.GetAniString();
        szCompanyName = ptl_unpack.GetUniString();
        bCloudDiskSwitch = ptl_unpack.GetSwitch();
        bUseLocaleDiskServer = ptl_unpack.GetSwitch();
        szCloudDiskServerIP = ptl_unpack.GetAniString();
        iCloudDiskServerPort = ptl_unpack.GetUInt16();
        iTransferFileMaxSize = ptl_unpack.GetUInt32();
        iTransferOfflineFileMaxSize = ptl_unpack.GetUInt32();
        iTransferGroupFileMaxSize = ptl_unpack.GetUInt32();
        bForceTransferFileZZ = ptl_unpack.GetSwitch();
        iPersonalCloudDiskSize = ptl_unpack.GetUInt32();
        szDeptCloubDiskSize = ptl_unpack.GetAniString();
        iShareCloudDiskSize = ptl_unpack.GetUInt32();
        bIsDogOK = ptl_unpack.GetSwitch();
        bDisabledLeaveMessage = ptl_unpack.GetSwitch();
        bDisabledClub = ptl_unpack.GetSwitch();
        bDisabledEmoji = ptl_unpack.GetSwitch();
        bDisabledPaint = ptl_unpack.GetSwitch();
        bDisabledAppLogin = ptl_unpack.GetSwitch();
        iTitleType = ptl_unpack.GetUInt08();
        iLogoType = ptl_unpack.GetUInt08();
        iRevokeSeconds = ptl_unpack.GetUInt16();
        bMessageFormAdSwitch = ptl_unpack.GetSwitch();
        szMessageFormAdURL = ptl_unpack.GetAniString();
        iMessageFormAdWidth = ptl_unpack.GetUInt16();
        bMessageFormAdScrollBar = ptl_unpack.GetSwitch();
        iMessageFormAdRefreshTime = ptl_unpack.GetUInt16();
        iClientDatabaseRecreateOrder = ptl_unpack.GetUInt16();
        szAIDServerIP = ptl_unpack.GetAniString();
        iAIDServerPort = ptl_unpack.GetUInt16();
        iCloudDiskServerUploadPort = ptl_unpack.GetUInt16();
    }
}
