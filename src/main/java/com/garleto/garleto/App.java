/*
 * Holds the process-wide state of the client as the Android Application object, reachable from
 * anywhere through getInstance once onCreate has run. onCreate sets up push, configuration, the
 * crash handler, the version string and the runtime list managers. The login flow then calls
 * createUserDirectory, which sets m_currentUserUID, builds the per-user folders and opens the four
 * SQLite helpers on one database file; finishTheLoginPrimaryWork reads the department ID, and
 * Loginout clears the cached lists again. Most path helpers build locations under
 * /GarleTo/users/<m_currentUserUID>/ on external storage, so they depend on that UID being set
 * first. The remaining methods format message text for list previews and push notices, and start
 * the network downloads whose progress comes back through Interface_TransferEvent.
 */
package com.garleto.garleto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garleto.garleto.chat.ChatImagesOperation;
import com.garleto.garleto.crash.CrashHandler;
import com.garleto.garleto.db.sqlite_data;
import com.garleto.garleto.db.sqlite_exte;
import com.garleto.garleto.db.sqlite_user;
import com.garleto.garleto.db.sqlite_xid;
import com.garleto.garleto.emoji.EmojiData;
import com.garleto.garleto.enumerate.enum_disk_type;
import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.enumerate.enum_user_purview;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.interf.Interface_NetworkState;
import com.garleto.garleto.interf.Interface_TransferEvent;
import com.garleto.garleto.net.net_clouddisk;
import com.garleto.garleto.net.net_clubinfo;
import com.garleto.garleto.net.net_deptuser;
import com.garleto.garleto.net.net_kernel;
import com.garleto.garleto.net.net_userexte;
import com.garleto.garleto.net.net_userstate;
import com.garleto.garleto.photos.fun_photocache;
import com.garleto.garleto.photos.fun_photodownload;
import com.garleto.garleto.photos.fun_photoupdate;
import com.garleto.garleto.profile.Activity_MyInfo;
import com.garleto.garleto.profile.Activity_Passwd;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_query_info;
import com.garleto.garleto.push.PushService;
import com.garleto.garleto.run.obj_getpool;
import com.garleto.garleto.run.run_base;
import com.garleto.garleto.run.run_channellist;
import com.garleto.garleto.run.run_clublist;
import com.garleto.garleto.run.run_deptlist;
import com.garleto.garleto.run.run_disklist;
import com.garleto.garleto.run.run_permission;
import com.garleto.garleto.run.run_serialid;
import com.garleto.garleto.run.run_userlist;
import com.garleto.garleto.socket.fun_transferfile;
import com.garleto.garleto.speex.Speex;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_object_pure;
import com.garleto.garleto.struct.tag_recent_node;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.DateUtils;
import com.garleto.garleto.utils.FileExtension;
import com.garleto.garleto.utils.FileOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Other classes reach this object through getInstance and its public g_ fields. It also implements
 * Interface_TransferEvent itself, so it can be passed as the event for a download and act when a
 * channel ini file finishes.
 */
public class App extends Application implements Interface_TransferEvent{
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the Application.
     */
    private static App instance;
    /**
     * Width and height stay 0 until clacScreenSize is called with an activity; showToastMessage
     * uses the height for its offset.
     */
    private int m_screenWidth = 0;
    private int m_screenHeight = 0;
    public fun_photocache g_photoCache; //图片缓存函数
    public fun_photoupdate g_photoUpdate; //图片更新
    public fun_photodownload g_photoDownload; //图片下载
    public run_serialid g_runSerialID;//序列号运行机制
    public run_deptlist g_runDeptList; //部门运行机制
    public run_userlist g_runUserList; //用户运行机制
    public run_clublist g_runClubList; //圈子运行机制
    public run_disklist g_runDiskList; //云盘运行机制
    public run_channellist g_runChannelList; //频道运行机制
    public PushService g_pushService = new PushService();//消息推送
    public run_permission g_runPermission = new run_permission();//权限管理运行机制
    public run_base g_runBase = new run_base();//基本信息管理
    public net_kernel g_netKernel = new net_kernel();//内核网络连接
    /**
     * The activity fields are assigned from outside this class; the refresh helpers below check
     * mainActivity and chatActivity for null before touching them.
     */
    public Activity_Main mainActivity; //主界面
    public Activity_Chat chatActivity; //聊天界面
    public Activity_UserInfo userinfoActivity; //用户信息界面
    public Activity_MyInfo myinfoActivity = null; //我的资料界面
    public Activity_Passwd passwdActivity = null; //修改密码界面
    public Activity_Transmit transmitActivity; //转发消息界面
    public Interface_NetworkState networkStateNotifier = null; //网络状态通知
    public obj_getpool g_objGetPool = new obj_getpool(); //数据缓存池
    public ChatImagesOperation chatImages = new ChatImagesOperation(); //资讯图片操作
    public sqlite_data g_sqliteData; //信息数据库
    public sqlite_exte g_sqliteExte; //用户扩展项
    public sqlite_xid g_sqliteXID; //最大XID数据库
    public sqlite_user g_sqliteUser; //用户数据库
    public CppLib CppLayout;//Cpp 指针
    public Speex speexLib;
    public EmojiData g_emojiData; //表情资源
    public FileExtension g_fileExtension;//判断文件后缀关联的图标资源
    public AppTransferNotify g_transferNotify;//上传下载信息通知
    public long g_codePerformTime;//性能监测时间
    /**
     * 0 means no user is set yet. Every per-user path embeds this value, and getUserPhotoFilename
     * fills it from the app ini's lastuser entry when it is still 0.
     */
    public long m_currentUserUID;//当前登录用户UID
    public long m_deptDID;//当前登录用户部门ID
    /**
     * Set by SetLogout and cleared by SetLoginSucceed; IsLogout only reports it.
     */
    private boolean m_logoutCompleted;//是否完全退出
    public boolean m_bIsLongPressEvent;//是否长按事件
    public String g_appVersion;   //app客户端程序版本
    /**
     * Four flags, but onCreate and finishTheLoginPrimaryWork reset only indexes 0 to 2; index 3
     * keeps the Java default of false.
     */
    public boolean[] g_refreshDiskList;//是否need刷新云盘列表信息
    /**
     * Built in onCreate, so any method that reads configuration must not run before that.
     */
    public AppConfig g_Config = null; //Config 对象，放到App中共享使用

    //==============================================================================================
    public App() {
        // These objects are built in the constructor and exist before onCreate. g_appVersion
        // starts empty and gets its real value from ReadAppClientVersion during onCreate.
        this.speexLib = new Speex();
        this.g_fileExtension = new FileExtension();
        this.g_transferNotify = new AppTransferNotify();
        this.g_codePerformTime = 0;
        this.g_appVersion = "";
        this.g_refreshDiskList = new boolean[4];
        this.m_logoutCompleted = false;
        this.m_bIsLongPressEvent = false;
    }
    //==============================================================================================
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the calls that follow in onCreate, and anything they trigger, can
        // already use getInstance.
        instance=this;
        //初始化极光推送信息
        JPushInterface.init(instance.getApplicationContext());
        //
        g_refreshDiskList[0] = false;
        g_refreshDiskList[1] = false;
        g_refreshDiskList[2] = false;
        //读取配置项
        g_Config = new AppConfig();

        // Order matters. The thread policy is set before any other work, the update folder is
        // created for getUpdateApkFilename, the crash handler is installed early, and the version
        // is read before anything formats it.
        SetStrictMode();
        createRootDir("update");
        SetupCrashCaught();
        ReadAppClientVersion();
        CppLayout = new CppLib();
        CppLayout.initCppLayout();
        // No user until createUserDirectory runs after login.
        m_currentUserUID = 0;
        // The list managers and photo helpers are created only after g_Config exists.
        g_runSerialID = new run_serialid();
        g_runDeptList = new run_deptlist();
        g_runUserList = new run_userlist();
        g_runClubList = new run_clublist();
        g_runDiskList = new run_disklist();
        g_runChannelList = new run_channellist();
        g_photoCache = new fun_photocache();
        g_photoUpdate = new fun_photoupdate();
        g_photoDownload = new fun_photodownload();
        g_emojiData = new EmojiData();
    }
    //==============================================================================================
    public void clacScreenSize(Activity act){
        // Takes the metrics from the activity's default display; call it once an activity exists,
        // or getScreenWidth and getScreenHeight keep returning 0.
        WindowManager wm = act.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        m_screenWidth = dm.widthPixels ;
        m_screenHeight = dm.heightPixels ;
    }
    //==============================================================================================
    public int getScreenWidth(){ return m_screenWidth; }
    public int getScreenHeight(){ return m_screenHeight; }
    //==============================================================================================
    public static App getInstance() {
        return instance;
    }
    //==============================================================================================
    //获取当前用户的ID
    public long getCurrentUserUID(){
        return  m_currentUserUID;
    }
    //==============================================================================================
    //是否退出
    public boolean IsLogout(){
        return  m_logoutCompleted;
    }
    /**
     * SetLogout and SetLoginSucceed only flip the flag; they neither clear data nor touch the
     * network.
     */
    public void SetLogout(){
        m_logoutCompleted = true;
    }
    public void SetLoginSucceed(){
        m_logoutCompleted = false;
    }
    //==============================================================================================
    //获取程序的完整版本号
    public String getFullVersionText(){
        // For a versionName of 1.2.3 this yields "GarleTo 1.2.3 ( Android )".
        return "GarleTo "+g_appVersion+" ( Android )";
    }
    //==============================================================================================
    //程序的短版本号
    public String getShortAppVersion(){
        // Cuts at the last dot, so "1.2.3" becomes "1.2".
        int nfindPos = g_appVersion.lastIndexOf(".");
        return  g_appVersion.substring(0, nfindPos);
    }
    //==============================================================================================
    //程序的长版本号
    public String getLongAppVersion(){ return g_appVersion; }
    //==============================================================================================
    //程序的长版本号组成正整数
    public int getAppVersionForLongValue(){
        // Each dot-separated part is zero-padded to two digits and the parts are joined, then
        // parsed: "1.2.3" gives "010203", which becomes 10203. A part above 99 keeps its full
        // width.
        String[] array = g_appVersion.split("\\.");
        String vstring = "";
        for (int i = 0; i < array.length; ++i)
            vstring += String.format("%02d", Integer.valueOf(array[i]));
        return Integer.valueOf(vstring);
    }
    //==============================================================================================
    //性能监测：开始执行的时间
    public void BeginPerformTime(){
        // Starts a timing section; each EndPerformTime call then measures from this point or from
        // the previous EndPerformTime.
        g_codePerformTime = System.currentTimeMillis();
    }
    //性能监测：结束执行的时间
    public void EndPerformTime(String tag){
        // Logs the milliseconds since the last mark with the tag and moves the mark forward. Marks
        // at 1000 and 1250 log "250 - tag", and the next section is timed from 1250.
        long curTime = System.currentTimeMillis();
        Log.v("PerformTime", (curTime-g_codePerformTime)+" - "+tag);
        g_codePerformTime = curTime;
    }
    //==============================================================================================
    //用户退出登录
    public void Loginout() {
        // Clears only the in-memory lists and the transfer notifier. m_currentUserUID, the open
        // databases and m_logoutCompleted stay as they are.
        g_objGetPool.ClearListData();
        g_transferNotify.ClearListData();
        g_runDeptList.ClearListData();
        g_runUserList.ClearListData();
        g_runClubList.ClearListData();
        g_runDiskList.ClearListData();
    }
    //捕获异常信息
    public void SetupCrashCaught(){
        //捕获崩溃日志
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Gives the crash handler the application context so it has a context to use for the whole
        // process.
        crashHandler.init(getApplicationContext());
    }
    //==============================================================================================
    //显示信息窗口
    public void ShowMsgBox(int resourceID, boolean bLong) {
        // Uses the default toast position, unlike showToastMessage, which moves the toast near the
        // top.
        String text = App.getInstance().getString(resourceID);
        Toast.makeText(instance.getApplicationContext(), text, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show(); //消息一闪而过
    }
    //==============================================================================================
    //读取客户端版本号
    public void ReadAppClientVersion(){
        PackageInfo pinfo;
        try {
            Context ctx = getApplicationContext();
            // If the package lookup throws NameNotFoundException, g_appVersion keeps its previous
            // value, which is empty at startup.
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(pinfo!=null)
                g_appVersion = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }
    //==============================================================================================
    //获取文件Crc值
    public String clacFileCrc(String filename) {
        try {
            CRC32 crc32 = new CRC32();
            FileInputStream fileinputstream = new FileInputStream(new File(filename));
            // Reading every byte through CheckedInputStream feeds the whole file into the CRC32.
            // The result is its unsigned 32-bit value in decimal, and an IOException such as a
            // missing file gives an empty string.
            CheckedInputStream checkedinputstream = new CheckedInputStream(fileinputstream, crc32);
            while (checkedinputstream.read() != -1);
            checkedinputstream.close(); // Need to close the stream
            return Long.toString(crc32.getValue());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    //==============================================================================================
    //允许使用Network
    public void SetStrictMode() {
        // Applies only on API level above 9. The permitAll thread policy is installed first and
        // enableDefaults is called after it.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.
                    ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.enableDefaults();
        }
    }
    //==============================================================================================
    //设置一个网络通知回调
    public void SetNetworkStateNotifier(Interface_NetworkState notifier){
        networkStateNotifier = notifier;
    }
    //==============================================================================================
    //应用云盘接口 Inteface_TransferEvent
    @Override
    public void Interface_TransferEvent(tag_transfer_object trans_obj, tag_db_message send_dbmsg, int progress) {
        //下载频道文件
        if(progress==100) {
            // Acts only on finished transfers of the channel ini type. The .tmp file is renamed
            // before InitIniFileChannel loads it, and SplitChannelList runs only after the file
            // has been loaded.
            if (trans_obj.FileType == enum_msg_file_type.MFT_Config_Channel_Ini.ordinal()) {
                //将临时文件更改为频道ini文件
                RenameDownloadedFile(trans_obj);
                //加载频道ini文件
                g_Config.InitIniFileChannel();
                //分析频道内容
                g_Config.SplitChannelList();
            }
        }
    }
    //重命名下载的文件信息
    public tag_transfer_object RenameDownloadedFile(tag_transfer_object trans_obj){
        // needDownloadObject appends ".tmp" to every local name, and this method removes it once
        // the file exists: "/a/ch.ini.tmp" becomes "/a/ch.ini". It expects at least four
        // characters, deletes any file with the final name first so the move can succeed, and
        // changes trans_obj in place before returning it.
        String fileExt = trans_obj.LocalFilename.substring(trans_obj.LocalFilename.length()-4, trans_obj.LocalFilename.length());
        // a second download of the same file may finish after the first has taken the .tmp: it keeps the file
        if(CommonUtils.compareStringLen(fileExt, ".tmp", 4) && new File(trans_obj.LocalFilename).exists()) {
            //重命名临时文件，形成最终文件
            String nowFt = trans_obj.LocalFilename.substring(0, trans_obj.LocalFilename.length()-4);
            FileOperation.DeleteSingleFile(nowFt); //删除同名文件
            FileOperation.moveFile(trans_obj.LocalFilename, nowFt);
            trans_obj.LocalFilename = nowFt;
        }
        return trans_obj;
    }
    //==============================================================================================
    //申请 Android 6.0 以上的权限
    public void getBasicPermission(Activity act) {
        // Runtime permissions apply from API 23. If any one of the four is missing, all four are
        // requested together with request code 101, and the loop stops after that single request.
        if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
            String[] permission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
            for ( String str : permission ) {
                if ( checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED ) {
                    act.requestPermissions( permission, 101);
                    break;
                }
            }
        }
    }
    //==============================================================================================
    //下载对象数据
    public void needDownloadObject(long iSerialID, String local_filename, String id, short file_type, short tag_type, short msg_type, long flag_id, long db_rowid, Interface_TransferEvent event) {
        // Downloads use the cloud server address and port from g_runBase, except the channel ini
        // file, which takes the port from configuration.
        String server_address = g_runBase.GetCloudServerIP();
        int server_port = g_runBase.GetCloudServerPort();
        // 频道配置文件使用配置的服务器端口
        if(file_type==enum_msg_file_type.MFT_Config_Channel_Ini.ordinal()){
            server_port = g_Config.GetServerPort();
        }

        //构造下载对象
        tag_transfer_object obj = new tag_transfer_object();
        //分配序列号
        if(iSerialID>0) {
            // A positive iSerialID is reused as given; otherwise a new serial is got from
            // g_runSerialID by the object's hash.
            obj.globalSerialID = iSerialID;
        }
        else {
            obj.globalSerialID = g_runSerialID.AddHashObject(id);
        }
        obj.dbRowID = db_rowid;
        obj.IsSend = false;
        // The ".tmp" suffix marks an unfinished file; RenameDownloadedFile strips it once the
        // channel ini is complete.
        obj.LocalFilename = local_filename+ ".tmp";
        obj.MsgType = msg_type;
        obj.FileType = file_type;
        obj.ObjDataType = tag_type;
        obj.FlagID = flag_id;
        obj.ObjHash = id;

        //启动下载
        new fun_transferfile(server_address, server_port, obj, null, 0, 0, event);
    }
    //==============================================================================================
    //打开聊天界面
    public void OpenChatView(Context context, long uid, long cid){
        // A positive uid takes precedence over cid. The IDs go into the bundle as strings, and if
        // the user or club is not found the chat still opens with an empty bundle.
        Intent intent = new Intent(context, Activity_Chat.class);
        Bundle bundle = new Bundle();
        if(uid>0) {//立即发送
            //判断是否被禁民发消息
            if(g_runClubList.isBanEachOtherByClub(uid)){
                // A ban between the two users through a club stops here with a toast, and the chat
                // screen never opens.
                showToastMessage(R.string.pur_clubbanother, false);
                return;
            }
            //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
            tag_user_data userinfo = g_runUserList.FindUserNode(uid);
            if(userinfo!=null) {
                bundle.putString("uid", userinfo.uid + "");
                bundle.putString("cid", "0");
            }
        }
        else if(cid>0){//立即群发
            tag_club_data clubdata = g_runClubList.FindClubNode(cid);
            if(clubdata!=null){
                bundle.putString("uid", "0");
                bundle.putString("cid", clubdata.cid+"");
            }
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    //==============================================================================================
    public void ShowUserInformation(long userUID){
        // The explicit target is resolved through chatActivity as context. The NEW_TASK flag is
        // needed because the activity is started from the Application context rather than from an
        // activity.
        Intent intent = new Intent();
        intent.setClass(chatActivity, Activity_UserInfo.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", ""+userUID);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    //==============================================================================================
    public void HideKeyboard(View v) {
        // Hides the keyboard for the window the given view is attached to; the view must still be
        // attached for its token to be valid.
        InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    //==============================================================================================
    //按指定位置保存HTTP服务端口
    public void saveHttpServerPort(int port){
        // Updates the in-memory permission data and persists the port under config/httpserverport,
        // so both agree after the call.
        g_runPermission.webServerPort = port;
        g_Config.saveAppConfig("config", "httpserverport", String.valueOf(port));
    }
    //==============================================================================================
    //用户是否配置了服务器信息
    public boolean setServerAddr(){
        // Only checks whether a serverip entry exists in the app config; it does not set or change
        // anything.
        String serverip = (String)g_Config.loadAppConfig("config", "serverip");
        if(serverip==null)
            return false;
        return true;
    }
    //==============================================================================================
    //显示用户头像
    public void SetUserAvatar(ImageView iv, long userUID, boolean gender, boolean offline){
        // Shows the built-in avatar for gender and online state first; a cached user photo, if one
        // loads, then replaces it.
        iv.setImageDrawable(null);
        if(gender){
            if(offline)
                iv.setImageResource(R.drawable.avatar_male_offline);
            else
                iv.setImageResource(R.drawable.avatar_male);
        }
        else{
            if(offline)
                iv.setImageResource(R.drawable.avatar_female_offline);
            else
                iv.setImageResource(R.drawable.avatar_female);
        }
        loadUserImageToImageView(userUID, offline, iv);
    }
    //==============================================================================================
    public String getMD5(String pwd) {
        // Produces the lowercase hex MD5 of the UTF-8 bytes, 32 characters long. Bytes below 0x10
        // get a leading "0", so 0x0a appears as "0a"; either caught exception leaves the result as
        // an empty string.
        String md5 = "";
        try {
            //获得一个md5加密的对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //将加密的内容添加进去
            md.update(pwd.getBytes("UTF-8"));
            //获得密文
            byte[] strbytes = md.digest();
            //将字节数组转换成字符串
            StringBuffer strText = new StringBuffer();
            for (int i = 0; i < strbytes.length; i++) {
                if (Integer.toHexString(0xFF & strbytes[i]).length() == 1) {
                    strText.append("0").append(Integer.toHexString(0xFF & strbytes[i]));
                } else {
                    strText.append(Integer.toHexString(0xFF & strbytes[i]));
                }
            }
            md5 = strText.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return md5;
    }
    //==============================================================================================
    public void PlayNewMessageVibrate(int millisecond){
        // Vibrates only when both the notify and notifyvibrate user settings are true.
        boolean isEnable = g_Config.LoadUserBool("config", "notify");
        if(isEnable){
            boolean vibrate = g_Config.LoadUserBool("config", "notifyvibrate");
            if(vibrate){
                Vibrator vibrator=(Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(millisecond);
            }
        }
    }
    //收到新消息播放声音提示
    public void PlayNewMessageSound(){
        // Plays the default notification sound only when both notify and notifysound are true; any
        // exception while loading or playing it is printed and ignored.
        boolean isEnable = g_Config.LoadUserBool("config", "notify");
        if(isEnable){
            boolean sound = g_Config.LoadUserBool("config", "notifysound");
            if(sound){
                try {
                    Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone defaultRingtone = RingtoneManager.getRingtone(App.getInstance().getApplicationContext(), defaultUri);
                    defaultRingtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //拨打电话
    public void phoneCall(String telNum){
        // ACTION_CALL places the call directly instead of opening the dialer; NEW_TASK is required
        // when starting from the Application context.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + telNum);
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    //发送邮件
    public void sendEmail(String recver){
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps, with the recipient
        // filled in.
        String uriString = "mailto:" + recver;
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse(uriString));
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(email);
    }
    //==============================================================================================
    public void finishTheLoginPrimaryWork(){
        // Call this after the user list holds the current user. If the user is not found,
        // m_deptDID and the permission department ID keep their previous values.
        g_refreshDiskList[0] = false;
        g_refreshDiskList[1] = false;
        g_refreshDiskList[2] = false;
        //更新部门信息
        tag_user_data userinfo = g_runUserList.FindUserNode(m_currentUserUID);
        if(userinfo!=null) {
            m_deptDID = userinfo.GetDeptID();
            g_runPermission.deptDID = m_deptDID;
        }
    }
    //==============================================================================================
    //加载图片到 ImageView
    private void loadUserImageToImageView(long userUID, boolean offline, ImageView imageView){
        // Changes the view only when the cache returns a drawable, so the default avatar set by
        // SetUserAvatar stays in place otherwise.
        String uid = ""+userUID;
        String img_filename = getUserPhotoFilename(userUID);
        Drawable drawable = g_photoCache.loadDrawable(uid, img_filename, offline);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.invalidate();
        }
    }
    //删除用户的老图像信息
    public void deleteUserOldPhoto(long userUID, boolean freshRecent){
        // Drops both the cache entry and the file, so the next avatar load cannot reuse the old
        // photo. When freshRecent is true, the lists and the chat screen are redrawn.
        String uid = ""+userUID;
        String img_filename = getUserPhotoFilename(userUID);
        g_photoCache.deleteUserPhotoCache(uid);
        File file = new File(img_filename);
        file.delete();
        //刷新界面
        if(freshRecent)
            refreshUserPhotoInList();
    }
    //刷新界面中的用户头像
    public void refreshUserPhotoInList(){
        // Redraws the contact and recent lists of the main screen and the photo in the chat
        // screen, each only when that activity is registered.
        if(mainActivity!=null) {
            mainActivity.contactFragment.RefreshContactListUI();
            mainActivity.recentFragment.RefreshRecentListUI();
        }
        if(chatActivity!=null){
            chatActivity.RefreshUserPhoto();
        }
    }
    //刷新最后一个消息节点数据
    public void refreshLastMessageNode(int mainType, long flagID){
        // Redraws only a recent-list entry that already exists for this message type and flag ID;
        // nothing is added here.
        if(mainActivity!=null && mainActivity.recentFragment!=null){
            //最近联系人节点
            tag_recent_node recent_node = mainActivity.recentFragment.FindRecentUserNode(mainType, flagID);
            if(recent_node!=null){
                mainActivity.recentFragment.refreshLastOneMessage(recent_node);
            }
        }
    }
    //将消息添加到最近联系人信息
    public void addRecentUserToUIList(tag_db_message db_msg){
        if(mainActivity!=null && db_msg!=null && mainActivity.recentFragment!=null){
            mainActivity.recentFragment.AddOneUserToRecentList(db_msg);
        }
    }
    //撤销消息
    public void RevokeRecentNode(tag_db_message db_msg){
        if(mainActivity!=null && mainActivity.recentFragment!=null){
            mainActivity.recentFragment.RevokeRecentNode(db_msg);
        }
    }


    //获取临时文件名
    public String getTempFilename(long userUID, String ext_name){
        // The name is a random uppercase UUID under the current user's temp folder. ext_name is
        // appended as given, so it should carry its own dot, for example ".jpg".
        UUID uuid = UUID.randomUUID();
        String filepath = uuid.toString().toUpperCase();
        return Environment.getExternalStorageDirectory() + "/GarleTo/users/" + m_currentUserUID + "/temp/" + filepath + ext_name;
    }

    //获取用户的图像文件名
    public String getUserPhotoFilename(long userUID){
        // When no user is set yet, the UID is loaded from the app ini's lastuser entry and stored
        // in m_currentUserUID, which later path helpers then use too. With a current user of 1001,
        // user 2002 maps to .../users/1001/photo/2002m.png.
        if(m_currentUserUID == 0) {
            String user_uid = (String) g_Config.m_iniFileApp.get("lastuser", "uid");
            if (!user_uid.isEmpty() && user_uid.length() > 0)
                m_currentUserUID = Long.valueOf(user_uid);
        }
        return Environment.getExternalStorageDirectory() + "/GarleTo/users/" + m_currentUserUID + "/photo/" + userUID + "m.png";
    }

    //创建用户目录和数据库
    public void createUserDirectory(long userUID, int ver) {
        //设置当前用户ID
        m_currentUserUID = userUID;
        // The UID must be set before createSubDir, because every folder path is built from it. The
        // user ini is loaded before createUserDatabase, which reads the stored database version
        // from it, and Speex is initialized last.
        g_runPermission.userUID = m_currentUserUID;
        //存储图片消息
        createSubDir("/temp");
        //用户每个目录设置
        createSubDir("/photo");
        createSubDir("/database");
        createSubDir("/recvfiles");
        createSubDir("/database/object");
        //加载用户配置文件
        g_Config.InitIniFileUser();
        //创建SQLite数据库连接
        createUserDatabase(ver);
        //初始化Speex
        speexLib.init();
    }

    /**
     * When ver is positive and above the stored version, the existing database file is moved aside
     * with a date-time suffix and a fresh one is opened at the usual path. The new version is
     * saved only if that move succeeded or no file existed, so a failed move is tried again on the
     * next login.
     */
    private void createUserDatabase(int ver) {
        //获取数据库保存目录
        String db_old_path = Environment.getExternalStorageDirectory() + "/GarleTo/users/" + m_currentUserUID + "/database/garleto9.db";
        // 比较数据库版本，版本升级时重命名旧数据库
        int used_version = g_Config.LoadUserInt("database", "version");
        // Example: stored version 3 and ver 4 renew the file; ver 0 never does.
        boolean renew = ver > 0 && used_version < ver;
        if (renew) {
            File db_file_old = new File(db_old_path);
            if(db_file_old.exists()){
                //对老数据库进行重命名
                String now_date = DateUtils.GetNormalDateTime();
                String db_new_path = Environment.getExternalStorageDirectory() + "/GarleTo/users/" + m_currentUserUID + "/database/garleto9.db"+"_"+now_date;
                boolean result = FileOperation.moveFile(db_old_path, db_new_path);
                if(result) {
                    g_Config.saveUserConfig("database", "version", "" + ver);
                }
            }
            else {
                g_Config.saveUserConfig("database", "version", "" + ver);
            }
        }

        // All four SQLite helpers open the same database file.
        g_sqliteData = new sqlite_data(getApplicationContext());//数据库
        g_sqliteData.open(db_old_path);
        g_sqliteXID = new sqlite_xid(getApplicationContext());//数据库
        g_sqliteXID.open(db_old_path);
        g_sqliteUser = new sqlite_user(getApplicationContext());//数据库信息
        g_sqliteUser.open(db_old_path);
        g_sqliteExte = new sqlite_exte(getApplicationContext());//扩展数据库信息
        g_sqliteExte.open(db_old_path);
    }
    /**
     * Creates the folder under /GarleTo/users/ without a UID; mkdirs also creates any missing
     * parent folders.
     */
    private void createRootDir(String path) {
        String iFilePath = Environment.getExternalStorageDirectory()+"/GarleTo/users/"+path;
        File dirFile = new File(iFilePath);
        if(!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }
    /**
     * path must begin with "/" because it is appended directly after the UID.
     */
    private void createSubDir(String path) {
        String iFilePath = Environment.getExternalStorageDirectory()+"/GarleTo/users/"+m_currentUserUID+path;
        File dirFile = new File(iFilePath);
        if(!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    //获取用户的目录序列
    public String getUserDirectory(){
        // Ends with a slash, so callers can append a file name directly.
        return Environment.getExternalStorageDirectory()+"/GarleTo/users/"+m_currentUserUID+"/";
    }

    //获取云盘文件名
    public String getCloudsDiskFilename(String filename, int cflag) {
        // cflag chooses the subfolder: the dept and share disk types get their own folder, and any
        // other value falls back to user.
        String type = "user";
        if(cflag==enum_disk_type.CFT_Dept.ordinal())
            type = "dept";
        else if(cflag==enum_disk_type.CFT_Share.ordinal())
            type = "share";
        String root_path = Environment.getExternalStorageDirectory() + "/GarleTo/users/" + m_currentUserUID + "/clouds/"+type+"/";
        String path = root_path + filename;
        File file = new File(path);
        // A name that resolves outside the chosen root, such as "../../x.txt", is cut down to its
        // last part, giving root + "x.txt". The parent folder is created if needed before the path
        // is returned.
        if(!isInsideDirectory(new File(root_path), file)) {
            //文件名超出云盘目录时，只保留文件名部分
            path = root_path + file.getName();
            file = new File(path);
        }
        String root = file.getParent();
        File sub = new File(root);//目录不存在，创建目录
        if(!sub.exists()) {
            sub.mkdirs();
        }
        return path;
    }

    //判断文件是否位于指定目录之内
    private static boolean isInsideDirectory(File base, File file) {
        try {
            // The trailing separator stops a sibling such as .../clouds/user2 from matching the
            // root .../clouds/user. Canonical paths resolve "..", and an IOException counts as
            // outside, which triggers the fallback.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    //自定义的对象数据存储到数据库目录中
    public void copyCustomObjectToDbDir(String old_filename, String hash){
        // The copy goes to database/object/<hash>, because the EOT_TT type is not the recvfiles
        // type.
        FileOperation.getExtensionName(old_filename, true);
        //创建图像目录信息
        String new_filename = App.getInstance().getObjectFilename(hash, enum_object_data_type.EOT_TT.ordinal());
        FileOperation.nioTransferCopy(new File(old_filename), new File(new_filename));
    }

    public String getObjectFilename(String msg_id, int obj_data_type) {
        // Only EOT_FF objects go to recvfiles; every other type goes to database/object, named by
        // msg_id.
        if(obj_data_type==enum_object_data_type.EOT_FF.ordinal()){
            return Environment.getExternalStorageDirectory()+"/GarleTo/users/"+m_currentUserUID+"/recvfiles/"+msg_id;
        }
        else{
            return Environment.getExternalStorageDirectory()+"/GarleTo/users/"+m_currentUserUID+"/database/object/"+msg_id;
        }
    }

    //获取UpdateApk文件名
    public String getUpdateApkFilename() {
        // The update folder is created by createRootDir("update") in onCreate.
        return Environment.getExternalStorageDirectory()+"/GarleTo/users/update/GarleTo_Android.apk";
    }

    //检查用户权限，无权限时显示提示
    public boolean checkPermissionAndShowTheWarning(int purview){
        // purview must be a valid ordinal of enum_user_purview, because values()[purview] throws
        // otherwise. Types without their own message show the generic pur_notitle text, and the
        // result of the permission check is returned unchanged.
        boolean isok = g_runPermission.GetUserPermission(purview);
        if(!isok){
            int msg_ID = R.string.pur_notitle;
            enum_user_purview en_purview = enum_user_purview.values()[purview];
            switch (en_purview){
                case EM_USER_PERMISSION_EDIT_NAME:
                    msg_ID = R.string.pur_noeditname;
                    break;
                case EM_USER_PERMISSION_EDIT_SHOW:
                    msg_ID = R.string.pur_noeditshow;
                    break;
                case EM_USER_PERMISSION_SEND_MESSAGE:
                    msg_ID = R.string.pur_nosendmsg;
                    break;
                case EM_USER_PERMISSION_SEND_IMAGE:
                    msg_ID = R.string.pur_nosendimage;
                    break;
                case EM_USER_PERMISSION_SEND_FILE:
                    msg_ID = R.string.pur_nosendfile;
                    break;
                case EM_USER_PERMISSION_SEND_CLUB_MESSAGE:
                    msg_ID = R.string.pur_nosendclubmsg;
                    break;
            }
            showToastMessage(msg_ID, false);
        }
        return isok;
    }
    //设置图像为灰度图像
    public static Bitmap grayScaleImage(Bitmap bmSrc) {
        // Builds a new bitmap of the same size and config; i runs over x up to the width and j
        // over y up to the height, whatever the variable names say.
        Bitmap bitmap = Bitmap.createBitmap(bmSrc.getWidth(),bmSrc.getHeight(),bmSrc.getConfig());
        int row = bmSrc.getWidth();// 图片宽度
        int col = bmSrc.getHeight();// 图片高度
        int pix = 0; // 定义主句目标像素值
        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int grey = 0; // 灰度值定
        for (int i = 0; i < row; ++i) {
            for (int j = 0; j < col; ++j) {
                pix = bmSrc.getPixel(i, j); // 获得图片 i 行 j 列的 像素颜色
                alpha = Color.alpha(pix);
                red = Color.red(pix);
                green = Color.green(pix);
                blue = Color.blue(pix);
                // 根据公式计算灰度值
                grey = (int) ((float) red * 0.299 + (float) green * 0.587 + (float) blue * 0.114);
                pix = Color.argb(alpha, grey, grey, grey);
                bitmap.setPixel(i, j, pix);
            }
        }
        return bitmap;
    }
    //在屏幕上方显示提示信息
    public void showToastMessage(int strID, boolean is_long){
        //在Toast上方显示
        Toast toast = Toast.makeText(this, App.this.getString(strID), is_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Shows the toast a quarter of the screen height below the top; the offset is 0 if
        // clacScreenSize has never been called.
        toast.setGravity(Gravity.TOP, 0, App.this.getScreenHeight()/4);
        toast.show();
    }
    //创建一个推送信息
    public String createPushMessage(String content){
        // The text is cut to 64 characters. If the full content has at least 8 characters and
        // contains "/tt:2", "/au:2" or "/ff:2", it is replaced by the photo, record or file
        // resource text. Otherwise every "#" becomes a space, and the current user's name is
        // prefixed when known: "hi #1" becomes "name : hi  1".
        int num = 64;
        String text = "";
        boolean appendstr = true;
        if(content.length()>num) {
            //取出指定长度的字符
            text = content.substring(0, num);
        }
        else {
            text = content;
        }
        if(content.length()>=8){
            if(content.contains("/tt:2"))
                text = getString(R.string.chat_photo);
            else if(content.contains("/au:2"))
                text = getString(R.string.chat_record);
            else if(content.contains("/ff:2"))
                text = getString(R.string.chat_file);
            else
                appendstr = false;
        }
        else {
            appendstr = false;
        }

        //把非表情的"#"字符过滤掉
        if(!appendstr){
            text = text.replace("#", " ");
        }

        tag_user_data userinfo = g_runUserList.FindUserNode(m_currentUserUID);
        if(userinfo!=null){
            text = userinfo.name+" : "+text;
        }

        return text;
    }
    //==============================================================================================
    // 功能:  对象本解析
    public void splitMessageObject(String object_text, List<tag_object_pure> listObject) {
        // Entries are separated by ";" and fields by ":" in the form index:hash or
        // index:hash:width:height. For example "0:abc:640:480;1:def" gives two objects, the second
        // without a size. Entries with fewer than two fields are skipped, a non-numeric index or
        // size throws NumberFormatException, and every object is tagged EOT_TT.
        String content = object_text.trim();
        if(content.length()==0)
            return;
        String[] obj_list = object_text.split(";");
        for (int i = 0; i < obj_list.length; ++i) {
            String _sub = obj_list[i];
            String[] obj_array = _sub.split(":");
            if (obj_array.length<2) //出错了，跳过
                continue;
            //分发数据
            tag_object_pure obj_pure = new tag_object_pure();
            obj_pure.ObjIndex = Integer.valueOf(obj_array[0]);
            obj_pure.ObjHash = obj_array[1];
            if(obj_array.length>=4){
                obj_pure.ObjWidth = Integer.valueOf(obj_array[2]);
                obj_pure.ObjHeight = Integer.valueOf(obj_array[3]);
            }
            obj_pure.ObjDataType = (short)enum_object_data_type.EOT_TT.ordinal();
            //更新对象
            listObject.add(obj_pure);
        }
    }
    //启动网站
    public void OpenWebSiteURL(String url){
        // NEW_TASK is required because the browser is started from the Application context.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    //构造全路径的URL
    public String createFullURLForChannel(String fullurl){
        // Each "@%1" and "@%2" becomes "=%s", and String.format then fills the placeholders in
        // order with the stored username and password. For example "a?u@%1&p@%2" becomes
        // "a?u=name&p=pw".
        String username = (String)g_Config.loadAppConfig("config", "username");
        String password = (String)g_Config.loadAppConfig("config", "password");
        String spec = "%s";
        fullurl = fullurl.replaceAll("@%1", "="+spec);
        fullurl = fullurl.replaceAll("@%2", "="+spec);
        fullurl = String.format(fullurl, username, password);
        return fullurl;
    }

    //将消息转换为简短文本
    public String convertMessageToShort(String strContents, boolean is_sys){
        // For system messages, the text before the first "^" is split on ":", and only an exactly
        // five-field header yields its last field: "a:b:c:d:e^body" gives "e". A missing "^", a
        // "^" at index 0, or another field count gives an empty string.
        if(is_sys) //系统消息
        {
            String substr = strContents.trim();
            String short_content = "";
            int n_findpos = substr.indexOf("^");
            if(n_findpos>0)
            {
                String sub_str = substr.substring(0, n_findpos);
                if(!sub_str.isEmpty()) {
                    String[] array = sub_str.split(":");
                    if(array.length==5){
                        short_content = array[array.length-1];
                    }

                }
            }
            return short_content;
        }
        else{
            // Photo and record markers anywhere in the text win over a file marker. Plain text
            // longer than 25 characters is cut to 25 and "..." is added.
            String realstr = strContents.trim();
            //图像和对象特殊处理
            if(realstr.indexOf("/tt:")>=0)
                return getString(R.string.chat_photo);
            else if(realstr.indexOf("/au:")>=0)
                return getString(R.string.chat_record);
            if(realstr.indexOf("/ff:")<0) {
                //普通数据
                if (realstr.length() > 25)
                    realstr = realstr.substring(0, 25) + "...";
                return realstr;
            }
            //提取文件修饰字符串信息
            //提取简单信息
            realstr = realstr.substring(4, realstr.length());
            // The file branch expects the text to start with "/ff:": the first four characters are
            // dropped, then everything up to the first ":", and the rest, for example
            // "/dir/name.txt", goes to getPureFileName.
            int posLeft = realstr.indexOf(":");
            realstr = realstr.substring(posLeft+1, realstr.length());
            String pureFileName = FileOperation.getPureFileName(realstr);
            return getString(R.string.chat_file)+" "+pureFileName;
        }
    }
    //获取最近消息的显示文本
    public String convertMessageToLastMessage(tag_db_message DbMessage){
        // A revoked message shows the own-revoke text when the current user sent it, the sender's
        // name plus the revoke text when the sender is known, and an empty string otherwise. Other
        // messages are treated as system messages when sent to DEF_SYSTEM_CLUBID.
        String lastMessage = "";
        if (DbMessage.MsgState == enum_msg_data_state.MDS_Revoked.ordinal()) { //撤销
            if (DbMessage.SendID == m_currentUserUID)
                lastMessage = getString(R.string.msg_revoketips1);//你撤销了一条消息
            else {
                tag_user_data node = g_runUserList.FindUserNode(DbMessage.SendID);
                if(node!=null)
                    lastMessage = node.name+" "+getString(R.string.msg_revoketips2);//撤销了一条消息
            }
        } else{
            boolean is_system = DbMessage.RecvID==AppDefine.DEF_SYSTEM_CLUBID;
            lastMessage = convertMessageToShort(DbMessage.MsgBuffer, is_system);
        }
        return lastMessage;
    }
    //系统消息
    public String convertSystemMessage(String content){
        //系统消息
        String substr = content.trim();
        // Uses the same five-field header as convertMessageToShort and returns "time\r\nbody". If
        // there is no "^" or it sits at index 0, the trimmed text comes back unchanged; a header
        // with another field count yields "\r\n" followed by the body.
        int n_findpos = substr.indexOf("^");
        if(n_findpos>0)
        {
            //取出时间，与正文之间用 \r\n 换行
            String msg_time = "";
            String sub_str = substr.substring(0, n_findpos);
            if(!sub_str.isEmpty()) {
                String[] array = sub_str.split(":");
                if (array.length == 5) {
                    msg_time = array[array.length - 1];
                }
            }
            String right_str = substr.substring(n_findpos+1, substr.length());
            substr = msg_time+"\r\n"+right_str;
        }
        return substr;
    }
    //==============================================================================================
    //Map ID 转换为 uid 和 cid
    public long getMessageFlagID(tag_db_message msg){
        // In a normal chat the flag ID is the other party, RecvID when the current user sent the
        // message and SendID otherwise. Club messages use RecvID, and any other main type gives 0.
        long flag_id = 0;
        if(msg.MainType== enum_msg_type.MDT_Main_Normal.ordinal())
        {
            if(msg.SendID==m_currentUserUID) //自动设置 flag_id
                flag_id = msg.RecvID;
            else
                flag_id = msg.SendID;
        }
        else if(msg.MainType== enum_msg_type.MDT_Main_Club.ordinal()){
            flag_id = msg.RecvID;
        }
        return flag_id;
    }

    //==============================================================================================
    //查询用户扩展信息
    public void get_user_exte_info(long iRequestUID) {
        // The request carries the locally stored extension version of the user, or 0 when the
        // extension database is not open yet. pack must run before GetBuffer and GetPosition,
        // which give the bytes and their length to send.
        ptl_imp_query_info query = new ptl_imp_query_info(def_protocol.PTL_CS_REQUEST_INFO, 512);
        query.iUserUID = m_currentUserUID;
        query.iRequestUID = iRequestUID;
        query.iRequestVersion = 0;
        if(g_sqliteExte!=null) {
            query.iRequestVersion = g_sqliteExte.get_user_extver(iRequestUID);
        }
        query.pack();
        g_netKernel.Send(query.GetBuffer(), query.GetPosition());
    }

    //下载登录所需的数据
    public void StartDownloadLoginData(int file_type, Interface_MemoryDownloadEvent event) {
        // Every request goes to the configured server IP. The user-state download uses the kernel
        // server port instead of the configured one, and a file_type not listed here starts
        // nothing.
        long userUID = m_currentUserUID;
        String server_address = (String)g_Config.loadAppConfig("config", "serverip");
        int server_port = g_Config.GetServerPort();
        if(file_type==enum_msg_file_type.MFT_Memory_DeptUser.ordinal()) {
            new net_deptuser(server_address, server_port, userUID, event);
        }
        else if(file_type==enum_msg_file_type.MFT_Memory_UserExte.ordinal()) {
            new net_userexte(server_address, server_port, userUID, event);
        }
        else if(file_type==enum_msg_file_type.MFT_Memory_UserState.ordinal()) {
            //用户状态使用内核服务端口
            short kernel_port = g_runBase.GetKernelServerPort();
            new net_userstate(server_address, kernel_port, userUID, event);
        }
        else if(file_type==enum_msg_file_type.MFT_Memory_Clubs.ordinal()) {
            new net_clubinfo(server_address, server_port, userUID, event);
        }
    }

    //下载云盘数据
    public void StartDownloadCloudData(int disk_type, int param, long flag_id, Interface_MemoryDownloadEvent event) {
        // Resets the cached list for this disk type before the fetch starts, then hands disk_type,
        // param and flag_id to net_clouddisk with the configured server address and port.
        g_runDiskList.resetDataList(disk_type);
        String server_address = (String)g_Config.loadAppConfig("config", "serverip");
        int server_port = g_Config.GetServerPort();
        new net_clouddisk(server_address, server_port, disk_type, param, flag_id, event);
    }
}
