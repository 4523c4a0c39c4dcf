package com.garleto.garleto;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.garleto.garleto.enumerate.enum_disk_type;
import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.fragment.Fragment_Club;
import com.garleto.garleto.fragment.Fragment_Contact;
import com.garleto.garleto.fragment.Fragment_Disk;
import com.garleto.garleto.fragment.Fragment_Profile;
import com.garleto.garleto.fragment.Fragment_Recent;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.interf.Interface_TransferEvent;
import com.garleto.garleto.login.Activity_Login;
import com.garleto.garleto.net.fun_message;
import com.garleto.garleto.push.Service_Badge;
import com.garleto.garleto.socket.fun_transferfile;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_disk_node;
import com.garleto.garleto.struct.tag_recent_node;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.FileOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen after login: recent chats, contacts (with clubs), cloud disk and profile tabs.
 * It receives the socket events (new, synced and revoked messages, offline and relogin), runs the
 * uploads and hears every transfer started with it as the listener.
 */
public class Activity_Main extends FragmentActivity implements Interface_TransferEvent,
		Interface_MemoryDownloadEvent, SearchView.OnQueryTextListener
{
	private static final int TAB_RECENT = 0;
	private static final int TAB_CONTACT = 1;
	private static final int TAB_DISK = 2;
	private static final int TAB_PROFILE = 3;

	public Fragment_Recent recentFragment;
	public Fragment_Contact contactFragment;
	public Fragment_Club clubFragment;
	public Fragment_Disk diskFragment;
	public Fragment_Profile profileFragment;
	/**
	 * Indexes: 0 recent, 1 contacts, 2 clubs, 3 disk, 4 profile.
	 */
	private Fragment[] fragments;
	private int currentFragmentIndex = -1;
	private int currentTabIndex = -1;
	// The contacts tab shows the clubs list while this is true.
	private boolean showClubList = false;

	private TextView tv_title;
	private Button btn_channel;
	private Button btn_contact_listview;
	private Button btn_club_listview;
	private View spn_disktype;
	private Button btn_refreshdisk;
	private Button btn_new;
	private TextView unread_msg_number;
	private View netErrorBar;
	private TextView tv_connect_errormsg;
	private ProgressBar progress_conneting;

	// The tab_* icons and the tab text colour draw the selected state.
	private ImageView[] tabIcons;
	private TextView[] tabTexts;

	//搜索结果列表，联系人页面搜索用户，云盘页面搜索文件
	public ListView searchList;
	private List<tag_user_data> searchContactResultList = new ArrayList<tag_user_data>();
	private List<tag_disk_node> searchDiskResultList = new ArrayList<tag_disk_node>();
	private MySearchAdapter searchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.getInstance().mainActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		App.getInstance().clacScreenSize(this);

		initView();
		InitSearchResultView();

		// The unread counts are loaded before the first tab shows them.
		readAllNoshownMessage();
		CheckHideClousdisk();
		SetFirstViewToShow();
		HandleIntentExtras(getIntent());

		App.getInstance().g_pushService.HuaWeiConnect(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		CheckHideClousdisk();
		HandleIntentExtras(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (recentFragment != null)
			recentFragment.RefreshRecentListUI();
		RefreshAllUnreadMessageCount();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (App.getInstance().mainActivity == this)
			App.getInstance().mainActivity = null;
	}

	// The fragments are built again in onCreate, so no fragment state is kept.
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	/**
	 * showfirst picks the first tab again; a notification tap (fromapppush) opens the recent tab,
	 * and shownbadget clears the notifications and their badge.
	 */
	private void HandleIntentExtras(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras == null) return;

		if (extras.getBoolean("shownbadget", false))
		{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		}

		if (extras.getBoolean("fromapppush", false))
			SelectBottomTab(TAB_RECENT);
		else if (extras.getBoolean("showfirst", false))
			SetFirstViewToShow();
	}

	private void initView()
	{
		recentFragment = new Fragment_Recent();
		contactFragment = new Fragment_Contact();
		clubFragment = new Fragment_Club();
		diskFragment = new Fragment_Disk();
		profileFragment = new Fragment_Profile();
		fragments = new Fragment[] { recentFragment, contactFragment, clubFragment, diskFragment, profileFragment };

		tv_title = (TextView) findViewById(R.id.btn_main_title);
		btn_channel = (Button) findViewById(R.id.btn_main_leftbut);
		btn_contact_listview = (Button) findViewById(R.id.btn_contact_listview);
		btn_club_listview = (Button) findViewById(R.id.btn_club_listview);
		spn_disktype = findViewById(R.id.spn_disktype);
		btn_refreshdisk = (Button) findViewById(R.id.btn_refreshdisk);
		btn_new = (Button) findViewById(R.id.btn_new);
		unread_msg_number = (TextView) findViewById(R.id.unread_msg_number);

		tv_connect_errormsg = (TextView) findViewById(R.id.tv_connect_errormsg);
		progress_conneting = (ProgressBar) findViewById(R.id.progress_conneting);
		// The banner is the included chat_neterror_item, the parent of its text.
		netErrorBar = (View) tv_connect_errormsg.getParent();
		netErrorBar.setVisibility(View.GONE);
		netErrorBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tries the kernel login at once instead of waiting for the reconnect timer.
				App.getInstance().g_netKernel.ReLogin();
			}
		});

		tabIcons = new ImageView[] { (ImageView) findViewById(R.id.ib_garleto), (ImageView) findViewById(R.id.ib_contact_list),
				(ImageView) findViewById(R.id.ib_cloudsdisk), (ImageView) findViewById(R.id.ib_profile) };
		tabTexts = new TextView[] { (TextView) findViewById(R.id.tv_garleto), (TextView) findViewById(R.id.tv_contact_list),
				(TextView) findViewById(R.id.tv_cloudsdisk), (TextView) findViewById(R.id.tv_profile) };

		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClicked(v);
			}
		};
		int[] tabIds = { R.id.re_recent_list, R.id.re_contact_list, R.id.re_cloudsdisk, R.id.re_profile,
				R.id.ib_garleto, R.id.ib_contact_list, R.id.ib_cloudsdisk, R.id.ib_profile };
		for (int i = 0; i < tabIds.length; i++)
			findViewById(tabIds[i]).setOnClickListener(tabListener);

		View.OnClickListener topListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopTapButtonClicked(v);
			}
		};
		btn_contact_listview.setOnClickListener(topListener);
		btn_club_listview.setOnClickListener(topListener);

		btn_refreshdisk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diskFragment.onDiskTopButtonClicked(v);
			}
		});
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diskFragment.onAddMenuButtonClick(v);
			}
		});

		btn_channel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.channel_top_pressed);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					v.setBackgroundResource(R.drawable.channel_top_normal);
				// false lets the click still happen.
				return false;
			}
		});
		btn_channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Main.this, Activity_Channel.class));
			}
		});
	}

	public void onTabClicked(View view)
	{
		switch (view.getId())
		{
		case R.id.re_recent_list:
		case R.id.ib_garleto:
			SelectBottomTab(TAB_RECENT);
			break;
		case R.id.re_contact_list:
		case R.id.ib_contact_list:
			SelectBottomTab(TAB_CONTACT);
			break;
		case R.id.re_cloudsdisk:
		case R.id.ib_cloudsdisk:
			SelectBottomTab(TAB_DISK);
			break;
		case R.id.re_profile:
		case R.id.ib_profile:
			SelectBottomTab(TAB_PROFILE);
			break;
		}
	}

	//联系人页面顶部的联系人/聊组切换按钮
	public void onTopTapButtonClicked(View view)
	{
		showClubList = (view.getId() == R.id.btn_club_listview);
		SetContactTopButtons();
		ShowFragment(showClubList ? 2 : 1);
	}

	private void SelectBottomTab(int tabIndex)
	{
		currentTabIndex = tabIndex;

		for (int i = 0; i < tabIcons.length; i++)
		{
			tabIcons[i].setSelected(i == tabIndex);
			tabTexts[i].setSelected(i == tabIndex);
		}

		tv_title.setVisibility((tabIndex == TAB_RECENT || tabIndex == TAB_PROFILE) ? View.VISIBLE : View.GONE);
		if (tabIndex == TAB_RECENT)
			tv_title.setText(R.string.maintab_but1);
		else if (tabIndex == TAB_PROFILE)
			tv_title.setText(R.string.maintab_but4);

		int contactVisible = (tabIndex == TAB_CONTACT) ? View.VISIBLE : View.GONE;
		btn_contact_listview.setVisibility(contactVisible);
		btn_club_listview.setVisibility(contactVisible);
		SetContactTopButtons();

		int diskVisible = (tabIndex == TAB_DISK) ? View.VISIBLE : View.GONE;
		spn_disktype.setVisibility(diskVisible);
		btn_refreshdisk.setVisibility(diskVisible);
		btn_new.setVisibility(diskVisible);

		// The results belong to the tab that searched.
		searchList.setVisibility(View.INVISIBLE);
		searchContactResultList.clear();
		searchDiskResultList.clear();
		searchAdapter.notifyDataSetChanged();

		int fragmentIndex = 0;
		if (tabIndex == TAB_CONTACT)
			fragmentIndex = showClubList ? 2 : 1;
		else if (tabIndex == TAB_DISK)
			fragmentIndex = 3;
		else if (tabIndex == TAB_PROFILE)
			fragmentIndex = 4;
		ShowFragment(fragmentIndex);
	}

	private void SetContactTopButtons()
	{
		Drawable nav = getResources().getDrawable(showClubList ? R.drawable.contact_list_top_normal : R.drawable.contact_list_top_pressed);
		btn_contact_listview.setCompoundDrawablesWithIntrinsicBounds(nav, null, null, null);
		Drawable nav2 = getResources().getDrawable(showClubList ? R.drawable.club_list_top_pressed : R.drawable.club_list_top_normal);
		btn_club_listview.setCompoundDrawablesWithIntrinsicBounds(nav2, null, null, null);
		btn_contact_listview.setTextColor(showClubList ? Color.LTGRAY : Color.WHITE);
		btn_club_listview.setTextColor(showClubList ? Color.WHITE : Color.LTGRAY);
	}

	/**
	 * Hides the shown fragment, adds the target once, then shows it. The transaction runs at once
	 * so isAdded is right on the next switch.
	 */
	private void ShowFragment(int index)
	{
		if (index == currentFragmentIndex) return;

		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentFragmentIndex >= 0)
			trx.hide(fragments[currentFragmentIndex]);
		if (!fragments[index].isAdded())
			trx.add(R.id.fragment_container, fragments[index]);
		trx.show(fragments[index]).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();

		currentFragmentIndex = index;
	}

	//隐藏云盘
	public void CheckHideClousdisk()
	{
		boolean bHide = App.getInstance().g_runPermission.GetCloudsDiskDisable();
		findViewById(R.id.re_cloudsdisk).setVisibility(bHide ? View.GONE : View.VISIBLE);
		if (bHide && currentTabIndex == TAB_DISK)
			SelectBottomTab(TAB_RECENT);
	}

	public void SetFirstViewToShow()
	{
		if (App.getInstance().g_Config.getAllRecentuser().size() > 0)
			SelectBottomTab(TAB_RECENT);
		else
			SelectBottomTab(TAB_CONTACT);
	}

	//完全退出登录，回到登录界面
	public void LogoutCompletely()
	{
		App.getInstance().SetLogout();
		App.getInstance().g_netKernel.Offline(true);
		App.getInstance().Loginout();
		// the shown lists must learn that their data is gone before they lay out again
		RefreshContactUIList();

		Intent intent = new Intent(this, Activity_Login.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	//网络断开
	public void Offlined()
	{
		tv_connect_errormsg.setText(R.string.nonetwork);
		progress_conneting.setVisibility(View.VISIBLE);
		netErrorBar.setVisibility(View.VISIBLE);

		if (App.getInstance().chatActivity != null)
			App.getInstance().chatActivity.ShowAnimationConnectingBar(true);
	}

	//断线重连成功
	public void ReloginSucceed()
	{
		netErrorBar.setVisibility(View.GONE);

		if (App.getInstance().chatActivity != null)
			App.getInstance().chatActivity.ShowAnimationConnectingBar(false);

		RefreshContactUIList();
	}

	//刷新联系人、聊组、最近会话列表
	public void RefreshContactUIList()
	{
		if (recentFragment != null)
			recentFragment.RefreshRecentListUI();
		if (contactFragment != null)
			contactFragment.RefreshContactListUI();
		if (clubFragment != null)
			clubFragment.RefreshClubListUI();
		if (profileFragment != null)
			profileFragment.refreshBaseInfo();
		RefreshAllUnreadMessageCount();
	}

	/**
	 * Reloads the unread state from the database: every received row not yet shown counts as
	 * unread for its user or club, and its conversation goes to the recent list.
	 */
	public void readAllNoshownMessage()
	{
		App app = App.getInstance();
		if (app.g_sqliteData == null) return;

		app.g_runUserList.ResetAllMessageCount();
		app.g_runClubList.ResetAllMessageCount();

		// Oldest first, so the last write of each conversation puts the newest on top.
		Map<String, tag_db_message> conversations = new LinkedHashMap<String, tag_db_message>();
		List<tag_db_message> list = app.g_sqliteData.getAllNoShownMessages();
		for (int i = 0; i < list.size(); i++)
		{
			tag_db_message msg = list.get(i);
			long flagID = app.getMessageFlagID(msg);
			if (msg.MainType == enum_msg_type.MDT_Main_Normal.ordinal())
				app.g_runUserList.userNewMessage(flagID, msg.RowID);
			else if (msg.MainType == enum_msg_type.MDT_Main_Club.ordinal())
				app.g_runClubList.userNewMessage(flagID, msg.RowID);
			else
				continue;

			String key = msg.MainType + ":" + flagID;
			conversations.remove(key);
			conversations.put(key, msg);
		}

		for (tag_db_message msg : conversations.values())
			app.g_Config.addRecentUserToConfigFile(msg.MainType, app.getMessageFlagID(msg));

		if (recentFragment != null)
			recentFragment.RefreshRecentListUI();
		RefreshAllUnreadMessageCount();
	}

	// The open chat shows this conversation.
	private boolean IsChatShowing(int mainType, long flagID)
	{
		Activity_Chat chat = App.getInstance().chatActivity;
		return chat != null && !chat.isFinishing() && chat.currentMsgType == mainType && chat.currentFlagID == flagID;
	}

	/**
	 * A new incoming message. In the open chat of its conversation it is shown, and marked read
	 * while the app is in front; otherwise it counts as unread. In the background a notification
	 * is posted.
	 */
	public void SocketNewMessage(short mainType, long flagID, tag_db_message msg)
	{
		App app = App.getInstance();
		boolean bForeground = CommonUtils.isAppOnForeground(this);
		boolean bShowing = IsChatShowing(mainType, flagID);
		boolean bRead = bShowing && bForeground;

		if (bShowing)
			app.chatActivity.AddMessageToShowByDB(msg);

		if (bRead)
		{
			app.g_sqliteData.SetMessageShown(msg.RowID);
			long xid = app.g_sqliteXID.get_xid_by_rowid_and_uid(msg.RowID, msg.SendID);
			if (xid > 0)
			{
				ArrayList<Long> xids = new ArrayList<Long>();
				xids.add(Long.valueOf(xid));
				fun_message.ReturnMessageState(flagID, enum_msg_data_state.MDS_Read.ordinal(), xids);
			}
		}
		else if (IsCounted(mainType, flagID, msg.RowID))
		{
			// stored while this screen started: readAllNoshownMessage in onCreate counted it
		}
		else if (mainType == enum_msg_type.MDT_Main_Normal.ordinal())
			app.g_runUserList.userNewMessage(flagID, msg.RowID);
		else if (mainType == enum_msg_type.MDT_Main_Club.ordinal())
			app.g_runClubList.userNewMessage(flagID, msg.RowID);

		app.addRecentUserToUIList(msg);
		RefreshAllUnreadMessageCount();

		if (!bRead)
		{
			if (bForeground)
				app.PlayNewMessageSound();
			else
				ShowBadgeNotification(mainType, flagID, msg);
			app.PlayNewMessageVibrate(300);
		}
	}

	// Posts the message through Service_Badge, which also sets the launcher badge.
	private void ShowBadgeNotification(short mainType, long flagID, tag_db_message msg)
	{
		App app = App.getInstance();
		if (!app.g_Config.LoadUserBool("config", "notify")) return;

		String title = "";
		tag_user_data sender = app.g_runUserList.FindUserNode(msg.SendID);
		if (sender != null)
			title = sender.name;
		if (mainType == enum_msg_type.MDT_Main_Club.ordinal())
		{
			tag_club_data club = app.g_runClubList.FindClubNode(flagID);
			if (club != null)
				title = club.name;
		}

		Intent intent = new Intent(this, Service_Badge.class);
		intent.putExtra("badgeCount", GetAllUnreadMessageCount());
		intent.putExtra("badgeid", msg.SendID);
		intent.putExtra("badgeTitle", title);
		intent.putExtra("badgeContent", app.convertMessageToLastMessage(msg));
		startService(intent);
	}

	/**
	 * A message read on another device or sent by this user elsewhere: it only updates the recent
	 * list and the open chat.
	 */
	public void SocketSyncMessage(short mainType, long flagID, tag_db_message msg)
	{
		if (IsChatShowing(mainType, flagID))
			App.getInstance().chatActivity.AddMessageToShowByDB(msg);

		App.getInstance().addRecentUserToUIList(msg);
	}

	//对方撤回了消息
	public void Response_Revoke_Message(long xid, long sendUID)
	{
		App app = App.getInstance();
		long rowid = app.g_sqliteXID.get_rowid_by_xid(xid);
		if (rowid <= 0) return;

		tag_db_message msg = app.g_sqliteData.getOneMessageDBData(rowid);
		if (msg == null) return;

		app.g_sqliteData.revoke_message_by_rowid(rowid);
		msg.MsgState = enum_msg_data_state.MDS_Revoked.ordinal();

		// A revoked message no longer counts as unread.
		Delete_Data_In_Message(msg);

		if (IsChatShowing(msg.MainType, app.getMessageFlagID(msg)))
			app.chatActivity.changeMessageToRevoked(rowid);

		app.RevokeRecentNode(msg);
	}

	// Whether the conversation's unread list holds this message row already.
	private boolean IsCounted(short mainType, long flagID, long rowID)
	{
		App app = App.getInstance();
		if (mainType == enum_msg_type.MDT_Main_Normal.ordinal())
		{
			tag_user_data user = app.g_runUserList.FindUserNode(flagID);
			return user != null && user.messageArray.contains(rowID);
		}
		tag_club_data club = app.g_runClubList.FindClubNode(flagID);
		return club != null && club.messageArray.contains(rowID);
	}

	//删除消息时，去掉它在未读列表中的记录
	public void Delete_Data_In_Message(tag_db_message msg)
	{
		App app = App.getInstance();
		long flagID = app.getMessageFlagID(msg);
		Long rowid = Long.valueOf(msg.RowID);

		if (msg.MainType == enum_msg_type.MDT_Main_Normal.ordinal())
		{
			tag_user_data user = app.g_runUserList.FindUserNode(flagID);
			if (user != null && user.messageArray.remove(rowid))
				user.messageCount = user.messageArray.size();
		}
		else if (msg.MainType == enum_msg_type.MDT_Main_Club.ordinal())
		{
			tag_club_data club = app.g_runClubList.FindClubNode(flagID);
			if (club != null && club.messageArray.remove(rowid))
				club.messageCount = club.messageArray.size();
		}

		RefreshAllUnreadMessageCount();
	}

	// Sum of the unread counts of every conversation in the recent list.
	private int GetAllUnreadMessageCount()
	{
		int total = 0;
		List<tag_recent_node> list = App.getInstance().g_Config.getAllRecentuser();
		for (int i = 0; i < list.size(); i++)
		{
			tag_recent_node node = list.get(i);
			if (node.flagType == enum_msg_type.MDT_Main_Club.ordinal())
			{
				tag_club_data club = App.getInstance().g_runClubList.FindClubNode(node.flagID);
				if (club != null) total += club.messageCount;
			}
			else
			{
				tag_user_data user = App.getInstance().g_runUserList.FindUserNode(node.flagID);
				if (user != null) total += user.messageCount;
			}
		}
		return total;
	}

	//刷新未读消息总数
	public void RefreshAllUnreadMessageCount()
	{
		int total = GetAllUnreadMessageCount();
		if (total > 0)
		{
			unread_msg_number.setText(total > 99 ? "99+" : "" + total);
			unread_msg_number.setVisibility(View.VISIBLE);
		}
		else
		{
			unread_msg_number.setVisibility(View.GONE);
		}

		Activity_Chat chat = App.getInstance().chatActivity;
		if (chat != null && !chat.isFinishing())
			chat.UpdateUnreadMessageCount(total);
	}

	/**
	 * Uploads a file to the cloud server's upload port, the twin of App.needDownloadObject. The
	 * progress entry is made first, so a sent row finds it by the hash's serial and the row id.
	 */
	public void needUploadObject(String local_filename, String id, short file_type, short tag_type, short msg_type, int flag_id, tag_db_message db_msg)
	{
		App app = App.getInstance();
		String server_address = app.g_runBase.GetCloudServerIP();
		int server_port = app.g_runBase.GetCloudServerUploadPort() & 0xFFFF;

		tag_transfer_object obj = new tag_transfer_object();
		obj.globalSerialID = app.g_runSerialID.AddHashObject(id);
		obj.dbRowID = (db_msg != null) ? db_msg.RowID : 0;
		obj.IsSend = true;
		obj.LocalFilename = local_filename;
		obj.MsgType = msg_type;
		obj.FileType = file_type;
		obj.ObjDataType = tag_type;
		obj.FlagID = flag_id;
		obj.ObjHash = id;

		app.g_transferNotify.AddObjectUI(obj.globalSerialID, obj.dbRowID);

		new fun_transferfile(server_address, server_port, obj, db_msg, 0, 0, this);
	}

	//上传下载进度，由传输线程回调
	@Override
	public void Interface_TransferEvent(final tag_transfer_object obj, final tag_db_message msg, final int percent)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TransferEventOnUI(obj, percent);
			}
		});
	}

	private void TransferEventOnUI(tag_transfer_object obj, int percent)
	{
		App app = App.getInstance();
		boolean bFinished = (percent == 100);

		// Downloads are written to a .tmp file that gets its real name at the end.
		if (bFinished && !obj.IsSend)
			app.RenameDownloadedFile(obj);

		app.g_transferNotify.UpdateObjectUI(obj.globalSerialID, obj.dbRowID, percent);

		if (obj.FileType == enum_msg_file_type.MFT_User_Photo.ordinal())
		{
			if (bFinished)
			{
				long uid = obj.FlagID;
				if (obj.IsSend)
				{
					// My new photo replaces my cached one.
					uid = app.m_currentUserUID;
					FileOperation.copyFileByFilename(obj.LocalFilename, app.getUserPhotoFilename(uid));
				}
				app.g_photoCache.UserPhotoFinishDownload(uid);
				app.refreshUserPhotoInList();
				if (profileFragment != null)
					profileFragment.refreshPhoto();
			}
		}
		else if (obj.FileType == enum_msg_file_type.MFT_Cloud_File.ordinal() && obj.dbRowID == 0 && !obj.IsSend)
		{
			// A cloud disk file.
			if (bFinished)
			{
				tag_disk_node node = app.g_runDiskList.findDiskNode(obj.globalSerialID);
				if (node != null)
					node.Existed = true;
			}
			if (diskFragment != null && diskFragment.isAdded())
			{
				if (!diskFragment.updateFileNodeProgress(obj, percent) && bFinished)
				{
					diskFragment.setFileNodeExisted(obj.globalSerialID);
					diskFragment.refreshDiskTreeList();
				}
			}
		}
		else if (bFinished && obj.dbRowID > 0)
		{
			// A chat picture, voice or file.
			Activity_Chat chat = app.chatActivity;
			if (chat != null && !chat.isFinishing())
				chat.RefreshMessageList(obj.dbRowID);
		}

		if (bFinished)
			app.g_transferNotify.DelObjectUI(obj.globalSerialID, obj.dbRowID);
	}

	//云盘列表下载完成
	@Override
	public void Interface_Memory_DownloadEvent(int fileType, boolean success, byte[] data, int length)
	{
		if (fileType == enum_msg_file_type.MFT_Memory_CloudsDisk.ordinal())
		{
			if (diskFragment != null && diskFragment.isAdded())
				diskFragment.updateTreeListView();
		}
	}

	@Override
	public void Interface_Memory_DownloadEvent_ConnectFaild(int fileType, int retcode)
	{
	}

	//搜索结果视图
	private void InitSearchResultView()
	{
		searchList = (ListView) findViewById(R.id.lv_searchresult);
		searchAdapter = new MySearchAdapter(this);
		searchList.setAdapter(searchAdapter);

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				App.getInstance().HideKeyboard(searchList);
				if (currentTabIndex == TAB_DISK)
					OpenDiskSearchNode(searchDiskResultList.get(arg2));
				else
					App.getInstance().OpenChatView(Activity_Main.this, searchContactResultList.get(arg2).uid, 0L);
			}
		});

		searchList.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				App.getInstance().HideKeyboard(v);
				return false;
			}
		});
	}

	/**
	 * Opens a found disk file, or downloads it first the way Fragment_Disk does. Folders are
	 * ignored.
	 */
	private void OpenDiskSearchNode(tag_disk_node node)
	{
		if (node.isdir) return;

		App app = App.getInstance();
		String filename = app.getCloudsDiskFilename(node.name, node.type);
		if (new File(filename).exists())
		{
			startActivity(FileOperation.openFileForThridPart(filename));
			return;
		}

		long flagID = app.getCurrentUserUID();
		if (node.type == enum_disk_type.CFT_Dept.ordinal())
		{
			tag_user_data user = app.g_runUserList.FindUserNode(app.getCurrentUserUID());
			if (user != null)
				flagID = user.GetDeptID();
		}
		app.g_transferNotify.AddObjectUI(node.globalSerialID, 0L);
		app.needDownloadObject(node.globalSerialID, filename, node.hash,
				(short) enum_msg_file_type.MFT_Cloud_File.ordinal(),
				(short) enum_object_data_type.EOT_FF.ordinal(),
				(short) node.type, (int) flagID, 0, this);
	}

	//当搜索输入变化的时候：联系人页面搜索用户，云盘页面搜索文件
	public boolean onQueryTextChange(String newText)
	{
		searchContactResultList.clear();
		searchDiskResultList.clear();

		if (TextUtils.isEmpty(newText))
		{
			searchList.setVisibility(View.INVISIBLE);
		}
		else
		{
			searchList.setVisibility(View.VISIBLE);
			searchList.bringToFront();

			if (currentTabIndex == TAB_DISK)
				App.getInstance().g_runDiskList.SearchDiskFile(newText.toLowerCase(), searchDiskResultList);
			else
				App.getInstance().g_runUserList.SearchUsers(newText.toLowerCase(), searchContactResultList);
		}
		searchAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0)
	{
		return false;
	}

	/**
	 * Back sends the app to the home screen and keeps this screen, like Activity_Transmit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	class SearchView_ItemUINode
	{
		public ImageView avatar;
		public TextView name;
		public TextView detail;
	}

	/**
	 * Shows the user results on the contacts tab and the file results on the disk tab.
	 */
	private class MySearchAdapter extends BaseAdapter
	{
		private Context context;

		public MySearchAdapter(Context context)
		{
			this.context = context;
		}

		private boolean isDisk()
		{
			return currentTabIndex == TAB_DISK;
		}

		public int getCount()
		{
			return isDisk() ? searchDiskResultList.size() : searchContactResultList.size();
		}

		public Object getItem(int arg0)
		{
			if (isDisk())
				return searchDiskResultList.get(arg0);
			return searchContactResultList.get(arg0);
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}

		// Two row kinds, so a recycled row is reused only when it is of the same kind.
		public int getViewTypeCount()
		{
			return 2;
		}

		public int getItemViewType(int position)
		{
			return isDisk() ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			SearchView_ItemUINode holder;
			if (convertView == null)
			{
				holder = new SearchView_ItemUINode();
				if (isDisk())
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_disk, null);
					holder.avatar = (ImageView) convertView.findViewById(R.id.disk_icon);
					holder.name = (TextView) convertView.findViewById(R.id.disk_name);
					holder.detail = (TextView) convertView.findViewById(R.id.disk_detail);
					convertView.findViewById(R.id.disk_node_icon).setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.transfer_progress).setVisibility(View.GONE);
				}
				else
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_user, null);
					holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
					holder.name = (TextView) convertView.findViewById(R.id.user_name);
					holder.detail = (TextView) convertView.findViewById(R.id.user_show);
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (SearchView_ItemUINode) convertView.getTag();
			}

			if (isDisk())
			{
				tag_disk_node node = searchDiskResultList.get(position);
				holder.name.setText(node.name);
				holder.detail.setText(node.isdir ? "" + node.subList.size() : node.sizeStr);
				holder.avatar.setBackgroundResource(node.isdir ? R.drawable.disk_dir : node.FileIconResID);
			}
			else
			{
				tag_user_data user = searchContactResultList.get(position);
				holder.name.setText(user.name);
				holder.detail.setText(user.show);
				boolean bOffline = (user.State >= enum_user_state.EIM_STATE_Hide.ordinal());
				App.getInstance().SetUserAvatar(holder.avatar, user.uid, user.sex, bOffline);
			}
			return convertView;
		}
	}
}
