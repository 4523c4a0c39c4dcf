/*
 * Runs the client side of a two-stage sign-in, then sends each incoming server packet to a handler
 * that updates the app's shared lists and screens. A login packet goes to the login server first.
 * Its successful reply stores the server settings and tells the listener; after that,
 * LoginKernelServer opens a second connection, and that connection's connect event sends the
 * kernel login. m_iNetStateStep is changed by Interface_Socket_State and the two login replies,
 * and it decides what each connect or close event does. A lost kernel connection starts a
 * three-second reconnect cycle, and results and screen refreshes are posted to the owning thread
 * or to the activities' UI threads.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.define.def_common;
import com.garleto.garleto.enumerate.enum_device_type;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_network_type;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.interf.Interface_Login;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.interf.Interface_TransferEvent;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_club_ban_base;
import com.garleto.garleto.protocol.ptl_imp_club_delete;
import com.garleto.garleto.protocol.ptl_imp_club_join_user;
import com.garleto.garleto.protocol.ptl_imp_club_update_info;
import com.garleto.garleto.protocol.ptl_imp_club_update_userlist;
import com.garleto.garleto.protocol.ptl_imp_club_user_exit;
import com.garleto.garleto.protocol.ptl_imp_login;
import com.garleto.garleto.protocol.ptl_imp_login_ex;
import com.garleto.garleto.protocol.ptl_imp_login_ex_ret;
import com.garleto.garleto.protocol.ptl_imp_login_ret;
import com.garleto.garleto.protocol.ptl_imp_logout;
import com.garleto.garleto.protocol.ptl_imp_message_revoke;
import com.garleto.garleto.protocol.ptl_imp_query_info_ret;
import com.garleto.garleto.protocol.ptl_imp_query_netinfo;
import com.garleto.garleto.protocol.ptl_imp_query_user_photo_batch;
import com.garleto.garleto.protocol.ptl_imp_tt_return_filestate_to_sender;
import com.garleto.garleto.protocol.ptl_imp_update_baseinfo;
import com.garleto.garleto.protocol.ptl_imp_update_netinfo;
import com.garleto.garleto.protocol.ptl_imp_update_password;
import com.garleto.garleto.protocol.ptl_imp_update_photo;
import com.garleto.garleto.protocol.ptl_imp_update_show;
import com.garleto.garleto.protocol.ptl_imp_update_state;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.fun_transferfile;
import com.garleto.garleto.socket.tcp_socket;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_db_exte;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.DateUtils;
import com.garleto.garleto.utils.FileIOReader;
import com.garleto.garleto.utils.FileOperation;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class net_kernel implements Interface_Socket,
		Interface_TransferEvent {
	/**
	 * Its ordinals 0, 1 and 2 are matched against the update type in the login reply: two-part and
	 * three-part pick the compare mode of check_new_version, and any other value takes the custom
	 * branch.
	 */
	enum enum_update_rule_type {
		EURT_TWO_PART, EURT_THREE_PART, EURT_CUSTOM_PART
	};

	/**
	 * Connection stage kept in m_iNetStateStep. The normal path is NONE, then CONNECTED once the
	 * login socket connects, LOGINSERVER_LOGINED after a successful login reply, and
	 * KERNELSERVER_LOGINED after the kernel login reply. Losing a logged-in kernel connection
	 * moves it to NEED_RELOGIN_KERNELSERVER until a relogin succeeds.
	 */
	private static final short EINS_NONE = 0;
	private static final short EINS_CONNECTED = 1;
	private static final short EINS_LOGINSERVER_LOGINED = 2;
	private static final short EINS_KERNELSERVER_LOGING = 3;
	private static final short EINS_KERNELSERVER_LOGINED = 4;
	private static final short EINS_NEED_RELOGIN_KERNELSERVER = 5;

	/**
	 * The one connection in use: the login-server socket from SetLoginServer, later replaced by a
	 * kernel socket in DoLoginKernel. Every outgoing packet, and the local IP and port reported to
	 * the servers, come from whichever socket is current.
	 */
	private tcp_socket m_socket;
	/**
	 * Receives every NotifyToJava callback; NotifyToJava calls it without a null check, so it must
	 * be set before a login starts.
	 */
	private Interface_Login m_loginServer_listener;

	/**
	 * The reconnect timer and its task exist only between startReconnectTimer and the next
	 * stopReconnectTimer; both are rebuilt for each offline notification.
	 */
	private Timer m_timerReconnect = null;
	private TimerTask m_reconnectTask = null;

	/**
	 * Credentials kept across calls: LoginServer overwrites them only with non-empty values,
	 * BeginLogin sends both, and the username is sent again in the kernel login.
	 */
	private String m_strUsername = "";
	private String m_strPassword = "";

	long m_iDeptUserDataVersion = 0;
	boolean m_bNeedUpdateDeptUserData = false;

	/**
	 * Kernel target set by LoginKernelServer and reused by every DoLoginKernel, including the
	 * timer-driven reconnects.
	 */
	private String m_kernelServerAddr = "";
	private short m_kernelServerPort = 0;

	private short m_iNetStateStep = EINS_NONE;

	/**
	 * Set in ptl_fun_login_ex when roam history is being fetched; while it is true, the
	 * received-data report is left to Interface_TransferEvent.
	 */
	public boolean m_bNeedDownloadRoamMessage = false;

	/**
	 * Created on the thread that constructs this object and bound to its Looper, so that thread
	 * must have one; every post through it runs there.
	 */
	private Handler handler = new Handler();

	public net_kernel() {

	}

	public void setLoginInterface(Interface_Login interf) {
		m_loginServer_listener = interf;
	}

	/**
	 * Must be called before LoginServer, which starts the socket built here.
	 */
	public void SetLoginServer(String strServerIP, int server_port) {
		m_socket = new tcp_socket(strServerIP, server_port, this,
				"login_server", false);
	}

	/**
	 * Resetting to NONE makes the next connect-success event take the BeginLogin branch in
	 * Interface_Socket_State. Null or empty arguments keep the credentials from the previous call.
	 */
	public void LoginServer(String username, String password) {

		m_iNetStateStep = EINS_NONE;

		if (username != null && !username.isEmpty())
			m_strUsername = username.trim();
		if (password != null && !password.isEmpty())
			m_strPassword = password.trim();

		m_socket.start();
	}

	public void stopSocket() {
		if (m_socket != null)
			m_socket.ResetAll();
	}

	/**
	 * The address and port are kept in both fields, and the port is also saved in the app config
	 * under config/kernelport; the connection itself is opened later by DoLoginKernel.
	 */
	public void LoginKernelServer(String kernel_ip, short kernel_port) {

		m_kernelServerAddr = kernel_ip;
		m_kernelServerPort = kernel_port;

		App.getInstance().g_Config.saveAppConfig("config", "kernelport", ""
				+ kernel_port);

		DoLoginKernel();
	}

	/**
	 * The socket is built 100 ms later through a Handler bound to the calling thread, so that
	 * thread needs a Looper. The new kernel socket replaces m_socket. Its connect-success event
	 * then sends the kernel login when the state is LOGINSERVER_LOGINED or
	 * NEED_RELOGIN_KERNELSERVER.
	 */
	private void DoLoginKernel() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_socket = new tcp_socket(m_kernelServerAddr,
						m_kernelServerPort, net_kernel.this, "kernel_server",
						false);
				m_socket.start();
			}

		}, 100);

	}

	/**
	 * A server-side call (bClientSide false) while waiting to relogin keeps
	 * NEED_RELOGIN_KERNELSERVER, so ReLogin can still resume. A client-side call, or a call in any
	 * other state, resets to NONE.
	 */
	public void Offline(boolean bClientSide) {

		stopSocket();

		if (m_iNetStateStep != EINS_NEED_RELOGIN_KERNELSERVER || bClientSide)
			m_iNetStateStep = EINS_NONE;
	}

	/**
	 * Reconnects only when the kernel connection was lost after a full login; in every other state
	 * it returns false and starts nothing.
	 */
	public boolean ReLogin() {
		if (EINS_NEED_RELOGIN_KERNELSERVER == m_iNetStateStep) {
			DoLoginKernel();
			return true;
		}

		return false;
	}

	/**
	 * True only after a kernel login reply with result 1, or after LastLoginStep; the
	 * relogin-pending state counts as offline.
	 */
	public boolean IsOnline() {
		return (EINS_KERNELSERVER_LOGINED == m_iNetStateStep);
	}

	// Socket 供外界发送数据接口
	public void Send(byte[] byBuffer, int iLength) {
		// Drops the packet without notice when no socket exists yet, or when the buffer is null or
		// the length is not positive.
		if (m_socket != null) {
			if (byBuffer != null && iLength > 0) {
				m_socket.Send(byBuffer, iLength);
			}
		}
	}

	// 第一步：登录到登录服务器
	private void BeginLogin() {
		if (m_strUsername != null) {

			ptl_imp_login login_protocol = new ptl_imp_login(def_protocol.PTL_SYS_LOGIN, 512);

			login_protocol.szAccount = m_strUsername;
			// A password shorter than 32 characters is hashed with App.getMD5 before sending; one
			// of 32 or more characters is sent unchanged. Example: an 8-character password goes
			// out as its MD5 result, while a 40-character one goes out as given.
			if (m_strPassword.length() < 32) {
				login_protocol.szPassword = App.getInstance().getMD5(
						m_strPassword);
			} else {
				login_protocol.szPassword = m_strPassword;
			}

			// The server address comes from the app config; the local IP and port come from the
			// socket that has just connected.
			login_protocol.szServerIP = (String) App.getInstance().g_Config
					.loadAppConfig("config", "serverip");
			login_protocol.szLocalIP = m_socket.GetLocalIP();
			login_protocol.iLocalPort = (short) m_socket.GetLocalPort();
			login_protocol.iDeviceType = (short) enum_device_type.EUDT_Android
					.ordinal();
			login_protocol.iClietnVersion = App.getInstance()
					.getAppVersionForLongValue();

			login_protocol.pack();

			m_socket.Send(login_protocol.GetBuffer(),
					login_protocol.GetPosition());

		} else {
			// Reported to the listener as result 2 with value 3, the same result code that login
			// failures use.
			NotifyToJava(2, 3, "", "");
		}
	}

	/**
	 * Unregisters from the push service before sending the logout packet over the current socket;
	 * nothing here changes m_iNetStateStep or closes the socket.
	 */
	public void Logout() {
		App.getInstance().g_pushService.JPushUninstall();
		ptl_imp_logout protocol = new ptl_imp_logout(def_protocol.PTL_SYS_LOGOUT, 256);
		protocol.iUserUID = App.getInstance().m_currentUserUID;
		protocol.pack();
		m_socket.Send(protocol.GetBuffer(), protocol.GetPosition());
	}

	// 第二步，登录到KernelServer
	public void LoginToKernelServer() {

		ptl_imp_login_ex protocol = new ptl_imp_login_ex(def_protocol.PTL_SYS_LOGIN_EX, 256);
		protocol.iUserUID = App.getInstance().m_currentUserUID;
		protocol.iDeviceType = (short) enum_device_type.EUDT_Android.ordinal();
		protocol.iNetType = (short) enum_network_type.EUNT_WiFi.ordinal();
		protocol.szLoginAccount = m_strUsername;
		protocol.iLoginState = (short) enum_user_state.EIM_STATE_Online
				.ordinal();
		protocol.iClientVersion = App.getInstance().getAppVersionForLongValue();
		protocol.iPushClientID = App.getInstance().g_Config
				.GetPushClientID();
		
		protocol.iTcpValue = App.getInstance().g_Config.GetServerTcpValue();
		protocol.iUdpValue = DateUtils.get_current_date_value();
		protocol.pack();

		m_socket.Send(protocol.GetBuffer(), protocol.GetPosition());
	}

	/**
	 * Tells the sender, through the server, the state of a received file; a zero or negative XID
	 * sends nothing.
	 */
	public void SetServerFileState(long iXid, long userUID, short iFileState) {
		if (iXid > 0) {
			ptl_imp_tt_return_filestate_to_sender protocol = new ptl_imp_tt_return_filestate_to_sender(
					def_protocol.PTL_TT_RETURN_FILESTATE_TO_SENDER, 256);
			protocol.iSendType = 0;
			protocol.iRecvUID = userUID;
			protocol.iSendUID = App.getInstance().getCurrentUserUID();
			protocol.iXid = iXid;
			protocol.iFileState = iFileState;
			protocol.szDateTime = DateUtils.GetNormalDateTime();
			protocol.pack();

			m_socket.Send(protocol.GetBuffer(), protocol.GetPosition());
		}
	}

	/**
	 * Connection events drive the login state machine here. Example: with state NONE, connect
	 * success moves to CONNECTED and sends the login-server packet. With LOGINSERVER_LOGINED it
	 * sends the kernel login but leaves the state for ptl_fun_login_ex to advance.
	 */
	@Override
	public void Interface_Socket_State(int iState, String strInfo) {
		switch (iState) {
		case def_common.WM_CONNECT_SUCCESS: // 已连接
			if (m_iNetStateStep == EINS_NONE) {
				m_iNetStateStep = EINS_CONNECTED;
				BeginLogin();
			} else if (EINS_LOGINSERVER_LOGINED == m_iNetStateStep) {
				LoginToKernelServer();
			} else if (EINS_NEED_RELOGIN_KERNELSERVER == m_iNetStateStep) {
				LoginToKernelServer();
			}
			break;

		case def_common.WM_CONNECT_FAILD:
		case def_common.WM_CONNECT_CLOSE:
		case def_common.WM_TCP_PROXY_FF:

			// Only losses after a completed kernel login lead to offline handling; an earlier
			// failure just falls through to the listener notification below. Each failure while
			// already waiting to relogin calls NotifyOffline again, which restarts the reconnect
			// timer.
			if (EINS_KERNELSERVER_LOGINED == m_iNetStateStep) {
				m_iNetStateStep = EINS_NEED_RELOGIN_KERNELSERVER;
				NotifyOffline();
			} else if (EINS_NEED_RELOGIN_KERNELSERVER == m_iNetStateStep) {
				NotifyOffline();
			}
			break;
		}

		// Events reach the listener in every state except LOGINSERVER_LOGINED, so socket events
		// during the step from the login server to the kernel server are not reported.
		if (m_iNetStateStep != EINS_LOGINSERVER_LOGINED)
			NotifyToJava(iState, 0, strInfo, "");

	}

	public void ResetAll() {
		m_socket.ResetAll();
	}

	/**
	 * Runs on the handler's thread. The offline screen update and the reconnect timer happen only
	 * while the main activity exists and App.IsLogout reports no logout.
	 */
	private void NotifyOffline() {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				// a logout closes the socket itself: no reconnect after it
				if (App.getInstance().mainActivity != null && !App.getInstance().IsLogout()) {
					App.getInstance().mainActivity.Offlined();
					
					startReconnectTimer();
				}
			}
		});
	}
	
	/**
	 * Cancels any earlier timer first, so at most one reconnect is pending. The task fires after 3
	 * s and, because its first run calls stopReconnectTimer, runs only once. If that attempt
	 * fails, the failure event calls NotifyOffline again, which gives a retry about every 3 s
	 * while connections keep failing.
	 */
	private void startReconnectTimer()
	{
		stopReconnectTimer();
		
		if( m_timerReconnect == null )
		{
			m_timerReconnect = new Timer(true);
		}
		
		if( m_reconnectTask == null )
		{
			m_reconnectTask = new TimerTask() {
				// Bound to the thread that runs startReconnectTimer, which is the outer handler's
				// thread, so the reconnect itself runs there and not on the timer thread.
				private Handler handler = new Handler();
				@Override
				public void run() {					
					handler.post(new Runnable() {			
						@Override
						public void run() {
							stopReconnectTimer();
							
							DoLoginKernel();
						}
					});
				}
			};
		}
		
		if( m_timerReconnect != null && m_reconnectTask != null )
			m_timerReconnect.schedule(m_reconnectTask, 1000*3, 1000*3);
	}
	
	/**
	 * Cancelling the Timer also ends its thread. Both fields are cleared so that
	 * startReconnectTimer builds new objects, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private void stopReconnectTimer()
	{
		if( m_timerReconnect != null )
		{
			m_timerReconnect.cancel();
			m_timerReconnect = null;
		}
		
		if( m_reconnectTask != null )
		{
			m_reconnectTask.cancel();
			m_reconnectTask = null;
		}
	}

	// 通过handler处理到 UI 线程中去
	private void NotifyToJava(final int iResult, final int value,
			final String strInfo, final String strExtra) {
		// Result codes sent from this class: 1 for login-server success (value is the web port,
		// info the user UID, extra the database recreate order); 2 for failure (value is an error
		// ID, or 3, 10 or 12 from local checks); 3 for kernel login success; and the socket state
		// codes passed on by Interface_Socket_State.
		handler.post(new Runnable() {
			@Override
			public void run() {
				m_loginServer_listener.Interface_LoginResult(iResult, value,
						strInfo, strExtra);
			}
		});
	}

	/***************************************************************************
	 * 此处是针对socket收到的数据进行分析处理的部分
	 **************************************************************************/

	@Override
	public void Interface_Socket_Recv_Pure_Buffer(byte[] byBuffer, int iLength) {
	}

	/**
	 * Dispatches a complete packet by its protocol ID, so the buffer needs at least six bytes.
	 * Example: bytes 4 and 5 holding 0x34 and 0x12 give ID 0x1234. IDs not listed are ignored, and
	 * each handler parses its packet on the calling thread.
	 */
	@Override
	public void Interface_Socket_Recv_Buffer(byte[] byBuffer, int iLength) {
		// 协议ID位于第4、5字节（小端）
		int iPtlID = (byBuffer[4] & 0xFF) | 
	     			   (byBuffer[5] & 0xFF) << 8;
		switch (iPtlID) {
		case def_protocol.PTL_SYS_LOGIN: // 登录
			ptl_fun_login(byBuffer, iLength);
			break;
		case def_protocol.PTL_SYS_LOGIN_EX: // 登录到KernelServer
			ptl_fun_login_ex(byBuffer, iLength);
			break;
		case def_protocol.PTL_CS_UPDATE_STATE: // 广播用户状态改变
			ptl_fun_broadcast_user_state(byBuffer, iLength);
			break;
		case def_protocol.PTL_CS_UPDATE_SHOW: // 修改用户昵称
			ptl_fun_update_show(byBuffer, iLength);
			break;
		case def_protocol.PTL_CS_UPDATE_PASSWORD: // 用户修改密码
			ptl_fun_set_password(byBuffer, iLength);
			break;
		case def_protocol.PTL_SC_REQUEST_INFO_RET: // 获取用户详细信息
			ptl_fun_request_info(byBuffer, iLength);
			break;

		case def_protocol.PTL_BD_USER_UPDATED_BASE_INFO: // 广播用户基本信息
			ptl_bd_user_updated_base_info(byBuffer, iLength);
			break;
		case def_protocol.PTL_UPDATE_USER_PHOTO:
			ptl_fun_userphoto_update(byBuffer, iLength);
			break;
		case def_protocol.PTL_OBJECT_IS_READY: // 通知消息已经准备好
			fun_message.OjbectIsReady(byBuffer, iLength);
			break;
		case def_protocol.PTL_NETINFO_GET: // 获取用户网络信息
			ptl_fun_get_netinfo(byBuffer, iLength);
			break;
		case def_protocol.PTL_QUERY_USER_PHOTO_BATCH_RET: // 批量获取用户头像
			ptl_fun_userphoto_batch(byBuffer, iLength);
			break;
		case def_protocol.PTL_TT_SEND_MESSAGE: // 接收消息
			fun_message.recv_message(byBuffer, iLength, false, 0, 0);
			break;
		case def_protocol.PTL_TT_SEND_MESSAGE_RET: // 消息ID反馈
			fun_message.MessageReturnedServerRowID(byBuffer, iLength);
			break;
		case def_protocol.PTL_MESSAGE_REVOKE: // 撤销指定的消息
			ptl_fun_revoke_message(byBuffer, iLength);
			break;
		
		case def_protocol.PTL_CLUB_UPDATE_INFO:
			ptl_fun_club_update_info(byBuffer, iLength);
			break;
		case def_protocol.PTL_CLUB_DELETE:
			ptl_fun_club_delete(byBuffer, iLength);
			break;
		
		case def_protocol.PTL_CLUB_USER_EXIT:
			ptl_fun_club_user_exit(byBuffer, iLength);
			break;
			
		case def_protocol.PTL_CLUB_JOIN_USER:
			ptl_fun_club_join_user(byBuffer, iLength);
			break;
		case def_protocol.PTL_CLUB_UPDATED_USERLIST:
			ptl_fun_club_updated_userlist(byBuffer, iLength);
			break;
			
		case def_protocol.PTL_CLUB_BANTALK:
			ptl_fun_club_bantalk(byBuffer, iLength);
			break;
			
		case def_protocol.PTL_CLUB_BANOTHER:
			ptl_fun_club_banother(byBuffer, iLength);
			break;
		}
	}

	/**
	 * Each of the iUserCount UIDs after the header drops that user's cached photo and queues a new
	 * download. The download thread is started once, after the loop; a zero count does nothing.
	 */
	private void ptl_fun_userphoto_batch(byte[] byBuffer, int iLength) {
		ptl_imp_query_user_photo_batch protocol = new ptl_imp_query_user_photo_batch(
				byBuffer, iLength);
		protocol.unpack();

		short iUserCount = protocol.iUserCount;
		if (iUserCount > 0) {
			long iUserUID;
			for (int i = 0; i < iUserCount; i++) {
				iUserUID = protocol.ptl_unpack.GetUInt32();

				App.getInstance().g_photoCache
						.deleteUserPhotoCache("" + iUserUID);
				App.getInstance().g_photoDownload.AddUser(iUserUID);
			}

			App.getInstance().g_photoDownload.RunThread();
		}
	}

	/**
	 * Stores the received extended profile in the local database on the receiving thread, then
	 * refreshes the user info screen if it is open.
	 */
	private void ptl_fun_request_info(byte[] byBuffer, int iLength) {
		final tag_db_exte exte = new tag_db_exte();

		ptl_imp_query_info_ret protocol = new ptl_imp_query_info_ret(byBuffer,
				iLength);
		protocol.unpack();

		exte.uid = protocol.iUserUID;
		long iRequestUID = protocol.iRequestUID; // 辨别用
		long iRequestVersion = protocol.iRequestVersion;
		
		exte.age = protocol.iAge;
		exte.tel = protocol.szTel;
		exte.jobs = protocol.szJobs;
		exte.fax = protocol.szFax;
		exte.email = protocol.szEmail;
		exte.mobile = protocol.szMobile;
		exte.birthday = protocol.szBirthday;
		exte.province = protocol.szProvince;
		exte.city = protocol.szCity;
		exte.website = protocol.szWebsite;
		exte.others = protocol.szOthers;
		exte.extver = protocol.iExtVersion;

		App.getInstance().g_sqliteExte.add_user_exte(exte);

		if (App.getInstance().userinfoActivity != null) {
			App.getInstance().userinfoActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.getInstance().userinfoActivity
							.RefreshUserExteInfo(exte);
				}
			});
		}
	}

	/**
	 * Ban flags apply only to clubs already in the running list; a packet for an unknown club is
	 * ignored and no refresh happens. ptl_fun_club_banother does the same for the other ban flag.
	 */
	private void ptl_fun_club_bantalk(byte[] byBuffer, int iLength) {

		ptl_imp_club_ban_base protocol = new ptl_imp_club_ban_base(byBuffer,
				iLength);
		protocol.unpack();

		tag_club_data clubNode = App.getInstance().g_runClubList
				.FindClubNode(protocol.iClubID);
		if (clubNode != null) {
			clubNode.bantalk = protocol.bBan;

			RefreshUIContactList();
		}
	}

	private void ptl_fun_club_banother(byte[] byBuffer, int iLength) {

		ptl_imp_club_ban_base protocol = new ptl_imp_club_ban_base(byBuffer,
				iLength);
		protocol.unpack();

		tag_club_data clubNode = App.getInstance().g_runClubList
				.FindClubNode(protocol.iClubID);
		if (clubNode != null) {
			clubNode.banother = protocol.bBan;

			RefreshUIContactList();
		}
	}

	/**
	 * Applies the name and public text by club ID through the running club list, and always
	 * refreshes the contact list afterwards.
	 */
	private void ptl_fun_club_update_info(byte[] byBuffer, int iLength) {

		ptl_imp_club_update_info protocol = new ptl_imp_club_update_info(
				byBuffer, iLength);
		protocol.unpack();

		App.getInstance().g_runClubList.updateClubInfo(protocol.iClubID,
				protocol.szClubName, protocol.szClubPublic);

		RefreshUIContactList();
	}

	private void ptl_fun_club_delete(byte[] byBuffer, int iLength) {

		ptl_imp_club_delete protocol = new ptl_imp_club_delete(byBuffer,
				iLength);
		protocol.unpack();

		// Only a result of 1 deletes the club; any other result changes nothing.
		if (protocol.iResult == 1) {
			final long iClubID = protocol.iClubID;
			handler.post(new Runnable() {   // the club lists back the shown club list: changed on the UI thread
				public void run() {
					App.getInstance().g_runClubList.deleteClub(iClubID);

					RefreshUIContactList();
				}
			});
		}
	}

	private void ptl_fun_club_user_exit(byte[] byBuffer, int iLength) {

		ptl_imp_club_user_exit protocol = new ptl_imp_club_user_exit(byBuffer,
				iLength);
		protocol.unpack();

		App.getInstance().g_runClubList.userExitClub(protocol.iClubID,
				protocol.iUserUID);

		RefreshUIContactList();
	}

	private void ptl_fun_club_join_user(byte[] byBuffer, int iLength) {

		ptl_imp_club_join_user protocol = new ptl_imp_club_join_user(byBuffer,
				iLength);
		protocol.unpack();

		tag_club_data clubNode = App.getInstance().g_runClubList.FindClubNode(protocol.iClubID);
		
		// A known club just gains the joined user. An unknown club is created from the packet's
		// owner, level, ban flags and name with empty public text, and the joined UID is not
		// passed to that call.
		if (clubNode != null) {
			clubNode.AddUserNode(protocol.iJoinUID);
		} else {
			App.getInstance().g_runClubList.addClubNode(protocol.iClubID,
					protocol.iRootUID, protocol.iLevel, protocol.bBanTalk,
					protocol.bBanOther, 0, protocol.szClubName, "", 
					8192);
		}

		RefreshUIContactList();
	}

	private void ptl_fun_club_updated_userlist(byte[] byBuffer, int iLength) {

		ptl_get_mem get_mem;
		ptl_imp_club_update_userlist protocol = new ptl_imp_club_update_userlist(
				byBuffer, iLength);
		protocol.unpack();
		
		// A compressed list starts at the unpacker's position and spans iCompressLen bytes; the
		// check rejects a span that runs past iLength or past the array. Example: iLength 100,
		// position 40 and length 70 exceed the 60 remaining bytes, so the packet is dropped.
		if (protocol.bCompressed == true) {
			int pos = protocol.ptl_unpack.get.GetPosition();
			int len = protocol.iCompressLen;
			if (pos < 0 || len < 0 || pos > iLength || len > iLength - pos
					|| pos + len > byBuffer.length)
				return;
			ByteBuffer byteBuffer = ByteBuffer.allocate(len);
			System.arraycopy(byBuffer, pos, byteBuffer.array(), 0, len);

			byte[] data = ZlibUtils.decompress(byteBuffer.array()); // 解压数据

			// An empty decompressed result ends handling with no change to the club.
			if (data.length == 0)
				return;

			get_mem = new ptl_get_mem(data, data.length);
		} else {
			// An uncompressed list is everything after the header. Example: with iLength 100 and
			// position 40, 60 bytes are copied into a new array that the reader owns.
			int pos = protocol.ptl_unpack.get.GetPosition();
			int len = iLength - pos;
			if (pos < 0 || len < 0 || pos + len > byBuffer.length)
				return;
			ByteBuffer byteBuffer = ByteBuffer.allocate(len);
			System.arraycopy(byBuffer, pos, byteBuffer.array(), 0, len);

			get_mem = new ptl_get_mem(byteBuffer.array(), len);
		}

		// The list body is read in a fixed order: owner UID, club name, public text, member count,
		// then a UID and a level for each member. Both strings pass through
		// CommonUtils.replace_quotation_mark before use.
		int iRootUID = get_mem.GetUInt32();

		String szClubName = get_mem.GetString((short) 1);
		szClubName = CommonUtils.replace_quotation_mark(szClubName, false);
		String szClubPublic = get_mem.GetString((short) 1);
		szClubPublic = CommonUtils.replace_quotation_mark(szClubPublic, false);

		App.getInstance().g_runClubList.addClubNode(protocol.iClubID,
				iRootUID, protocol.iLevel,
				protocol.bBanTalk, protocol.bBanOther, 0, szClubName,
				szClubPublic, 8192);

		short iUserListCount = get_mem.GetUInt16();
		// Members are replaced only when the count is positive; a zero count leaves the club's
		// existing members as they were.
		if (iUserListCount > 0) {
			App.getInstance().g_runClubList.clearClubUser(protocol.iClubID);
			int iUserUID = 0;
			short iUserLevel = 0;
			for (int m = 0; m < iUserListCount; m++) {
				iUserUID = get_mem.GetUInt32();
				iUserLevel = get_mem.GetUInt16();

				App.getInstance().g_runClubList.addClubuser(protocol.iClubID, iUserUID, iUserLevel);
			}
		}

		RefreshUIContactList();

	}

	/**
	 * Checks for the main activity now and posts to its UI thread. NotifyToRefreshContactList
	 * below posts through the handler instead and checks when the post runs.
	 */
	private void RefreshUIContactList() {
		if (App.getInstance().mainActivity != null) {
			App.getInstance().mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.getInstance().mainActivity.RefreshContactUIList();
				}
			});
		}
	}

	/**
	 * Hands the revoked message's XID and sender to the main activity on its UI thread; with no
	 * main activity, the revoke is not applied here.
	 */
	private void ptl_fun_revoke_message(byte[] byBuffer, int iLength) {
		final ptl_imp_message_revoke protocol = new ptl_imp_message_revoke(
				byBuffer, iLength);
		protocol.unpack();

		if (App.getInstance().mainActivity != null) {
			App.getInstance().mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.getInstance().mainActivity.Response_Revoke_Message(
							protocol.iXID, protocol.iSendUID);
				}
			});
		}
	}

	/**
	 * Answers a network-info query. The reply goes to the querying user and carries the current
	 * socket's local IP and port, plus a fixed address string with the app version.
	 */
	private void ptl_fun_get_netinfo(byte[] byBuffer, int iLength) {
		ptl_imp_query_netinfo protocol = new ptl_imp_query_netinfo(byBuffer,
				iLength);
		protocol.unpack();

		ptl_imp_update_netinfo myProtocol = new ptl_imp_update_netinfo(
				def_protocol.PTL_NETINFO_SET, 512);
		myProtocol.iSendUID = App.getInstance().m_currentUserUID;
		myProtocol.iRecvUID = protocol.iSendUID;
		myProtocol.szLanIP = m_socket.GetLocalIP();
		myProtocol.iLanPort = (short) m_socket.GetLocalPort();
		String strMac = "03:00:00:00:00:00 version:"
				+ App.getInstance().g_appVersion + "(Android)";

		myProtocol.szMacAddr = strMac;

		myProtocol.pack();

		m_socket.Send(myProtocol.GetBuffer(), myProtocol.GetPosition());
	}

	private void ptl_fun_update_show(byte[] byBuffer, int iLength) {

		ptl_imp_update_show protocol = new ptl_imp_update_show(byBuffer,
				iLength);
		protocol.unpack();

		App.getInstance().g_runUserList.UpdateNameShow(protocol.iUserID,
				protocol.szName, protocol.szShow);

		NotifyToRefreshContactList();
	}

	/**
	 * The result of a password change is delivered only if the password screen is open; otherwise
	 * it is dropped.
	 */
	private void ptl_fun_set_password(byte[] byBuffer, int iLength) {

		final ptl_imp_update_password protocol = new ptl_imp_update_password(
				byBuffer, iLength);
		protocol.unpack();

		if (App.getInstance().passwdActivity != null) {
			App.getInstance().passwdActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.getInstance().passwdActivity
							.passwdChangeResult(protocol.iResult);
				}
			});
		}
	}

	/**
	 * Applies another user's broadcast base info to the running user list, then refreshes the
	 * contact list.
	 */
	private void ptl_bd_user_updated_base_info(byte[] byBuffer, int iLength) {
		ptl_imp_update_baseinfo protocol = new ptl_imp_update_baseinfo(
				byBuffer, iLength);
		protocol.unpack();

		App.getInstance().g_runUserList.UpdateBaseInfo(protocol.iUserUID,
				protocol.bSex, protocol.szName, protocol.szShow,
				protocol.szTel, protocol.szJobs, protocol.szMobile);

		NotifyToRefreshContactList();
	}

	/**
	 * Checks for the main activity only when the post runs, so a screen closed in between is
	 * skipped.
	 */
	private void NotifyToRefreshContactList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (App.getInstance().mainActivity != null) {
					App.getInstance().mainActivity.RefreshContactUIList();
					
				}
			}
		});
	}

	private void ptl_fun_userphoto_update(byte[] byBuffer, int iLength) {

		final ptl_imp_update_photo protocol = new ptl_imp_update_photo(
				byBuffer, iLength);
		protocol.unpack();

		// Only result type 1 removes the user's old photo, and it does so on the handler's thread.
		if (protocol.iResultType == 1) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					App.getInstance().deleteUserOldPhoto(protocol.iUserUID,
							true);
				}
			});
		}
	}

	// 格式为 "部门ID:大小;部门ID:大小;..."
	private void SplitDeptCloudDiskInfo(String strDeptCloudDisk) {
		
		// Example: "12:500;abc:3;;7" sets department 12 to 500. "abc:3" keeps ID 0 and is skipped,
		// the empty entry is skipped, and "7" has no second part. A blank string returns at once.
		if( strDeptCloudDisk.trim().length() <= 0 )
			return;
		
		String[] strArr = strDeptCloudDisk.split(";");
		int iAllCount = strArr.length;
		for (int x = 0; x < iAllCount; x++) {
			String strInfo = strArr[x];
			if (!strInfo.isEmpty()) {
				String[] strInfoArr = strInfo.split(":");
				if (strInfoArr.length == 2) {
					long iDepID = 0;
					int iFileSize = 0;
					if (strInfoArr[0] != null
							&& CommonUtils.isNumeric(strInfoArr[0]))
						iDepID = Long.valueOf(strInfoArr[0]);
					if (strInfoArr[1] != null)
						iFileSize = Integer.valueOf(strInfoArr[1]);

					if (iDepID > 0)
						App.getInstance().g_runDeptList.SetDeptCloudDiskSize(iDepID, iFileSize);
				}
			}
		}
	}

	// 登录服务器返回
	private void ptl_fun_login(byte[] byBuffer, int iLength) {

		m_bNeedUpdateDeptUserData = false;

		// A reply of this length returns before parsing, leaving the state at CONNECTED with no
		// listener callback.
		if (7196 == iLength)
			return;

		ptl_imp_login_ret protocol = new ptl_imp_login_ret(byBuffer, iLength);
		protocol.unpack();

		// On success the server settings are stored before the update check, so they are in place
		// even when a pending update stops the login below.
		if (protocol.iResult == 1) // 登录成功
		{
			App.getInstance().g_runBase.SetUdpServerPort(protocol.iP2PPort);

			App.getInstance().g_runBase
					.SetTransferFileMaxSize(protocol.iTransferFileMaxSize);
			App.getInstance()
					.g_runBase
					.SetTransferOfflineFileMaxSize(
							protocol.iTransferOfflineFileMaxSize);
			App.getInstance().g_runBase
					.SetTransferIsForceTT(protocol.bForceTransferFileZZ);
			
			SplitDeptCloudDiskInfo(protocol.szDeptCloubDiskSize);

			App.getInstance().g_runBase
					.SeteDiskSize(protocol.iPersonalCloudDiskSize);
			App.getInstance().g_runPermission
					.SetAllPermission(protocol.szPermission);

			App.getInstance().g_runPermission
					.SetCloudsDiskDisabled(protocol.bCloudDiskSwitch);

			App.getInstance()
					.g_runBase
					.SetCloudServerAddrInfo(protocol.bUseLocaleDiskServer,
							protocol.szCloudDiskServerIP,
							protocol.iCloudDiskServerPort,
							protocol.iCloudDiskServerUploadPort);

			App.getInstance().g_runBase
					.SetKernelServerPort(protocol.iKernelPort);

			App.getInstance()
					.g_runBase
					.SetMessageAdUrl(protocol.szMessageFormAdURL,
							protocol.bMessageFormAdSwitch,
							protocol.iMessageFormAdWidth,
							protocol.bMessageFormAdScrollBar);

			App.getInstance().g_runBase
					.SetWebServerPort(protocol.iWebServerPort);
			App.getInstance().saveHttpServerPort(protocol.iWebServerPort);

			App.getInstance().g_runBase
					.SetMessageRevokeSeconds(protocol.iRevokeSeconds);

			// 按照版本号检测更新,如果有新版本则返回
			if (protocol.iUpdateType == enum_update_rule_type.EURT_TWO_PART
					.ordinal()) {
				// Any branch that finds an update returns early. The state stays CONNECTED, the
				// user info below is not stored, and check_new_version has already sent the
				// listener result 2.
				if (check_new_version(protocol.szNewClientVerion,
						protocol.szNewClientUrl, 2))
					return;
			} else if (protocol.iUpdateType == enum_update_rule_type.EURT_THREE_PART
					.ordinal()) {
				if (check_new_version(protocol.szNewClientVerion,
						protocol.szNewClientUrl, 3))
					return;
			} else {
				// 如果触发强制更新规则，则不接着检测下一步
				if (CheckUpdateInfoByForceUpdate(protocol.iUpdateCustomPart,
						protocol.szNewClientUrl))
					return;

				// The custom rule falls back to the two-part version comparison.
				if (check_new_version(protocol.szNewClientVerion,
						protocol.szNewClientUrl, 2))
					return;
			}

			App.getInstance()
					.g_runBase
					.set_my_base_info(protocol.iUserUID, protocol.szUsername,
							protocol.szShow, protocol.bSex);

			// Replies with protocol version 99 or lower carry no recreate order, so 0 is reported
			// for them.
			short iClientDatabaseRecreateOrder = 0;
			if (protocol.ptl_unpack.GetProtocolVersion() > 99)
				iClientDatabaseRecreateOrder = protocol.iClientDatabaseRecreateOrder;

			String strUserUID = protocol.iUserUID + "";
			// Moving to LOGINSERVER_LOGINED is what makes the kernel socket's later connect event
			// send the kernel login.
			m_iNetStateStep = EINS_LOGINSERVER_LOGINED;
			NotifyToJava(1, protocol.iWebServerPort,
					strUserUID, Integer.toString(iClientDatabaseRecreateOrder));
		} else {
			// A failure reports the server's error ID as the value.
			NotifyToJava(2, protocol.iErrorID, "", "");
		}
	}

	// 登录到kernelserver
	private void ptl_fun_login_ex(byte[] byBuffer, int iLength) {
		ptl_imp_login_ex_ret protocol = new ptl_imp_login_ex_ret(byBuffer,
				iLength);
		protocol.unpack();
		long lServerTcpValue = App.getInstance().g_Config
				.GetServerTcpValue();
		// A non-zero TCP value from the server replaces the stored one, which the next
		// LoginToKernelServer sends back.
		if (protocol.iTcpValue != 0 ) {

			App.getInstance().g_Config.SetServerTcpValue(protocol.iTcpValue);
		}

		// During a relogin only success is handled: LastLoginStep marks the session online and
		// sends this client's state, then the main activity is told. A failed relogin sends
		// nothing to the listener and leaves the state waiting for relogin.
		if (EINS_NEED_RELOGIN_KERNELSERVER == m_iNetStateStep) {
			if (protocol.iLoginResult == 1) {
				LastLoginStep(true);
				ReloginSucceed();
			}
		} else {
			if (protocol.iLoginResult == 1) {
				m_iNetStateStep = EINS_KERNELSERVER_LOGINED;
				NotifyToJava(3, 0, "", "");

				long iLocalXID = App.getInstance().g_sqliteXID
						.get_max_serial_id();

				// Roam history is fetched only when the server's serial is positive and above the
				// local maximum. Example: local 500 and server 520 fetch the gap; a server serial
				// of 500 or 480 does not.
				if (protocol.iTimeStreamSerialID != 0
						&& protocol.iTimeStreamSerialID != iLocalXID
						&& protocol.iTimeStreamSerialID > 0
						&& protocol.iTimeStreamSerialID > iLocalXID) {

					m_bNeedDownloadRoamMessage = DownloadRoamMessageData(
							iLocalXID, protocol.iTimeStreamSerialID);
				}

				// Without a fetch, the received-data state is reported now; with one, it is
				// reported after the transfer finishes, in Interface_TransferEvent.
				if (!m_bNeedDownloadRoamMessage) {
					fun_message.ReturnDataReceivedState(true, 0, 0, 0, 0, 0);
				}

			} else {
				NotifyToJava(2, 0, "", "");
			}
		}
	}

	private boolean DownloadRoamMessageData(long iLocalXID,
			long iTimeStreamSerialID) {
		// 如果用户在设置中禁用漫游消息，则不进行下载
		boolean bSync = App.getInstance().g_Config.LoadUserBool(
				"sync", "switch");
		if (!bSync)
			return false;

		int iDays = App.getInstance().g_Config.LoadUserInt("sync", "days");
		tag_transfer_object objectData = new tag_transfer_object();
		objectData.IsSend = false;
		objectData.LocalFilename = App.getInstance().getTempFilename(
				App.getInstance().m_currentUserUID, "");
		objectData.FileType = (short) enum_msg_file_type.MFT_Cloud_Message_Roam
				.ordinal();
		objectData.FlagID = App.getInstance().m_currentUserUID;

		// The days setting maps 0 to 7, 1 to 30 and any other value to 100, and the result travels
		// in ObjFileID.
		if (iDays == 0)
			iDays = 7;
		else if (iDays == 1)
			iDays = 30;
		else
			iDays = 100;

		objectData.ObjFileID = iDays;
		// The transfer targets the configured server IP on the kernel port from the login reply,
		// and this object is passed as its event listener.
		String strKernelIP = (String) App.getInstance().g_Config.loadAppConfig(
				"config", "serverip");
		short iServerPort = App.getInstance().g_runBase.GetKernelServerPort();
		new fun_transferfile(strKernelIP,
				iServerPort, objectData, null, iLocalXID, iTimeStreamSerialID,
				this);

		// True means a transfer was set up, not that it completed.
		return true;
	}

	@Override
	public void Interface_TransferEvent(tag_transfer_object transferFile,
			tag_db_message message, int iResultState) {
		// Only result state 100 for a roam download is handled; other results and file types are
		// ignored, which leaves the temporary file and the received-data report untouched.
		if (iResultState == 100)
		{
			if (transferFile.FileType == enum_msg_file_type.MFT_Cloud_Message_Roam
					.ordinal()) {
				FileIOReader objReader = new FileIOReader();
				objReader.open_file(transferFile.LocalFilename);

				// The file holds a 16-bit record count. Each record has three skipped 32-bit
				// values, a 16-bit length, that many bytes of message packet, a 16-bit send type
				// and a 32-bit XID. A record with length 0 ends after its length field.
				int iAllCount = objReader.read_Uint16();
				if (iAllCount > 0) {

					int iBuffer = 0;
					int iSendType = 0;
					long iXID = 0;

					for (int i = 0; i < iAllCount; i++) {

						objReader.read_Uint32();
						objReader.read_Uint32();
						objReader.read_Uint32();

						iBuffer = objReader.read_Uint16();
						if (iBuffer > 0) {
							byte byBuffer[] = new byte[iBuffer];
							objReader.read_data(byBuffer);

							iSendType = objReader.read_Uint16();
							iXID = objReader.read_Uint32();

							if (iBuffer > 0) {
								// Each packet goes through the same receive path as a live
								// message, marked as roamed and given its send type and XID.
								fun_message.recv_message(byBuffer, iBuffer,
										true, iSendType, iXID);
							}
						}
					}
				}
				// After the replay the file is deleted, the received state is reported, and the
				// main activity is asked to show its first view.
				FileOperation.DeleteSingleFile(transferFile.LocalFilename);

				fun_message.ReturnDataReceivedState(true, 0, 0, 0, 0, 0);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (App.getInstance().mainActivity != null) {
							App.getInstance().mainActivity
									.SetFirstViewToShow();
						}
					}
				});
			}
		}
	}

	private void ReloginSucceed() {
		handler.post(new Runnable() {
			@Override
			public void run() {

				App.getInstance().mainActivity.ReloginSucceed();
			}
		});
	}

	/**
	 * Updates the user's state in the running list, recounts department users and re-sorts by this
	 * user before any refresh, so the screens read the new order. The contact and recent lists
	 * refresh only while the main activity is in the foreground, and the chat photo only while the
	 * chat activity is.
	 */
	private void ptl_fun_broadcast_user_state(byte[] byBuffer, int iLength) {

		ptl_imp_update_state protocol = new ptl_imp_update_state(byBuffer,
				iLength);
		protocol.unpack();

		App.getInstance()
				.g_runUserList
				.UpdateUserState(protocol.iUserID, protocol.iState,
						protocol.iDeviceType, protocol.iNetworkType);

		App.getInstance().g_runDeptList.RecursionDeptUserCount();

		App.getInstance().g_runDeptList.sortDeptUserListByUserID(
				protocol.iUserID);

		if (App.getInstance().mainActivity != null) {
			if (CommonUtils.isActivityOnForeground(
					App.getInstance().mainActivity,
					"com.garleto.garleto.Activity_Main")) {
				App.getInstance().mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						App.getInstance().mainActivity.contactFragment
								.updateTreeListView();
						App.getInstance().mainActivity.recentFragment
								.RefreshRecentListUI();
					}
				});
			}
		}

		if (App.getInstance().chatActivity != null) {
			if (CommonUtils.isActivityOnForeground(
					App.getInstance().chatActivity,
					"com.garleto.garleto.Activity_Chat")) {
				App.getInstance().chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						App.getInstance().chatActivity.RefreshUserPhoto();
					}
				});
			}
		}
	}

	/**
	 * Returns true after telling the listener about an update, which makes ptl_fun_login stop.
	 * Example: for "2.1.5", i is 3 and the simple version is "2.1"; two-part mode passes 3 to
	 * CommonUtils.compareStringLen and three-part mode passes 5. When that returns false, a true
	 * compare_ver reports value 12; otherwise, a current version not containing "2.1" reports
	 * value 10.
	 */
	private boolean check_new_version(String strVer, String strUrl,
			int iCheckType) {
		boolean bUpdate = false;

		// A null or one-character version means no update.
		if (strVer == null)
			return false;
		if (strVer.length() < 2)
			return false;

		int i = strVer.lastIndexOf(".");

		String strSimpleVer = strVer.substring(0, i);
		if (iCheckType == 3) { // 完整比较
			i = strVer.length();
		}

		String strCurVer = App.getInstance().getLongAppVersion();
		if (!CommonUtils.compareStringLen(strVer, strCurVer, i)) {
			if (CommonUtils.compare_ver(strVer, strCurVer, iCheckType)) {
				NotifyToJava(2, 12,
						(iCheckType == 2) ? strSimpleVer : strVer, "");
				bUpdate = true;
			} else {
				if (!strCurVer.contains(strSimpleVer)) {
					NotifyToJava(2, 10, strSimpleVer,
							"");
					bUpdate = true;
				}
			}
		}

		return bUpdate;
	}

	/**
	 * Used after a relogin to mark the session online and announce this client's state; bActive
	 * selects the foreground flags in update_my_state.
	 */
	public void LastLoginStep(boolean bActive) {

		m_iNetStateStep = EINS_KERNELSERVER_LOGINED;
		update_my_state(bActive);
	}

	private void update_my_state(boolean bActive) {

		ptl_imp_update_state protocol = new ptl_imp_update_state(def_protocol.PTL_CS_UPDATE_STATE, 512);

		protocol.iUserID = App.getInstance().m_currentUserUID;
		protocol.iState = (short) enum_user_state.EIM_STATE_Online.ordinal();
		protocol.iDeviceType = (short) enum_device_type.EUDT_Android.ordinal();
		protocol.iNetworkType = (short) enum_network_type.EUNT_WiFi.ordinal();

		// Active sends not-first-time and foreground; inactive sends first-time and not
		// foreground. User state is always online and network type always WiFi.
		if (bActive) {
			protocol.bFirstTime = false;
			protocol.bForAppBeingFront = true; // 表示是在前台显示
		} else {
			protocol.bFirstTime = true;
			protocol.bForAppBeingFront = false;
		}

		protocol.pack();

		m_socket.Send(protocol.GetBuffer(), protocol.GetPosition());
	}

	// 强制更新检测，当前不触发
	private boolean CheckUpdateInfoByForceUpdate(int iUpdateCustomPart,
			String szURL) {
		// Both arguments are ignored, so the custom update rule in ptl_fun_login always goes on to
		// the two-part check.
		return false;
	}
}
