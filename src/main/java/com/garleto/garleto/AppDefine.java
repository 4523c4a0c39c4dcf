/*
 * Shared constants for the app. They cover notification click broadcast actions, chat message
 * view-type codes read by the chat rows and AppTransferNotify, club type codes, activity request
 * codes, registration result codes, the default server port and long-press menu item codes.
 */
package com.garleto.garleto;

public class AppDefine {
	//Notify
	public final static String BD_NOTIFY_CLICK_ITEM_ACTION = "android.NotificationItemClick.BROADCAST";
	public final static String BD_NOTIFY_CLICK_LIVE_ACTION = "android.NotificationLiveClick.BROADCAST";
	public final static String BD_NOTIFY_CLICK_ROOT_ACTION = "android.NotificationRootClick.BROADCAST";
	
    public final static int DEF_SYSTEM_CLUBID 		= 99999;		//系统广播
	public final static int DEF_MINIMUM_Show_Count	= 15;


    //******************************************
  	//消息UI元素定义
  	//******************************************
    public final static int MESSAGE_TYPE_RECV_TXT  		= 1;
    public final static int MESSAGE_TYPE_SENT_TXT  		= 2;
    public final static int MESSAGE_TYPE_SENT_IMAGE 	= 3;
    public final static int MESSAGE_TYPE_RECV_IMAGE 	= 4;
    public final static int MESSAGE_TYPE_SENT_VOICE 	= 5;
    public final static int MESSAGE_TYPE_RECV_VOICE 	= 6;
    /**
     * Receive comes before send here (7, 8), the reverse of the other pairs.
     */
    public final static int MESSAGE_TYPE_RECV_FILE  	= 7;
    public final static int MESSAGE_TYPE_SENT_FILE  	= 8;
    
    public final static int MESSAGE_TYPE_REVOKED    	= 9;
    
     //Warning 规范化规定的叹号消息格式/系统 消息
    public final static int MESSAGE_TYPE_TIPS_TEXT		= 10;
    //Warning 规范化规定的链接消息格式/系统 消息
    public final static int MESSAGE_TYPE_TIPS_URL		= 11;
    /**
     * These tip codes (1, 2) are numbered separately from the tip view types 10 and 11.
     */
    public final static int ETMT_Tips_Text			    = 1;
    public final static int ETMT_Tips_URL				= 2;
   
	 //cmdType Type
     public final static int DEF_CMD_REVOKE_MESSAGE_CMD   = 91919;
    
    
    /**
     * The int and string forms must match. GetServerPort uses the string as the INI default and
     * the int for a missing or out-of-range value.
     */
    public final static int DEF_SERVER_PORT = 6800;
    public final static String DEF_SERVER_PORT_STR = "6800";
    
    
    /**
     * Club type codes are 0 for a normal club and 100 to 102 for the special kinds, while 1 marks
     * a manager.
     */
    public final static int ECLT_CLUB          	= 0; 	//普通俱乐部
    public final static int ECUT_MANAGER		= 1;	//俱乐部管理员
    public final static int ECLT_DISCUSS_GROUP 	= 100;	//讨论组
    public final static int ECLT_BROADCAST     	= 101;	//公众号
    public final static int ECLT_SYSTEM_TIPS   	= 102;	//系统广播

  
    public final static String TEMP_PHOTO_FILE_NAME= "/GarleTo/garleto_temp_photo.png";
  
    public static final int REQUEST_CODE_SELECT_PHOTO	 = 19;	//选择图片
    public static final int REQUEST_CODE_SELECT_PHOTO_KITKAT = 222;	//选择图片
    public static final int REQUEST_CODE_SELECT_FILE  	 = 24;	//选择文件
    
    
    public static final int REQUEST_CODE_CAMERA = 18;
    
    public static final int DEF_MAX_PHOTO_SELECT = 9;
    
    public final static int ID_REG_TYPE_CUSTOM	= 0;	//自定义
    public final static int ID_REG_TYPE_PREFIX  = 1;	//局域网
    public final static int ID_REG_TYPE_INBOUND = 2;	//呼入测试
    
    /**
     * Registration result codes run from 1 to 5.
     */
    public final static int ID_REG_ER 			= 1;
    public final static int ID_REG_EXIST 		= 2;
    public final static int ID_REG_POOL_FULL 	= 3;
    public final static int ID_REG_CLOSED 	    = 4;
    public final static int ID_REG_NO_DEPT 	    = 5;
 
    
    //最大切片
    public final static short MAX_PART_SIZE = 1338;
    
    //菜单定义
    public final static int DEF_MENU_COPY   	     = 0;
    /**
     * Menu item codes run from 0 to 8 with no gaps.
     */
    public final static int DEF_MENU_SAVEPHOTO 		 = 1;
    public final static int DEF_MENU_CLICKOPEN 		 = 2;
    public final static int DEF_MENU_CLICKDOWNLOAD 	 = 3;  
    public final static int DEF_MENU_PLAYVOICE_L     = 4;	//扬声器
    public final static int DEF_MENU_PLAYVOICE_S	 = 5;	//房间模式
    public final static int DEF_MENU_FORWARD		 = 6;
    public final static int DEF_MENU_REVOKE			 = 7;
    public final static int DEF_MENU_DELETE			 = 8;
}
