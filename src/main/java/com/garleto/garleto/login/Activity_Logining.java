/*
 * Runs the login handshake and the chain of startup downloads, showing progress and errors in one
 * text box. A background thread sends the saved server IP, username and password hash, and results
 * come back through Interface_LoginResult. On the first success the login socket closes and the
 * in-memory downloads are chained: department users, then clubs, which starts the kernel server
 * login. Its success calls LoginSucceed and begins user states, which lead to user extension data.
 * When the server reports an old client, an update APK is downloaded over TCP, its progress bar is
 * driven by transfer events, and the installer is launched when it finishes.
 */
package com.garleto.garleto.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.define.def_common;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.http.http_downloader_file;
import com.garleto.garleto.interf.Interface_DownloaderFile;
import com.garleto.garleto.interf.Interface_Import;
import com.garleto.garleto.interf.Interface_Login;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.interf.Interface_TransferEvent;
import com.garleto.garleto.net.net_import;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_transfer_object;

import java.io.File;

public class Activity_Logining extends Activity implements Interface_Login, Interface_MemoryDownloadEvent, Interface_Import,
Interface_DownloaderFile, Interface_TransferEvent {

	private ProgressBar m_loginingBar;
	private EditText m_edt_loginresult;
	private Button m_backButton;
	
	private ProgressBar m_updatingBar;

	/**
	 * Set only by FinishApkDownload. Once true, the back button installs the APK instead of
	 * closing the screen.
	 */
	private boolean m_bHaveNewVersion = false;
	
	private net_import m_net_socket_port = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_logining);
		
		m_bHaveNewVersion = false;
		
		m_backButton = (Button)findViewById(R.id.btn_back);
		m_edt_loginresult = (EditText)findViewById(R.id.edt_loginresult);
		m_loginingBar = (ProgressBar)findViewById(R.id.logining_pd);
		m_updatingBar = (ProgressBar)findViewById(R.id.updating_pd);
		
		LoadAppVersionCaption();
		
		TextView productnametext = (TextView) findViewById(R.id.tv_productname);
		productnametext.getPaint().setFakeBoldText(true);

		App.getInstance().BeginPerformTime();

		//使用上次保存的端口登录服务器
		PrepareLoginServer();

	}
	
	public void LoadAppVersionCaption() {
		TextView logintext = (TextView)findViewById(R.id.tv_full_version);
		logintext.setText(App.getInstance().getFullVersionText());
	}
	
	@Override
	public void Interface_Import_Return(final int iNewPort, boolean reachedPort) {
		// Starts a new login attempt on the port handed back by the import callback; reachedPort
		// is not consulted.
		LoginServer(iNewPort);
	}
	
	public void PrepareLoginServer() {
		// First attempt uses the port last saved in config.
		int lastport = App.getInstance().g_Config.GetServerPort();
		
		LoginServer(lastport);
	}
	
	public void LoginServer(final int iNewPort) {
		// Registers this activity as the login listener before the thread starts, so the result of
		// this attempt is delivered here.
		App.getInstance().g_netKernel.setLoginInterface(this);

		setLoginInfo(R.string.logining_login, false);

		m_loginingBar.setVisibility(View.VISIBLE);

		// Network calls run off the UI thread. The password sent is whatever the login screen
		// stored in config, which is the MD5 hash.
		new Thread() {

			public void run() {

				String serverip = (String) App.getInstance().g_Config.loadAppConfig("config", "serverip");

				App.getInstance().g_netKernel.SetLoginServer(serverip, iNewPort);

				String username = (String) App.getInstance().g_Config.loadAppConfig("config", "username");
				String password = (String) App.getInstance().g_Config.loadAppConfig("config", "password");

				App.getInstance().g_netKernel.LoginServer(username, password);

			}
		}.start();
	}
	
	/**
	 * A strId of 0 or less changes only the progress bar and leaves the text as is; the
	 * newer-client case relies on this to write its own text.
	 */
	private void setLoginInfo(int strId, boolean bStopAnimation) {
		if (bStopAnimation)
			m_loginingBar.setVisibility(android.view.View.GONE);
		else
			m_loginingBar.setVisibility(android.view.View.VISIBLE);

		if(strId > 0)
			m_edt_loginresult.setText(getString(strId));
	}

	/**
	 * Dispatches on netCmd. Connect failures and login errors stop the spinner and show a message.
	 * WM_LOGIN_SUCESS_LOGIN starts data sync. WM_LOGIN_SUCESS_KERNEL, which arrives after the
	 * kernel server login begun once the clubs download ends, calls LoginSucceed and starts the
	 * user state download.
	 */
	public void Interface_LoginResult(int netCmd, int errorId, String errorMsg, String strExtra) {
	    if (netCmd == def_common.WM_CONNECT_FAILD) {
	    	setLoginInfo(R.string.logining_netfaild, true);
	    } else if (netCmd == def_common.WM_CONNECT_CLOSE) {
	    	setLoginInfo(R.string.logining_netclosed, true);
	    }
	    ///密码错误／同名用户登录／没有登录权限／版本不符／超过最大用户数
	    else if (netCmd == def_common.WM_LOGIN_ERROR) {
	    	if(errorId == def_common.LEC_SAMEUSER) {
	    		// Another session already uses this account, so the local main activity, if any,
	    		// is logged out completely before the toast is shown.
	    		if (App.getInstance().mainActivity != null)
	    			App.getInstance().mainActivity.LogoutCompletely();
	    		App.getInstance().showToastMessage(R.string.logining_sameuser, true);
	    	}
	    	if(errorId == def_common.LEC_ACCOUNT_PASSWORD_ERROR) {
	    		setLoginInfo(R.string.logining_pswderr, true);
	    	}
	    	if(errorId == def_common.LEC_LOGIN_FROMNAT) {
	    		setLoginInfo(R.string.logining_fromnat, true);
	    	}
	    	if(errorId == def_common.LEC_NO_LOGIN_PERMISSION) {
		    	setLoginInfo(R.string.logining_nopermission, true);
	    	}
	    	if(errorId == def_common.LEC_CLIENT_VERSION_IS_NEW) {
	    		// Passing 0 keeps the text untouched, so the next lines can write the message
	    		// followed by this app's short version.
	    		setLoginInfo(0, true);
	    		String strLoginMsg = getString(R.string.logining_clientisnew) + " " + App.getInstance().getShortAppVersion();
	    		m_edt_loginresult.setText(strLoginMsg);
	    	}
	    	// The server's errorMsg is appended to the old-client text, then the update APK
	    	// download starts over TCP.
	    	if(errorId == def_common.LEC_CLIENT_VERSION_IS_OLD) {
	    		setLoginInfo(R.string.logining_clientisold, true);
	    		m_edt_loginresult.setText( m_edt_loginresult.getText() + " " + errorMsg);
	    		BeginDownloadUpdateAPK_By_TCP();
	    	}
	    	if (errorId == def_common.LEC_IS_MAXUSERS) {
	    		setLoginInfo(R.string.logining_maxusers, true);
	    	}
	    }
	    //登录验证成功，开始同步数据
	    else if(netCmd == def_common.WM_LOGIN_SUCESS_LOGIN) {
	    	
	    	// On this command strExtra carries the database version, errorMsg the user UID and
	    	// errorId the HTTP server port. A non-numeric value makes parseInt or parseLong throw.
	    	int dbVersion = Integer.parseInt(strExtra);
	    	m_loginingBar.setVisibility(View.VISIBLE);
	    	
	    	//显示同步数据中
	    	setLoginInfo(R.string.logining_syncdata, false);
	    	
	    	//创建用户目录并保存Http服务器端口
	    	long UserUID = Long.parseLong(errorMsg);
	    	App.getInstance().createUserDirectory(UserUID, dbVersion);
	    	App.getInstance().saveHttpServerPort(errorId);
	    	
	    	//先关闭当前登录连接
	    	App.getInstance().g_netKernel.stopSocket();
	    	
	    	//开始下载部门人员数据
			App.getInstance().StartDownloadLoginData(enum_msg_file_type.MFT_Memory_DeptUser.ordinal(), this);
	    	
	    }
	    //登录状态改变
	    else if(netCmd == def_common.WM_LOGIN_SUCESS_KERNEL) {
	    	//登录成功，进入主界面
			LoginSucceed();

	    	//开始下载用户状态信息
			App.getInstance().StartDownloadLoginData(enum_msg_file_type.MFT_Memory_UserState.ordinal(), this);
	    }
	    
	    m_edt_loginresult.invalidate();
	}

	protected void InstallNewVersionApk() {
		File apkFile = new File(Environment.getExternalStorageDirectory() + "/GarleTo/users/update/GarleTo_Android.apk");
		// Does nothing unless the APK exists at this fixed external storage path. When it does,
		// the package installer is opened and this process is killed right after.
		if (apkFile.exists()) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent);

			// 结束当前进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	
	/**
	 * Swaps the login spinner for the update bar, registers a serial ID under "update_apk_file"
	 * and binds the bar to that transfer. Both TCP and HTTP downloads use the returned ID.
	 */
	private long PrepareApkDownload() {
		//隐藏登陆中进度条
		m_loginingBar.setVisibility(View.INVISIBLE);
		
		//显示更新进度条
		m_updatingBar.setVisibility(View.VISIBLE);
		
		//生成下载序列号
		long serialid = App.getInstance().g_runSerialID.AddHashObject("update_apk_file");
		
		//将更新进度条绑定到传输对象
		App.getInstance().g_transferNotify.AddObjectUI(serialid, 0).Bar = m_updatingBar;
		
		return serialid;
		
	}
	
	private void BeginDownloadUpdateAPK_By_TCP() {
		long serialid = PrepareApkDownload();
		
		//获取更新APK的文件名
		String apk_filename = App.getInstance().getUpdateApkFilename();
		
		//计算本地同名文件的哈希值
		String uuid_str = App.getInstance().CppLayout.calcFileHash(apk_filename);
		
		// Sends the file name together with the hash of any local file of that name; completion is
		// reported through Interface_TransferEvent on this activity.
		App.getInstance().needDownloadObject(serialid, apk_filename, uuid_str,
				(short)enum_msg_file_type.MFT_UPDATE_APK_FILE.ordinal(),
				(short)enum_object_data_type.EOT_FF.ordinal(), (short)0, 0, 0, this);
		
	}
	
	//TCP下载进度回调
	@Override
	public void Interface_TransferEvent(final tag_transfer_object obj, final tag_db_message msg, final int percent) {
		
		// Only update APK transfers are handled. The callback may arrive off the UI thread, so bar
		// updates and completion are posted with runOnUiThread.
		if(obj.FileType == enum_msg_file_type.MFT_UPDATE_APK_FILE.ordinal()) {
			//直接更新UI
			this.runOnUiThread(new Runnable() {
				public void run() {
					App.getInstance().g_transferNotify.UpdateObjectUI(obj.globalSerialID, obj.dbRowID, percent);
					
					// At 100 percent the downloaded file is renamed before FinishApkDownload,
					// because InstallNewVersionApk looks for the fixed file name.
					if( percent == 100 ) {
						//重新命名下载的文件名称
						App.getInstance().RenameDownloadedFile(obj);
						
						//完成后调用安装APK过程
						FinishApkDownload();
					}
				}
			});
			
			
		}
	}
	
	/**
	 * 下载频道配置文件
	 */
	private void tryDownloadChannel() {
		// Completion of this download is reported to the App instance, not to this activity.
		long serialid = App.getInstance().g_runSerialID.AddHashObject("channel_config_file");
		
		//频道配置文件名
		String filename = App.getInstance().g_Config.GetUserChannelFilename();
		
		//直接生成文件名下载请求
		App.getInstance().needDownloadObject(serialid, filename, "",
				(short) enum_msg_file_type.MFT_Config_Channel_Ini.ordinal(),
				(short) enum_object_data_type.EOT_FF.ordinal(), (short)0, 0, 0, App.getInstance());
	}
	
	private void tryDownloadLogo() {
	}
	
	private void BeginDownloadUpdateAPK_By_Http() {
		long serialid = PrepareApkDownload();
		
		String apkhttpurl = App.getInstance().g_runPermission.getAndroidApkInternetURL();
		String apk_filename = App.getInstance().getUpdateApkFilename();
		
		String uuid_str = App.getInstance().CppLayout.calcFileHash(apk_filename);
		
		// HTTP download from the URL in the permission data, started with argument 1000;
		// completion arrives in Interface_FinishDownloadFile.
		http_downloader_file downapktask = new http_downloader_file(apkhttpurl, apk_filename, uuid_str, serialid, this, enum_msg_file_type.MFT_UPDATE_APK_FILE.ordinal());
		downapktask.execute(1000);		//直接下载命令
	}

	@Override 
	public void Interface_FinishDownloadFile(boolean isSucceed, int FileType, long ObjectID, String filename) {
		if(FileType == enum_msg_file_type.MFT_UPDATE_APK_FILE.ordinal()) {
			FinishApkDownload();
		}
	}
	
	//http下载apk完成处理，或者TCP下载apk完成处理，完成以后进行通知安装apk文件。
	private void FinishApkDownload() {
		// Flag and button text change before the installer is launched, so if the file is missing
		// the user can press the button to try installing again.
		m_bHaveNewVersion = true;
		
		m_edt_loginresult.setText(R.string.logining_finishapk);
		m_backButton.setText(R.string.logining_but_install);
		
		InstallNewVersionApk();
	}
	
	/**
	 * Runs once the kernel server login succeeds. The last user UID is saved and login state set
	 * before Activity_Main starts with showfirst true. The last login step, channel config
	 * download, system club and push service follow.
	 */
	private void LoginSucceed() {

		//保存最后登录用户的UID
		App.getInstance().g_Config.saveLastUserUID();

		//显示登录中
		m_loginingBar.setVisibility(View.VISIBLE);

		//APP登录成功，保存各种登录功能变量。
		App.getInstance().SetLoginSucceed();

		Intent intent = new Intent();
		intent.setClass(Activity_Logining.this, Activity_Main.class);

		Bundle b = new Bundle();

		// true：初次登录
		b.putBoolean("showfirst", true);

		intent.putExtras(b);

		startActivity(intent);

		//登陆成功后，检查是否需要隐藏云盘
		if (App.getInstance().mainActivity != null)
			App.getInstance().mainActivity.CheckHideClousdisk();

		//登录最后一步
		App.getInstance().g_netKernel.LastLoginStep(false);
		
		//尝试加载用户头像信息
		tryDownloadLogo();
		
		//下载频道配置文件
		tryDownloadChannel();
		
		//加载默认的系统消息群组
		LoadDefaultSystemMessageClub();
		
		//初始化推送服务
		App.getInstance().g_pushService.initPushService();
	}
	
	private void LoadDefaultSystemMessageClub() {
		// Adds the built-in system message club under a fixed ID with the display name "系统消息".
		App.getInstance().g_runClubList.addClubNode(AppDefine.DEF_SYSTEM_CLUBID, 0L, AppDefine.ECLT_SYSTEM_TIPS, true,
				true, 0, "系统消息", "", 0);
	}
	
	/**
	 * 有新版本时安装新版本，否则关闭当前界面
	 * @param view
	 */
	public void loginButtonClick(View view) {
		// Before an update is ready the button simply closes this screen and returns to the login
		// form.
		if(m_bHaveNewVersion) {
			InstallNewVersionApk();
		}
		else {
			finish();
		}
	}

	@Override
	public void Interface_Memory_DownloadEvent(int fileType, boolean success, byte[] filedata, int dataLen) {
		// Department users must load successfully before clubs are requested. A failure stops the
		// chain and shows the sync error.
		if( fileType == enum_msg_file_type.MFT_Memory_DeptUser.ordinal() ) {
			if (success == true) {

				App.getInstance().finishTheLoginPrimaryWork();

				//接着下载群组信息
				App.getInstance().StartDownloadLoginData(enum_msg_file_type.MFT_Memory_Clubs.ordinal(), this);
			}
			else {
				//同步数据失败
				setLoginInfo(R.string.logining_syncdataer, true);
			}
		}
		else if( fileType == enum_msg_file_type.MFT_Memory_UserState.ordinal() ) {
			
			// User counts per department are recomputed once user states are in, before extension
			// data is requested.
			App.getInstance().g_runDeptList.RecursionDeptUserCount();
			
			//开始下载人员扩展信息
			App.getInstance().StartDownloadLoginData(enum_msg_file_type.MFT_Memory_UserExte.ordinal(), this);
		}
		else if( fileType == enum_msg_file_type.MFT_Memory_Clubs.ordinal() ) {
			// Finishing the clubs download starts the kernel server login, whose success comes
			// back as WM_LOGIN_SUCESS_KERNEL.
			String serverip = (String) App.getInstance().g_Config.loadAppConfig("config", "serverip");
			App.getInstance().g_netKernel.LoginKernelServer(serverip, App.getInstance().g_runBase.GetKernelServerPort());	//同时登录KernelServer服务器
		}
		
	}
	
	@Override
	public void Interface_Memory_DownloadEvent_ConnectFaild(int fileType, int state) {
		
	}
	
}
