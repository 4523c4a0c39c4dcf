/*
 * Holds shared constants: table names and groups of numeric codes. It has no behavior of its own,
 * so changing a value changes every place that reads it.
 */
package com.garleto.garleto.define;

public class def_common {
    //tb tips
    public static final String TB_EXTE = "imexte";
    /**
     * Must equal the table name in sqlite_xid's CREATE_TABLE literal ("imxid"), because that class
     * creates the table from the literal but inserts and queries through this constant.
     */
    public static final String TB_XID = "imxid";
    public static final String TB_TIPS = "imtips";
    public static final String TB_DATA = "imsgex";
    public static final String TB_USER = "imuser";
    public static final String TIPS_FONT_SPLIT = "|||";

    public static final int def_protocol_version = 0;

    //接收致命错误的引擎内核的编码方案
    public static final short EM_ASCII = 0;
    public static final short EM_UTF8 = 1;

    //检测存在文件的方式
    public static final short EM_IS_TT = 0;
    public static final short EM_IS_HAVE = 1;
    public static final short EM_IS_NO = 2;

    //最大出错时重传次数
    public static final short DEF_RETRANSFILE_MAX_COUNT = 5;

    //登陆运行程序层错误返回错误
    public static final short WM_LOGIN_ERROR = 2;

    //编译器自定的MESSAGE消息
    public static final int WM_SOCKET_MSG_BASE = 1000;
    /**
     * Each socket message code is an offset from WM_SOCKET_MSG_BASE, so moving the base shifts the
     * whole range together; WM_CONNECT_SUCCESS is 1000 and WM_SOCKETS_WRITABLE is 1014.
     */
    public static final int WM_CONNECT_SUCCESS = WM_SOCKET_MSG_BASE;
    public static final int WM_CONNECT_FAILD = WM_SOCKET_MSG_BASE + 1;
    public static final int WM_CONNECT_CLOSE = WM_SOCKET_MSG_BASE + 2;
    public static final int WM_SOCKETS_MSGBUF = WM_SOCKET_MSG_BASE + 3;
    public static final int WM_TCP_PROXY_OK = WM_SOCKET_MSG_BASE + 4;
    public static final int WM_TCP_PROXY_FF = WM_SOCKET_MSG_BASE + 5;
    public static final int WM_TCP_PROXY_FAILD = WM_SOCKET_MSG_BASE + 6;
    public static final int WM_TCP_PROXY_CLOSE = WM_SOCKET_MSG_BASE + 7;
    public static final int WM_TCP_PROXY_CONNECT_REMOTE_ERROR = WM_SOCKET_MSG_BASE + 8;
    public static final int WM_TCPSOCK_CLIENT_CONNECTOK = WM_SOCKET_MSG_BASE + 9;
    public static final int WM_TCPSOCK_CLIENT_DISCONNECT = WM_SOCKET_MSG_BASE + 10;
    public static final int WM_CONNECT_DOMAIN_IS_FAILD = WM_SOCKET_MSG_BASE + 11;
    public static final int WM_CONNECT_DOMAIN_IP = WM_SOCKET_MSG_BASE + 12;
    public static final int WM_TCP_TRY_TO_CONNECT = WM_SOCKET_MSG_BASE + 13;
    public static final int WM_SOCKETS_WRITABLE = WM_SOCKET_MSG_BASE + 14;


    //启用的头像状态
    public static final short PHOTO_HAVE_NEW = 1;
    public static final short PHOTO_NO_HAVE_NEW = 2;
    public static final short PHOTO_IS_DEFAULT = 3;

    /**
     * WM_LOGIN_ERROR (2) and the WM_LOGIN_SUCESS_* values 1, 3 and 4 are all distinct, so a new
     * login state must avoid 1 to 4.
     */
    public static final short WM_LOGIN_SUCESS_LOGIN = 1;

    //登陆内核成功，但未登录至Login
    public static final short WM_LOGIN_SUCESS_KERNEL = 3;

    public static final short WM_LOGIN_SUCESS_FOR_CPP_LAYOUT_TOTALLY = 4;

    /**
     * Login result codes run from 0 to 13 with no gaps or repeats, and LEC_LOGIN_SUCESS is 0.
     */
    public static final short LEC_LOGIN_SUCESS = 0;// "登陆成功";
    public static final short LEC_SAMEUSER = 1;//"同一帐号已经在其他客户端登陆，您与他不能共存";
    public static final short LEC_ARRAY_TOO_SMALL = 2;//"传递进来的空间过小";
    public static final short LEC_ACCOUNT_PASSWORD_ERROR = 3;//"帐号与密码无法匹配";
    public static final short LEC_SERIALCODE_ERROR = 4;//"序列号无法验证";
    public static final short LEC_DB_ISFAILD = 5;// "数据库打开失败";
    public static final short LEC_IS_BLOCK = 6;// "帐号已经被管理员封停";
    public static final short LEC_NO_LOGIN_PERMISSION = 7;// "您无权使用客户端登陆企业";
    public static final short LEC_NO_HIDE_PURVIEW = 8;// "无权限隐身登陆";
    public static final short LEC_IS_MAXUSERS = 9;// "已经超出最大使用用户数,最多允许";
    public static final short LEC_CLIENT_VERSION_IS_NEW = 10;// "客户端版本过新,而服务器版本没有升级";
    public static final short LEC_ACCOUNT_DATEEXPIRE = 11;// "已经超出有效使用期限";
    public static final short LEC_CLIENT_VERSION_IS_OLD = 12;//"请检测客户端是否有新版本";
    public static final short LEC_LOGIN_FROMNAT = 13;// "企业客户内网访问";

}
