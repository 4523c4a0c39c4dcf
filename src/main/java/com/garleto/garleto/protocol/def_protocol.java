/*
 * Defines the integer IDs that tag each protocol message, along with a few status codes, byte
 * offsets and a size limit that the message classes share. Most feature groups set a base value
 * and number their messages base + 1, base + 2 and so on, so each group owns a block of numbers. A
 * few IDs are plain literals that sit beside or inside those blocks. All members are compile-time
 * constants, so Java copies their values into the code that uses them, and that code must be
 * rebuilt when one changes. A new ID has to stay clear of every block listed here.
 */
package com.garleto.garleto.protocol;

public class def_protocol {

    public static final int DEF_IM_ER = 0;  //内部出错

    public static final int DEF_IM_OK = 1;  //内部正常

    /**
     * 0x0B is 11, the same value as PTL_SYS_TEST_CONNECTION. The system and info IDs below are
     * literals running from 11 to 33.
     */
    public static final int DEF_PTL_PROTOCOL_BASE = 0x0B;

    /**
     * 0x044C is 1100, so the chat IDs run from PTL_TT at 1100 to PTL_MESSAGE_REVOKE_CMD_RECIEVED
     * at 1116.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_TT = 0x044C;

    /**
     * 0x07D0 is 2000. The UDP transfer group uses offsets 1 to 10 and 14 (2001 to 2010, then
     * 2014). The TCP cancel literals 2011 to 2013 fill the gap, so offsets 11 to 13 are already
     * taken.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_SWP = 0x07D0;

    /**
     * 0xFA0 is 4000, and the management IDs end at 4010. The login literals 0xFAB to 0xFAE (4011
     * to 4014) and PTL_PUSH_MESSAGE_TRANSFER (4015) follow directly, so adding PTL_UI_MANAGER + 11
     * would collide with PTL_LOGINSERVER_LOGIN.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_MANAGER = 0xFA0;

    /**
     * 0x09C4 is 2500, so the cloud-disk IDs run from 2500 to 2509.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_CLOUD = 0x09C4;

    /**
     * 0x258 is 600, so the group IDs run from 600 to 606, below the remote-control base at 650.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_GROUP = 0x258;

    /**
     * 0x05DC is 1500, so the file-server IDs run from 1500 to 1511.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_TRANSFER_BEGIN = 0x05DC;

    /**
     * 0x0708 is 1800, which is 289 above the last file-server ID (1511).
     */
    public static final int DEF_PTL_PROTOCOL_BASE_TRANSFER_END = 0x0708;

    /**
     * 0x28A is 650, so the remote-control IDs run from 650 to 658.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_REMOTE_CONTROL = 0x28A;

    /**
     * 0x12C is 300, so the club IDs run from 300 to 312.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_CLUB = 0x12C;

    /**
     * 0x2EE is 750, so the ad IDs run from 750 to 755.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_AD = 0x2EE;

    /**
     * 0x2710 is 10000, the same value as PTL_HEARTBEAT. The app IDs near the end are this base
     * plus 1000 to 1006, which gives 11000 to 11006.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_HEARTBEAT = 0x2710;

    /**
     * 0x2AF8 is 11000, which equals DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1000 and so also equals
     * PTL_APP_DEVICE_INFO. The app IDs are written against the heartbeat base, not against this
     * constant.
     */
    public static final int DEF_PTL_PROTOCOL_BASE_APP = 0x2AF8;

    //系统
    public static final int PTL_SYS_TEST_CONNECTION = 11;
    public static final int PTL_SYS_LOGIN = 12;
    public static final int PTL_SYS_LOGIN_EX = 13;
    /**
     * 11007 is one more than the highest ID defined here, PTL_SYS_LOGOUT at 10000 + 1006 = 11006.
     * Any ID added above 11006 would pass this count.
     */
    public static final int PTL_TOTAL_COUNT = 11007;

    //信息
    public static final int PTL_CS_UPDATE_STATE = 14;
    public static final int PTL_CS_UPDATE_SHOW = 15;
    public static final int PTL_CS_UPDATE_PASSWORD = 16;
    public static final int PTL_CS_UPDATE_INFO = 17;
    public static final int PTL_CS_REQUEST_INFO = 18;
    public static final int PTL_SC_REQUEST_INFO_RET = 19;
    public static final int PTL_CS_SAVE_INFO = 20;
    public static final int PTL_SC_SAVE_INFO_RET = 21;
    public static final int PTL_BD_USER_UPDATED_BASE_INFO = 22; //广播：人员信息更新广播
    public static final int PTL_CS_UPDATE_REMARK = 23;          //更改备注名

    public static final int PTL_FLASH_SCREEN = 24;
    public static final int PTL_UPDATE_USER_PHOTO = 25;
    public static final int PTL_QUERY_USER_PHOTO = 26;
    public static final int PTL_OBJECT_IS_READY = 27;
    public static final int PTL_MESSAGE_IS_INPUTTING = 28;
    public static final int PTL_NETINFO_GET = 29;
    public static final int PTL_NETINFO_SET = 30;

    public static final int PTL_QUERY_USER_PHOTO_BATCH = 31;
    public static final int PTL_QUERY_USER_PHOTO_BATCH_RET = 32;
    public static final int PTL_UPDATE_USER_PHOTO_NEW_VERSION = 33;



    //聊天
    public static final int PTL_TT = DEF_PTL_PROTOCOL_BASE_TT;
    public static final int PTL_TT_SEND_MESSAGE = PTL_TT + 1;
    public static final int PTL_TT_SEND_MESSAGE_RET = PTL_TT + 2;
    public static final int PTL_TT_RECV_MESSAGE_RET = PTL_TT + 3;
    public static final int PTL_TT_RETURN_MESSAGE_STATE = PTL_TT + 4;
    public static final int PTL_TT_REQUEST_MESSAGE_STATE = PTL_TT + 5;
    public static final int PTL_TT_REQUEST_MESSAGE_STATE_FOR_DETAIL = PTL_TT + 6;
    public static final int PTL_TT_RETURN_FILESTATE_TO_SENDER = PTL_TT + 7;
    public static final int PTL_FILE_RECIEVED_NOTIFY = PTL_TT + 8;  //文件接收通知：收到<消息> --> 接收<文件>
    public static final int PTL_FILE_TRANSFER_SETTING = PTL_TT + 9; //信号:发送方文件传输设置
    public static final int PTL_REGISTRY = PTL_TT + 10;             //注册
    public static final int PTL_REGISTRY_DEPT_LIST = PTL_TT + 11;   //注册部门列表
    public static final int PTL_REGISTRY_INFO = PTL_TT + 12;        //注册信息
    public static final int PTL_REGISTRY_RESULT = PTL_TT + 13;      //注册结果
    public static final int PTL_REGISTRY_BD = PTL_TT + 14;          //广播：注册信息变化
    public static final int PTL_MESSAGE_REVOKE = PTL_TT + 15;           //消息撤回
    public static final int PTL_MESSAGE_REVOKE_CMD_RECIEVED = PTL_TT + 16;           //消息撤回命令已接收到


    //管理服务
    public static final int PTL_UI_MANAGER = DEF_PTL_PROTOCOL_BASE_MANAGER;
    public static final int PTL_UI_MANAGER_LOGIN = PTL_UI_MANAGER + 1;
    public static final int PTL_UI_MANAGER_PERMISSION_REFRESH = PTL_UI_MANAGER + 2;
    public static final int PTL_UI_MANAGER_CONFIGURE_CHANGE = PTL_UI_MANAGER + 3;
    public static final int PTL_UI_MANAGER_USER_BASE_INFO_CHANGE = PTL_UI_MANAGER + 4;
    public static final int PTL_UI_MANAGER_DEPT_EDIT = PTL_UI_MANAGER + 5;
    public static final int PTL_UI_MANAGER_USER_EDIT = PTL_UI_MANAGER + 6;
    public static final int PTL_UI_MANAGER_EDISK_PERMISSION_CHANGE = PTL_UI_MANAGER + 7;
    public static final int PTL_UI_MANAGER_LOGIN_GOT_NEWVERSION = PTL_UI_MANAGER + 8;
    public static final int PTL_UI_MANAGER_USER_CHANGED_DEPT = PTL_UI_MANAGER + 9;
    public static final int PTL_UI_MANAGER_GET_TRIAL_REMAIN_DAYS = PTL_UI_MANAGER + 10;

    //云盘
    public static final int PTL_EDISK                  = DEF_PTL_PROTOCOL_BASE_CLOUD;
    public static final int PTL_EDISK_NEW              = PTL_EDISK + 1;
    public static final int PTL_EDISK_DELETE           = PTL_EDISK + 2;
    public static final int PTL_EDISK_RENAME           = PTL_EDISK + 3;
    public static final int PTL_EDISK_COPY_TO          = PTL_EDISK + 4; // 复制
    public static final int PTL_EDISK_MOVE_TO          = PTL_EDISK + 5; // 移动
    public static final int PTL_EDISK_SHARE_DATA_SYNC  = PTL_EDISK + 6;
    public static final int PTL_EDISK_DEPT_DATA_SYNC   = PTL_EDISK + 7;
    public static final int PTL_EDISK_RENAME_SYNC      = PTL_EDISK + 8;
    public static final int PTL_EDISK_DELETE_REPEATED  = PTL_EDISK + 9;

    //云登录
    public static final int PTL_CLOUDSERVER_LOGIN = 0xFAC;      //云服务器名称登陆
    public static final int PTL_LOGINSERVER_LOGIN = 0xFAB;      //用户登陆服务器登陆
    public static final int PTL_IMSDKSERVER_LOGIN = 0xFAD;      //IM服务器登陆
    public static final int PTL_PUSH_SERVER_LOGIN = 0xFAE;                   //推送服务器收发登陆
    /**
     * PTL_PUSH_SERVER_LOGIN is 4014, so this transfer message is 4015.
     */
    public static final int PTL_PUSH_MESSAGE_TRANSFER = PTL_PUSH_SERVER_LOGIN + 1; //推送消息转发



    //用户组操作
    public static final int PTL_GROUP_BASE = DEF_PTL_PROTOCOL_BASE_GROUP;
    public static final int PTL_ADD_GROUPUSER = PTL_GROUP_BASE + 1;         // 增加用户到组
    public static final int PTL_DELETE_GROUPUSER = PTL_GROUP_BASE + 2;      // 删除用户组成员
    public static final int PTL_CHANGE_USER_GROUP = PTL_GROUP_BASE + 3;     // 改变用户所在组
    public static final int PTL_CREATE_GROUP = PTL_GROUP_BASE + 4;          // 创建用户组
    public static final int PTL_DELETE_GROUP = PTL_GROUP_BASE + 5;          // 删除用户组
    public static final int PTL_MODIFY_GROUP = PTL_GROUP_BASE + 6;          // 修改用户组

    //文件服务器上传下载
    public static final int PTL_FTP_DOWNLOAD_FILE = DEF_PTL_PROTOCOL_BASE_TRANSFER_BEGIN;
    public static final int PTL_FTP_DOWNLOAD_FILE_RET = PTL_FTP_DOWNLOAD_FILE + 1;
    public static final int PTL_FTP_DOWNLOAD_FILE_DATA = PTL_FTP_DOWNLOAD_FILE + 2;
    public static final int PTL_FTP_DOWNLOAD_FILE_FINISHED_BY_SECOND = PTL_FTP_DOWNLOAD_FILE + 3;
    public static final int PTL_FTP_UPLOAD_FILE = PTL_FTP_DOWNLOAD_FILE + 4;
    public static final int PTL_FTP_UPLOAD_FILE_RET = PTL_FTP_DOWNLOAD_FILE + 5;
    public static final int PTL_FTP_UPLOAD_FILE_SET_DATA = PTL_FTP_DOWNLOAD_FILE + 6;
    public static final int PTL_FTP_UPLOAD_FILE_SAME_FILE_IN_PROCESSING = PTL_FTP_DOWNLOAD_FILE + 7;
    public static final int PTL_FTP_UPLOAD_FILE_BLOCK = PTL_FTP_DOWNLOAD_FILE + 8;
    public static final int PTL_FTP_UPLOAD_FILE_FINISHED = PTL_FTP_DOWNLOAD_FILE + 9;
    public static final int PTL_FTP_UPLOAD_FILE_FINISHED_BY_SECOND = PTL_FTP_DOWNLOAD_FILE + 10;
    public static final int PTL_FTP_UPLOAD_FILE_FINISHED_RET = PTL_FTP_DOWNLOAD_FILE + 11;

    //传输
    public static final int PTL_FILE_TCP_SWP_FROM_RECVER_CANCEL = 2011;
    public static final int PTL_FILE_TCP_SWP_FROM_SENDER_CANCEL = 2012;
    public static final int PTL_FILE_TCP_SWP_FROM_SENDER_CHANGE_TO_OFFLINE = 2013;

    /**
     * As with the file-server group, the base doubles as a message ID, so PTL_FILE_UDP_SWP is
     * 2000.
     */
    public static final int PTL_FILE_UDP_SWP = DEF_PTL_PROTOCOL_BASE_SWP;
    public static final int PTL_FILE_UDP_TOSVR_FILE_INFO = PTL_FILE_UDP_SWP + 1;
    public static final int PTL_FILE_TCP_USER_UDP_ADDR = PTL_FILE_UDP_SWP + 2;
    public static final int PTL_FILE_UDP_TOCLT_MY_ADDR_FROM_RECVER = PTL_FILE_UDP_SWP + 3;
    public static final int PTL_FILE_UDP_TOSVR_ISREADY_FROM_RECVER = PTL_FILE_UDP_SWP + 4;
    public static final int PTL_FILE_UDP_TOSVR_ISREADY_FROM_RECVER_RET = PTL_FILE_UDP_SWP + 5;
    public static final int PTL_FILE_UDP_TOCLT_MY_ADDR_FROM_SENDER = PTL_FILE_UDP_SWP + 6;
    public static final int PTL_FILE_UDP_TO_RECVER_LETSGO = PTL_FILE_UDP_SWP + 7;
    public static final int PTL_FILE_UDP_TO_RECVER_LETSGO_RET = PTL_FILE_UDP_SWP + 8;
    public static final int PTL_FILE_UDP_SWP_FILE_INFO = PTL_FILE_UDP_SWP + 9;
    public static final int PTL_FILE_UDP_SWP_FILE_DATA = PTL_FILE_UDP_SWP + 10;
    public static final int PTL_FILE_UDP_TOCLT_FILE_BLOCK = PTL_FILE_UDP_SWP + 14;  //文件块


    //俱乐部
    public static final int PTL_CLUB_CREATE = DEF_PTL_PROTOCOL_BASE_CLUB;
    public static final int PTL_CLUB_UPLOAD_USERLIST = PTL_CLUB_CREATE + 1;
    public static final int PTL_CLUB_USER_EXIT = PTL_CLUB_CREATE + 2;
    public static final int PTL_CLUB_UPDATE_INFO = PTL_CLUB_CREATE + 3;
    public static final int PTL_CLUB_SWAP_ROOT = PTL_CLUB_CREATE + 4;
    public static final int PTL_CLUB_MAKE_MANAGER = PTL_CLUB_CREATE + 5;
    public static final int PTL_CLUB_DELETE = PTL_CLUB_CREATE + 6;
    public static final int PTL_CLUB_GET_PUBLIC = PTL_CLUB_CREATE + 7;
    public static final int PTL_CLUB_GET_STRUCT = PTL_CLUB_CREATE + 8;
    public static final int PTL_CLUB_UPDATED_USERLIST = PTL_CLUB_CREATE + 9;
    public static final int PTL_CLUB_JOIN_USER = PTL_CLUB_CREATE + 10;
    public static final int PTL_CLUB_BANTALK = PTL_CLUB_CREATE + 11;
    public static final int PTL_CLUB_BANOTHER = PTL_CLUB_CREATE + 12;

    //远程控制
    public static final int PTL_REMOTE_BASE = DEF_PTL_PROTOCOL_BASE_REMOTE_CONTROL;
    public static final int PTL_REMOTE_REQUET = PTL_REMOTE_BASE + 1;
    public static final int PTL_REMOTE_ASKFOR = PTL_REMOTE_BASE + 2;
    public static final int PTL_REMOTE_ASKFOR_RET = PTL_REMOTE_BASE + 3;
    public static final int PTL_REMOTE_ACCEPT = PTL_REMOTE_BASE + 4;
    public static final int PTL_REMOTE_REFUSE = PTL_REMOTE_BASE + 5;
    public static final int PTL_REMOTE_ABORT = PTL_REMOTE_BASE + 6;
    public static final int PTL_REMOTE_CONNECTED = PTL_REMOTE_BASE + 7;
    public static final int PTL_REMOTE_CONFILICT = PTL_REMOTE_BASE + 8;

    //广告
    public static final int PTL_AD = DEF_PTL_PROTOCOL_BASE_AD;
    public static final int PTL_AD_GET_FOCUS = PTL_AD + 1;
    public static final int PTL_AD_GET_FOCUS_RET = PTL_AD + 2;
    public static final int PTL_AD_SYS_MSG = PTL_AD + 3;
    public static final int PTL_AD_SETTING_CHANGE = PTL_AD + 4;
    public static final int PTL_AD_MSGFORM_SYNC = PTL_AD + 5;


    public static final int PTL_APP_DEVICE_INFO                 = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1000;
    public static final int PTL_APP_PUSH_CLIENT_LOGIN           = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1001;
    public static final int PTL_APP_PUSH_MESSAGE                = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1002;
    public static final int PTL_APP_SYNC_SHOWPREVIEWTEXT        = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1003;
    public static final int PTL_APP_SYNC_BADGETCOUNT            = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1004;
    public static final int PTL_APP_LIGHT_BEING_BACKGROUND      = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1005;
    /**
     * Logout is numbered in the app block at 11006, not with the system IDs 11 to 13.
     */
    public static final int PTL_SYS_LOGOUT                      = DEF_PTL_PROTOCOL_BASE_HEARTBEAT + 1006;

    /**
     * These offsets are sums of 2-, 4- and 8-byte widths: leave state is at 14, XID at 16 and MID
     * at 20. MID is XID + 4 and XID is leave state + 2, so changing one width shifts every offset
     * whose sum includes it.
     */
    public static final int DEF_TT_MESSAGE_XID_POS = (2 + 4 + 8 + 2);
    public static final int DEF_TT_MESSAGE_MID_POS = (2 + 4 + 8 + 2 + 4);
    public static final int DEF_TT_LEAVE_STATE_POS = (2 + 4 + 8);
    public static final int PUR_SUCCESS = 0;        //成功
    public static final int PUR_OLDERROR = 1;        //原密码错误
    public static final int PUR_UPDATEERROR = 2;        //更改密码失败

    //文件传输
    public static final int DEF_MAX_PART_SIZE   = 1338;

    /**
     * This is the literal 0x2710 = 10000, the same number as DEF_PTL_PROTOCOL_BASE_HEARTBEAT. The
     * heartbeat message therefore shares its value with the base of the app IDs.
     */
    public static final int PTL_HEARTBEAT                 = 0x2710;
}
