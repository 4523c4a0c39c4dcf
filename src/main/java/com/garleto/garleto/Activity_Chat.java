/*
 * Runs the chat screen for one conversation, either with a single user or with a club, which are
 * told apart by currentMsgType and currentFlagID. onCreate reads the target from the intent,
 * builds the input bar (text, five emoji pages, press-to-talk voice, photos and files) and loads
 * recent rows from the local database into a ChatMessageAdapter, marking unread ones as read. Each
 * send path builds a row through fun_message.CompareMessageForSend, sends or uploads it, then
 * shows it through AddMessageToShowByDB. A long press stores the touched row in m_menu_db_tag, and
 * the context menu, revoke and forward dialog all act on that shared field. Most other state lives
 * in App.getInstance() singletons.
 */
package com.garleto.garleto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garleto.garleto.chat.ChatEmojiGridView;
import com.garleto.garleto.chat.ChatEmojiGridViewAdapter;
import com.garleto.garleto.chat.ChatEmojiGridViewPagerAdapter;
import com.garleto.garleto.chat.ChatMessageAdapter;
import com.garleto.garleto.chat.SaveImageTask;
import com.garleto.garleto.control.CtlPasteEditText;
import com.garleto.garleto.emoji.EmojiOpener;
import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.enumerate.enum_user_purview;
import com.garleto.garleto.interf.Interface_RecordVoice;
import com.garleto.garleto.net.fun_message;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_message_revoke;
import com.garleto.garleto.speex.SpeexRecorder;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_object_get;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.FileOperation;
import com.garleto.garleto.utils.SelectPhotoLibrary;
import com.garleto.garleto.widget.Activity_Preview;
import com.garleto.garleto.widget.PullToRefreshView;
import com.garleto.garleto.widget.WidgetTransformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Chat extends FragmentActivity implements PullToRefreshView.OnHeaderRefreshListener, OnClickListener, Interface_RecordVoice
{
	public final static String COPY_IMAGE = "EASEMOBIMG";
	/**
	 * Row that the context menu and transmitMessage act on. It is set by the list's long-click
	 * listener before the menu is shown, and is reassigned to a clone when a forward is confirmed.
	 */
	private tag_db_message m_menu_db_tag;
	/**
	 * Request code for the file chooser. onActivityResult also uses AppDefine.REQUEST_CODE_CAMERA
	 * and the two REQUEST_CODE_SELECT_PHOTO codes, so all of these must stay distinct.
	 */
	private int FILE_SELECT_CODE = 1333; 
	/**
	 * Created on the first press-to-talk and reused after that, so every later recording writes to
	 * the same temp file.
	 */
	private SpeexRecorder speex_recorder;
	/**
	 * Starts empty and is filled on the first recording from App.getTempFilename with the ".snd"
	 * suffix. Interface_FinishRecording hashes, measures and copies this same file.
	 */
	public String speex_temp_filename = "";
	/**
	 * Holds the ordinal of MDT_Main_Normal or MDT_Main_Club. loadChatActivityData sets it, and the
	 * send, load, permission and menu code all branch on it.
	 */
	public int currentMsgType = enum_msg_type.MDT_Main_Normal.ordinal();
    /**
     * Peer uid in a one-to-one chat or club cid in a club chat. It is cast to int when passed to
     * the send and upload helpers.
     */
    public long currentFlagID = 0;
    private CtlPasteEditText textedit_message;
    private ListView listview_message;
    private LinearLayout layout_pressspeak;
    private RelativeLayout layout_edittext,layout_recording_container;
    private Button button_more, button_send, button_keyboard_mode, button_voice_mode, button_back;
    
    private LinearLayout layout_bottom_container;
    private LinearLayout layout_accessory_container;
    private LinearLayout layout_emoji_container;
    private ViewPager viewpager_emoji;
    
    private ImageView imageview_emoticons_normal, imageview_emoticons_checked;
    private File cameraFile;
    public PowerManager.WakeLock power_wakeLock;
    private TextView textview_recording_hint;
    private ImageView imageview_micphone,imageview_setting,imageview_setting_club;
    private Drawable[] drawable_micphone_images;
    private boolean haveMoreData = true;
    private ChatMessageAdapter messageAdapter;
    private boolean	isloading;
    public long playMsgId = 0;
    PullToRefreshView mPullToRefreshView;
    /**
     * Number of recent rows last asked from the database. loadLastFewDBLog sets it first, and each
     * pull-down adds 5 before reloading.
     */
    private int lastMessageCount = 0;
    
    /**
     * SpeexRecorder is handed this handler and posts a level in msg.what. The handler is created
     * while the activity is constructed, so its messages run on the main thread, where touching
     * the mic image view is allowed.
     */
    @SuppressLint({ "HandlerLeak", "ClickableViewAccessibility", "InflateParams" })
	private Handler micImageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Levels above the last index are clamped. With the 14 frames loaded in initView, a
            // level of 20 shows frame index 13.
            int level = msg.what; 
            if (level > drawable_micphone_images.length - 1)
                level = drawable_micphone_images.length - 1;

            imageview_micphone.setImageDrawable(drawable_micphone_images[level]);
            imageview_micphone.invalidate();
        }
    };
    
    /**
     * Press-to-talk gesture on layout_pressspeak. Pressing starts recording, dragging above the
     * button switches the hint to "release to cancel", and releasing either keeps or discards the
     * temp file.
     */
    class PressToSpeakListen implements View.OnTouchListener
    {
        @SuppressLint({ "ClickableViewAccessibility", "Wakelock" })
		@Override
        public boolean onTouch(View v, MotionEvent event)
        {
        	// These checks run on ACTION_DOWN only, so a started recording is always stopped.
        	// Returning false there means Android sends no further events for that touch.
        	if(event.getAction() == MotionEvent.ACTION_DOWN && !checkSendPermission(enum_user_purview.EM_USER_PERMISSION_SEND_MESSAGE.ordinal())) return false;
        	// Recording is refused while offline, so no temp file is made for a message that could
        	// not be sent.
        	if(event.getAction() == MotionEvent.ACTION_DOWN && !App.getInstance().g_netKernel.IsOnline())
        	{
        		ShowOfflineTipsText();
        		return false;
        	}
        	
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // The recorder needs external storage, so the press is refused before anything
                    // is shown or locked.
                    if (!CommonUtils.isExitsSdcard())
                    {
                    	String msg = App.getInstance().chatActivity.getString(R.string.audio_needsdcard);
                        Toast.makeText(Activity_Chat.this, msg, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try
                    {
                        v.setPressed(true);
                        power_wakeLock.acquire();
            			layout_recording_container.setVisibility(View.VISIBLE);
                        textview_recording_hint.setText(getString(R.string.move_up_to_cancel));
                        textview_recording_hint.setBackgroundColor(Color.TRANSPARENT);
                        // Removes the file left by the previous recording before a new one is
                        // written to the same name.
                        FileOperation.DeleteSingleFile(speex_temp_filename);
                        // The file name is fixed when the recorder is built, so it is tied to the
                        // chat that was open at the first press.
                        if (speex_recorder == null)
                        {
                        	speex_temp_filename = App.getInstance().getTempFilename(currentFlagID, ".snd");
                        	speex_recorder = new SpeexRecorder(speex_temp_filename,Activity_Chat.this,micImageHandler);
                        }
                        else
                        	speex_recorder.setRecording(false);
                        // Each press runs the shared recorder on a new thread. Recording is then
                        // switched on from the UI thread.
                        Thread th = new Thread(speex_recorder);
                        th.start();
                        speex_recorder.setRecording(true);
                        
                    }
                    catch (Exception e)
                    {
                        // Undoes what the down branch may already have done: it releases the wake
                        // lock, stops recording, deletes the partial file and hides the overlay.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (power_wakeLock.isHeld()) power_wakeLock.release();
                        
                        speex_recorder.setRecording(false);
                        FileOperation.DeleteSingleFile(speex_temp_filename);
                        layout_recording_container.setVisibility(View.INVISIBLE);
                        Toast.makeText(Activity_Chat.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                    
                case MotionEvent.ACTION_MOVE:
                    // Y is relative to the button, so a negative value means the finger is above
                    // its top edge. That is the cancel zone.
                    if (event.getY() < 0)
                    {
                        textview_recording_hint.setText(getString(R.string.release_to_cancel));
                        textview_recording_hint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    }
                    else
                    {
                        textview_recording_hint.setText(getString(R.string.move_up_to_cancel));
                        textview_recording_hint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                    
                // A cancelled gesture, e.g. one a parent takes over, drops the recording as a
                // release above the button does.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The overlay and the wake lock are dropped before the recording is judged, so
                    // both end on every release path.
                    v.setPressed(false); 
                    layout_recording_container.setVisibility(View.INVISIBLE);
                    if (power_wakeLock.isHeld()) power_wakeLock.release();
                    // A discarded take has its file deleted. Interface_FinishRecording returns
                    // without sending when the file is missing.
                    if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        speex_recorder.setRecording(false);
                        FileOperation.DeleteSingleFile(speex_temp_filename);
                    }
                    else
                    {
                        speex_recorder.setRecording(false);
                    }
                    return true;
                // Any other action only hides the recording overlay.
                default:
                	layout_recording_container.setVisibility(View.INVISIBLE);
                    return false;
            }
        }
    }
    
	
	/**
	 * Order matters. chatActivity must be set before the list's long-click listener runs, and
	 * loadChatActivityData creates messageAdapter, which loadLastFewDBLog and ScrollToBottom then
	 * use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_chat);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.chat_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		// Other code reaches this screen through the App singleton. The long-click listener, for
		// example, calls chatActivity.setMenuLongPressDbTag.
		App.getInstance().chatActivity = this;
		LoadChatBackgroundImage();
		
		App.getInstance().g_Config.ReadChatFontSize();
		// Sets the conversation target and builds every view. Both must be done before messages
		// are read from the database.
		loadChatActivityData();
		loadLastFewDBLog();
		
		ScrollToBottom();
		
	}
    
    @Override
	public void onResume()
	{
		super.onResume();
		// The connecting spinner is shown while the network kernel reports offline. The check runs
		// again each time the screen returns to the front.
		ShowAnimationConnectingBar(!App.getInstance().g_netKernel.IsOnline());
	}
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	//预览
	public void openPreviewView(Bundle bundle)
	{
	    // The caller's bundle is passed to Activity_Preview as its extras.
	    Intent intent = new Intent();
	    intent.setClass(this, Activity_Preview.class);
	    intent.putExtras(bundle);
	    startActivity(intent);
	}
	
	//转发
	public void transmitMessage(final tag_user_data tag_user,final tag_club_data tag_club)
	{
		// Closes App's transmitActivity, then asks for confirmation before sending a copy of
		// m_menu_db_tag to the chosen user or club. The title falls back to tag_club.name when
		// tag_user is null, so at least one of the two must be non-null.
		App.getInstance().transmitActivity.finish();
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    String strPrefix = getString(R.string.msg_sendto);
	    
	    if(tag_user != null)
	    	builder.setTitle(strPrefix + " " + tag_user.name);
	    else
	    	builder.setTitle(strPrefix + " " + tag_club.name);
	    
	    // Shows a shortened preview of the forwarded text, so the user sees what will be sent.
	    builder.setMessage(App.getInstance().convertMessageToShort(m_menu_db_tag.MsgBuffer,false));
	    
	    // The push text is built once from the original row, before the dialog is answered.
	    final String strPushMessage =  App.getInstance().createPushMessage(m_menu_db_tag.MsgBuffer);
	    
	    builder.setPositiveButton(getString(R.string.msg_send), new DialogInterface.OnClickListener() 
	    {
	    	// The clone keeps the row already shown in this chat unchanged. Only the copy gets the
	    	// new sender, receiver, type and state before it is stored and sent.
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		//添加并发送消息
	    		m_menu_db_tag = (tag_db_message) m_menu_db_tag.clone();
	    		if(tag_user != null)
	    		{
	    			m_menu_db_tag.SendID 		= App.getInstance().m_currentUserUID;
	    			m_menu_db_tag.RecvID 		= tag_user.uid;
	    			m_menu_db_tag.MainType 		= (short)enum_msg_type.MDT_Main_Normal.ordinal();
	    		}
	    		else if(tag_club != null)
	    		{
	    			m_menu_db_tag.SendID 		= App.getInstance().m_currentUserUID;
	    			m_menu_db_tag.RecvID 		= tag_club.cid;
	    			m_menu_db_tag.MainType 		= (short)enum_msg_type.MDT_Main_Club.ordinal();
	    		}
	    		
	    		// The forwarded copy is stored as read because it is outgoing.
	    		m_menu_db_tag.MsgState = enum_msg_data_state.MDS_Read.ordinal();
	    		App.getInstance().g_sqliteData.addMessageData(m_menu_db_tag);
				// The copy is stored first and then sent, in the same order as the confirm path
				// uses.
				fun_message.SendPtlMessage_Go(m_menu_db_tag,strPushMessage);
				
				//判断是否要求发送Object 
				new Handler().postDelayed(new Runnable()
				{
	                public void run()
	                {
	                	// Runs one second after sending. Each hash split out of ObjHash gets a
	                	// serial id and is passed to ObjectIsAlreadySent, so attached objects are
	                	// not uploaded again. An empty or blank ObjHash skips this step.
	                	if(m_menu_db_tag.ObjHash.trim().length() > 0)
	                	{
	                		List<tag_object_get> _objectList = App.getInstance().g_objGetPool.SplitHashBuffer(m_menu_db_tag.ObjHash);
	                		int _objectCount = _objectList.size();
	                		
	                		for(int i = 0;i < _objectCount;++i)
		                	{
		                		tag_object_get _objNode = _objectList.get(i);
		                		tag_transfer_object tag = new tag_transfer_object();
				    			tag.globalSerialID 		= App.getInstance().g_runSerialID.AddHashObject(_objNode.ObjHash);
				    			tag.MsgType             = m_menu_db_tag.MainType;
				    			tag.FlagID              = m_menu_db_tag.RecvID;
				    			tag.FileType            = (short) enum_msg_file_type.MFT_Cloud_Object.ordinal();
				    			tag.ObjDataType         = m_menu_db_tag.ObjDataType;
				    			tag.ObjHash             = _objNode.ObjHash;
				    			
								fun_message.ObjectIsAlreadySent(tag);
		                	}
	                	}
	                }
                }, 1000);
				
				//刷新《最近会话》
				App.getInstance().addRecentUserToUIList(m_menu_db_tag);
	    	}
	    });
	    
	    builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		dialog.dismiss();
	    	}
	    });
	    
	    builder.show();
	}
	
    /**
     * Called from the list's long-click listener just before the context menu opens.
     * onCreateContextMenu and onContextItemSelected both read what is stored here.
     */
    public void setMenuLongPressDbTag(tag_db_message dbTag)
    {
    	this.m_menu_db_tag = dbTag;
    }
    
    @Override
   	public void onContextMenuClosed(Menu menu)
   	{
	    super.onContextMenuClosed(menu);
	    // Clears App's long-press flag when the menu closes, whether or not an item was chosen.
	    App.getInstance().m_bIsLongPressEvent = false;
	}
	
    /**
     * Item ids are the AppDefine.DEF_MENU_* values that onContextItemSelected switches on. The
     * order value equals the id, so items appear in id order. Revoke is offered only when the
     * server's revoke window is positive. MESSAGE_TYPE_SENT_FILE is what selectFileToSend assigns
     * to an outgoing file.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Without a long-pressed row there is nothing to act on, so the menu stays empty.
    	if(m_menu_db_tag == null) return;
    	
    	if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_TXT)//文字
    	{
    		menu.add(0, AppDefine.DEF_MENU_COPY, AppDefine.DEF_MENU_COPY, getString(R.string.msg_copy));
		}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_TXT)
    	{
    		
    		menu.add(0, AppDefine.DEF_MENU_COPY, AppDefine.DEF_MENU_COPY, getString(R.string.msg_copy));
    		// A revoke window of zero or less from the server hides revoke for every sent type.
    		// Menu_Revoke_Message checks the same value again.
    		if(App.getInstance().g_runBase.GetMessageRevokeSeconds() > 0)
    			menu.add(0, AppDefine.DEF_MENU_REVOKE, AppDefine.DEF_MENU_REVOKE, getString(R.string.msg_revoke));
    	}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_IMAGE)
    	{
    		if(App.getInstance().g_runBase.GetMessageRevokeSeconds() > 0)
    			menu.add(0, AppDefine.DEF_MENU_REVOKE, AppDefine.DEF_MENU_REVOKE, getString(R.string.msg_revoke));
    	}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_IMAGE)
    	{
    		menu.add(0, AppDefine.DEF_MENU_SAVEPHOTO, AppDefine.DEF_MENU_SAVEPHOTO, getString(R.string.msg_savephoto));
    	}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_VOICE)//语音
    	{
    		menu.add(0, AppDefine.DEF_MENU_PLAYVOICE_S, AppDefine.DEF_MENU_PLAYVOICE_S, getString(R.string.msg_playvoices));
			menu.add(0, AppDefine.DEF_MENU_PLAYVOICE_L, AppDefine.DEF_MENU_PLAYVOICE_L, getString(R.string.msg_playvoicel));
			if(App.getInstance().g_runBase.GetMessageRevokeSeconds() > 0)
    			menu.add(0, AppDefine.DEF_MENU_REVOKE, AppDefine.DEF_MENU_REVOKE, getString(R.string.msg_revoke));
    	}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_VOICE)
    	{
    		// Received voice can only be played once its file exists locally. Received files
    		// instead get either open or download.
    		if(m_menu_db_tag.Existed)
    		{
    			menu.add(0, AppDefine.DEF_MENU_PLAYVOICE_S, AppDefine.DEF_MENU_PLAYVOICE_S, getString(R.string.msg_playvoices));
				menu.add(0, AppDefine.DEF_MENU_PLAYVOICE_L, AppDefine.DEF_MENU_PLAYVOICE_L, getString(R.string.msg_playvoicel));
    		}
    	}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_FILE)//文件
    	{
    		if(m_menu_db_tag.Existed) 
    		{
    			menu.add(0, AppDefine.DEF_MENU_CLICKOPEN, AppDefine.DEF_MENU_CLICKOPEN, getString(R.string.msg_clickopen));
    		}
    		else 
    		{
    			menu.add(0, AppDefine.DEF_MENU_CLICKDOWNLOAD, AppDefine.DEF_MENU_CLICKDOWNLOAD, getString(R.string.msg_clickdownload));
    		}
    	}
    	else if(m_menu_db_tag.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_FILE)
    	{
    		menu.add(0, AppDefine.DEF_MENU_CLICKOPEN, AppDefine.DEF_MENU_CLICKOPEN, getString(R.string.msg_clickopen));
    		if(App.getInstance().g_runBase.GetMessageRevokeSeconds() > 0)
    			menu.add(0, AppDefine.DEF_MENU_REVOKE, AppDefine.DEF_MENU_REVOKE, getString(R.string.msg_revoke));
    	}
    	
    	// Forward and delete are added for every row, whatever its UI type.
    	menu.add(0, AppDefine.DEF_MENU_FORWARD, AppDefine.DEF_MENU_FORWARD, getString(R.string.msg_forward));
    	menu.add(0, AppDefine.DEF_MENU_DELETE, AppDefine.DEF_MENU_DELETE, getString(R.string.msg_delete));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
	{    
    	// Returns false without a stored row, so the menu item stays unhandled.
    	if(m_menu_db_tag == null) return false;
    	
    	switch (item.getItemId()) 
    	{
	    	case AppDefine.DEF_MENU_COPY://复制
	    		// Copies MsgBuffer as plain text. For a sent file this is "/ff:1:" plus the full
	    		// local path, as set by selectFileToSend.
	    		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("ST", m_menu_db_tag.MsgBuffer);
				cm.setPrimaryClip(clip);
        		break;
	    	case AppDefine.DEF_MENU_SAVEPHOTO://保存图片
	    		// Saving runs in an AsyncTask, so the file copy stays off the main thread.
	    		new SaveImageTask().execute(m_menu_db_tag.ObjFilename);
	    		break;
	    	case AppDefine.DEF_MENU_CLICKOPEN://点击打开
	    		fileClickOperation(m_menu_db_tag);
	    		break;
	    	case AppDefine.DEF_MENU_CLICKDOWNLOAD://点击下载
	    		fileClickOperation(m_menu_db_tag);
	    		break;
	    	case AppDefine.DEF_MENU_PLAYVOICE_L:
	    		// The second argument is false for DEF_MENU_PLAYVOICE_L and true for
	    		// DEF_MENU_PLAYVOICE_S. Both play the row's ObjFilename.
	    		m_menu_db_tag.voicePlayer.playVoice(m_menu_db_tag.ObjFilename, false);
	    		break;
	    	case AppDefine.DEF_MENU_PLAYVOICE_S:
	    		m_menu_db_tag.voicePlayer.playVoice(m_menu_db_tag.ObjFilename, true);
	    		break;
	    	case AppDefine.DEF_MENU_FORWARD://转发
	    		// Opens the picker. m_menu_db_tag keeps the row to forward until transmitMessage
	    		// is called.
	    		Intent intent = new Intent();
        		intent.setClass(this,  Activity_Transmit.class);
        		startActivity(intent);
	    		break;
	    	case AppDefine.DEF_MENU_REVOKE://撤回
	    		Menu_Revoke_Message();
	    		break;
	    	case AppDefine.DEF_MENU_DELETE://删除
	    		// Delete order: the main activity's message data first, then the database row,
	    		// then the adapter entry and a refresh, then the conversation's last-message node
	    		// so the recent list shows what came before.
	    		App.getInstance().mainActivity.Delete_Data_In_Message(m_menu_db_tag);
	    		
	    		App.getInstance().g_sqliteData.deleteByRowID(m_menu_db_tag.RowID);
	    		
	    		messageAdapter.deleteMessage(m_menu_db_tag.RowID);
	    		messageAdapter.refresh();
	    		App.getInstance().refreshLastMessageNode(currentMsgType, currentFlagID);
	    		
	    		break;
    	}
    	
    	return true;
	}
    
    private void Menu_Revoke_Message()
    {
    	// Revoke is done only inside the server's window. For example, with 120 seconds allowed, a
    	// message sent 130 seconds ago gets a toast naming the limit and nothing is sent.
    	int revokeSeconds = App.getInstance().g_runBase.GetMessageRevokeSeconds();
		if(revokeSeconds <= 0) return;
		
		if(CommonUtils.calcSecondsPast(m_menu_db_tag.MsgTime) > revokeSeconds)
		{
			String tipsText_A = getString(R.string.msg_revokeer);
			String tipsText_B = getString(R.string.msg_revoketime);
			String seconds = String.valueOf(revokeSeconds);
			
			@SuppressWarnings("deprecation")
			Toast toast = Toast.makeText(App.getInstance().getApplicationContext(), "\r\n" + tipsText_A + " " + seconds + " " + tipsText_B + "\r\n", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// The XID is looked up with uid 0 here. loadLastMessage looks up received rows with the
		// peer or sender id instead.
		long xid = App.getInstance().g_sqliteXID.get_xid_by_rowid_and_uid(m_menu_db_tag.RowID, 0);
		
		// The revoke request carries the XID and this user's uid, and for one-to-one chats also
		// the receiver's uid. It is packed and sent on the network kernel.
		ptl_imp_message_revoke ptl = new ptl_imp_message_revoke(def_protocol.PTL_MESSAGE_REVOKE, 0X100);
		ptl.iXID       = xid;
		ptl.iSendUID   = App.getInstance().m_currentUserUID;
		
		// Club messages leave iRecvUID at whatever the protocol object starts with, so the
		// receiver is left to the XID.
		if(m_menu_db_tag.MainType != enum_msg_type.MDT_Main_Club.ordinal())
			ptl.iRecvUID   = m_menu_db_tag.RecvID;
		
		ptl.pack();
		App.getInstance().g_netKernel.Send(ptl.GetBuffer(),ptl.GetPosition());
		
		// After the request is sent, the database row and the in-memory row are both marked
		// revoked, and the adapter entries are updated.
		App.getInstance().g_sqliteData.revoke_message_by_rowid(m_menu_db_tag.RowID);
		
		m_menu_db_tag.MsgState = enum_msg_data_state.MDS_Revoked.ordinal();
		// UI type 0 makes the adapter work the type out again, which gives MESSAGE_TYPE_REVOKED.
		m_menu_db_tag.MessageUIType = 0;
		
		changeMessageToRevoked(m_menu_db_tag.RowID);
		App.getInstance().addRecentUserToUIList(m_menu_db_tag);
    }
    
    public void changeMessageToRevoked(long rowID)
	{
		// findMessageNode may return more than one adapter entry for the row. The first becomes
		// the revoked placeholder, and the rest are removed from the adapter only, leaving the
		// database alone.
		List<tag_db_message> list = messageAdapter.findMessageNode(rowID);
		int listcount = list.size();
		if(listcount > 0)
		{
			for(int i = 0;i < listcount;++i)
			{
				tag_db_message _revoke_node = list.get(i);
				// The UI type is reset to 0 here as it is in Menu_Revoke_Message, so the adapter
				// works the type out again.
				if(i == 0)
				{//修改状态
					_revoke_node.MsgState 		= enum_msg_data_state.MDS_Revoked.ordinal();
					_revoke_node.MessageUIType 	= 0;
				}
				else
				{//删除UIMessage数组，不删除数据库
					messageAdapter.removeMessage(_revoke_node);
				}
			}
		}
		
		// Called even when no entry matched, so the list still redraws.
		messageAdapter.notifyDataSetChanged();
		listview_message.invalidate();
	}
	
	private void loadChatActivityData()
	{
		// The intent must carry extras. "uid" and "cid" are read as decimal strings, so a
		// non-numeric value makes Long.valueOf throw. When both are given and positive, the uid
		// wins.
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
		String tmp_uid = bundle.getString("uid");
		long _uid = 0;
		if(tmp_uid != null) _uid = Long.valueOf(tmp_uid);
		String tmp_cid = bundle.getString("cid");
		long _cid = 0;
		if(tmp_cid != null) _cid = Long.valueOf(tmp_cid);
		
		// When neither id is positive, currentFlagID stays 0 and the chat stays one-to-one.
		if(_uid > 0)
		{
			currentFlagID = _uid;
			currentMsgType = enum_msg_type.MDT_Main_Normal.ordinal();
		}
		else if(_cid > 0)
		{
			currentFlagID = _cid;
			currentMsgType = enum_msg_type.MDT_Main_Club.ordinal();
			
			//如果是讨论组，就隐藏『文件』按钮
			LinearLayout lc = (LinearLayout)findViewById(R.id.send_file_container);
			lc.setVisibility(View.GONE);
		}
		
		// These run after the target is known, because setUpView picks the settings icon and title
		// from currentMsgType.
		findComponent();
        initView();
        initEmojiView();
        setUpView();
	}
    
    public void ShowAnimationConnectingBar(boolean isvisible)
	{
		// Looked up on each call, and ignored when the layout has no such bar.
		ProgressBar pd = (ProgressBar)findViewById(R.id.logining_pd_chat);
		if(pd == null) return;
		
		if(isvisible)
		{
			pd.setVisibility(View.VISIBLE);
		}
		else
		{
			pd.setVisibility(View.GONE);
		}
	}
    
    public void LoadChatBackgroundImage()
	{
    	ImageView imgview = (ImageView)findViewById(R.id.chat_background);
		if(imgview != null)
		{
			// The saved index under "config"/"background" picks the drawable, so changing the
			// setting and calling this again updates the screen.
			int backgroundIndex = App.getInstance().g_Config.LoadUserInt("config", "background");
			Drawable drawable = App.getInstance().g_Config.GetBackgroundImage(backgroundIndex, false);
			imgview.setImageDrawable(drawable);
		}
	}
    
    public void UpdateUnreadMessageCount(int newcount)
	{
    	// Widens the back button to fit its "(n)" count. For 5 it is 46+16=62 dp, for 42 it is
    	// 46+28=74 dp, and for 150 it is 46+40=86 dp. Zero or less clears the text and goes back
    	// to 46 dp.
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button_back.getLayoutParams();
    	if(lp == null) return;
    	
		if(newcount > 0)
		{
			button_back.setText("("+newcount+")");
			
			int add = 16;
			if(newcount >= 100) add = 40;
			else if(newcount >= 10) add = 28;
			
			lp.width = WidgetTransformUtil.dip2px(App.getInstance().getApplicationContext(), 46 + add);
		}
		else
		{
			button_back.setText("");
			lp.width = WidgetTransformUtil.dip2px(App.getInstance().getApplicationContext(), 46.0F);
		}
		
		button_back.setLayoutParams(lp);
	}
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // The refresh header stays visible for one second. Then the requested count grows by 5 and
        // the newest rows are read again.
        mPullToRefreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mPullToRefreshView.onHeaderRefreshComplete();
                // For example, a first load of 15 rows becomes 20, then 25, on each pull.
                lastMessageCount += 5;
                loadLastMessage(lastMessageCount);
            }
        }, 1000);
    }
    
    public void SetFileTransferFinished(long rowID)
	{
		// Passes the finished transfer to the adapter, which finds the row by RowID.
		messageAdapter.SetFileTransferFinished(rowID);
	}
    
    public void loadLastFewDBLog()
    {
    	// Loads at least 15 rows, or the unread count if that is larger. With 40 unread messages
    	// from this contact, 40 rows are loaded, so every unread one is on screen.
    	int shownCount = 15;
    	if(currentMsgType == enum_msg_type.MDT_Main_Normal.ordinal())
    	{
    		tag_user_data tag = App.getInstance().g_runUserList.FindUserNode(currentFlagID);
    		if(tag != null)
    		{
    			if(tag.messageCount > shownCount)
    				shownCount = tag.messageCount;
    		}
    	}
    	else if(currentMsgType == enum_msg_type.MDT_Main_Club.ordinal())
    	{
    		tag_club_data tag = App.getInstance().g_runClubList.FindClubNode(currentFlagID);
    		if(tag != null)
    		{
    			if(tag.messageCount > shownCount)
    				shownCount = tag.messageCount;
    		}
    	}
    	
    	// Kept so that later pull-downs grow from this starting count.
    	lastMessageCount = shownCount;
    	if(shownCount > 0)
    		loadLastMessage(shownCount);
    }
    
    private void loadLastMessage(int _shownCount)
    {
    	// Reads up to _shownCount newest rows for this conversation, adds them to the adapter and,
    	// when the contact or club had unread rows, clears them and reports them read to the
    	// server.
    	List<tag_db_message> list = null;
    	if(App.getInstance().g_sqliteData!=null)
    	{
    		if(currentMsgType == enum_msg_type.MDT_Main_Normal.ordinal())
    			list = App.getInstance().g_sqliteData.getSomeNormalMessages(currentMsgType, currentFlagID, _shownCount);
    		else
    			list = App.getInstance().g_sqliteData.getSomeClubMessages(currentMsgType, currentFlagID, _shownCount);
    	}
    	
    	int listcount = 0;
    	if(list != null) listcount = list.size();
    	boolean bHadUnread = false;
    	ArrayList<Long> readXIDs = new ArrayList<Long>();
    	
    	if(listcount > 0)
		{
			for (int i = 0; i < listcount; ++i)
			{
				tag_db_message dbtag = list.get(i);
				// Passed false here. AddMessageToShowByDB passes true for a single new outgoing
				// row.
				messageAdapter.addNAdapterMessage(dbtag,false);
			}
			
			// Refreshes once after all rows are added, not once per row.
			RefreshMessageList(0);
			
			//刷新最近会话和提醒设置和通知未读数
			if(currentMsgType == enum_msg_type.MDT_Main_Normal.ordinal())
    		{
    			tag_user_data tag = App.getInstance().g_runUserList.FindUserNode(currentFlagID);
    			if(tag != null)
    			{
    				// Unread row ids are turned into server XIDs. For a one-to-one chat the peer's
    				// uid is the lookup key, and an XID of 0 or less is skipped.
    				if(tag.messageCount > 0)
    				{
    					bHadUnread = true;
    					for(int i = 0;i < tag.messageArray.size();++i)
    					{
    						Long lID = tag.messageArray.get(i);
    						long xid = App.getInstance().g_sqliteXID.get_xid_by_rowid_and_uid(lID.longValue(),currentFlagID);
    						if(xid > 0) 
    							readXIDs.add(Long.valueOf(xid));
    					}
    				}
    				
    				tag.ClearNewMessageList();
    			}
    		}
    		else
    		{
    			tag_club_data tag = App.getInstance().g_runClubList.FindClubNode(currentFlagID);
    			if(tag != null)
    			{
    				if(tag.messageCount > 0)
    				{
    					bHadUnread = true;
    					for(int i = 0;i < tag.messageArray.size();++i)
    					{
    						Long lID = tag.messageArray.get(i);
    						// In a club, each unread row can come from a different member, so the
    						// sender is read for each row before its XID is looked up.
    						long senderID = App.getInstance().g_sqliteData.getSenderIDByRowID(lID.longValue());
    						long xid = App.getInstance().g_sqliteXID.get_xid_by_rowid_and_uid(lID.longValue(),senderID);
    						if(xid > 0) 
    							readXIDs.add(Long.valueOf(xid));
    					}
    				}
    				
    				tag.ClearNewMessageList();
    			}
    		}
			
			// The recent list and the total unread badge in the main activity are refreshed after
			// the counts are cleared.
			App.getInstance().mainActivity.recentFragment.RefreshRecentListUI();
			App.getInstance().mainActivity.RefreshAllUnreadMessageCount();
		}
    	
    	// Only runs when unread rows were found during this load. Later pull-downs find the list
    	// already cleared and skip it.
    	if(bHadUnread)
    	{
    		if(App.getInstance().g_sqliteData != null)
    		{
    			// Marks the rows shown in the database first, then sends the read state with the
    			// collected XIDs, which may be an empty list.
    			App.getInstance().g_sqliteData.SetAllMessageShown(currentMsgType, (int)currentFlagID);
    		
    			fun_message.ReturnMessageState(currentFlagID, enum_msg_data_state.MDS_Read.ordinal(),readXIDs);
    		}
    	}
    }
    
	protected void findComponent() 
	{
		// Binds the fields used by the rest of the class. It must run before initView,
		// initEmojiView and setUpView, which all use these views.
		button_back = (Button)findViewById(R.id.but_back);
		textedit_message = (CtlPasteEditText) findViewById(R.id.et_sendmessage);
		button_send = (Button) findViewById(R.id.btn_send);
		button_more = (Button) findViewById(R.id.btn_more);
		button_keyboard_mode = (Button) findViewById(R.id.btn_set_mode_keyboard);
		button_voice_mode = (Button) findViewById(R.id.btn_set_mode_voice);
		layout_pressspeak = (LinearLayout)findViewById(R.id.btn_press_to_speak);
		
		layout_bottom_container = (LinearLayout)findViewById(R.id.layout_bottom_container);
        layout_accessory_container = (LinearLayout)findViewById(R.id.layout_accessory_container);
        
		layout_recording_container = (RelativeLayout)findViewById(R.id.layout_recording_container);
		// The recording overlay starts hidden and is shown only while press-to-talk is held.
		layout_recording_container.setVisibility(View.INVISIBLE);
		imageview_micphone = (ImageView)findViewById(R.id.imageview_micphone);
        textview_recording_hint = (TextView)findViewById(R.id.textview_recording_hint);
		listview_message = (ListView) findViewById(R.id.listview_message_list);
		layout_edittext = (RelativeLayout) findViewById(R.id.layout_edittext);
		
        viewpager_emoji = (ViewPager) findViewById(R.id.viewpager_emoji);
        layout_emoji_container = (LinearLayout) findViewById(R.id.layout_emoji);
        imageview_emoticons_normal = (ImageView) findViewById(R.id.imageview_emoticons_normal);
        imageview_emoticons_checked = (ImageView) findViewById(R.id.imageview_emoticons_checked);
	}
	
	protected void initEmojiView() 
	{
		// Builds five pages, which match the indices 0 to 4 handled in getGridChildView.
		imageview_emoticons_normal.setVisibility(View.VISIBLE);
		imageview_emoticons_checked.setVisibility(View.INVISIBLE);
		
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(0);
        View gv2 = getGridChildView(1);
        View gv3 = getGridChildView(2);
        View gv4 = getGridChildView(3);
        View gv5 = getGridChildView(4);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        views.add(gv5);
        viewpager_emoji.setAdapter(new ChatEmojiGridViewPagerAdapter(views));
	}
	
	@SuppressLint("ClickableViewAccessibility")
	protected void initView() 
	{
		layout_edittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
		
		// Fourteen frames, indexed by the level that micImageHandler receives.
		drawable_micphone_images = new Drawable[] {
	        getResources().getDrawable(R.drawable.record_animate_01),
	        getResources().getDrawable(R.drawable.record_animate_02),
	        getResources().getDrawable(R.drawable.record_animate_03),
	        getResources().getDrawable(R.drawable.record_animate_04),
	        getResources().getDrawable(R.drawable.record_animate_05),
	        getResources().getDrawable(R.drawable.record_animate_06),
	        getResources().getDrawable(R.drawable.record_animate_07),
	        getResources().getDrawable(R.drawable.record_animate_08),
	        getResources().getDrawable(R.drawable.record_animate_09),
	        getResources().getDrawable(R.drawable.record_animate_10),
	        getResources().getDrawable(R.drawable.record_animate_11),
	        getResources().getDrawable(R.drawable.record_animate_12),
	        getResources().getDrawable(R.drawable.record_animate_13),
	        getResources().getDrawable(R.drawable.record_animate_14)};
		
        layout_edittext.requestFocus();
        // Attaches the press-to-talk gesture, which is only reachable once setModeVoice shows this
        // layout.
        layout_pressspeak.setOnTouchListener(new PressToSpeakListen());
        
        textedit_message.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                	layout_edittext.setBackgroundResource(R.drawable.input_bar_bg_active);
                else
                	layout_edittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
            }
        });
        
        textedit_message.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	layout_edittext.setBackgroundResource(R.drawable.input_bar_bg_active);
            	layout_bottom_container.setVisibility(View.GONE);
            	imageview_emoticons_normal.setVisibility(View.VISIBLE);
        		imageview_emoticons_checked.setVisibility(View.INVISIBLE);
        		layout_emoji_container.setVisibility(View.GONE);
            	layout_accessory_container.setVisibility(View.GONE);
            }
        });
        
        // Shows the send button only while there is text, and otherwise the more button. Clearing
        // the field after a send swaps them back.
        textedit_message.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if (!TextUtils.isEmpty(s)) 
				{
					button_more.setVisibility(View.GONE);
					button_send.setVisibility(View.VISIBLE);
				} 
				else 
				{
					button_more.setVisibility(View.VISIBLE);
					button_send.setVisibility(View.GONE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			public void afterTextChanged(Editable s) 
			{
			}
		});
        
	}
	
	public void RefreshUserPhoto()
	{
		// Updates the title, then redraws the list without recomputing any file names.
		updateTitleAvatar();
		RefreshMessageList(0);
	}
	
	private void updateTitleAvatar()
	{
		// Only the title name is set, taken from the user or club node. Nothing is changed when
		// the node is not found.
		if(currentMsgType == enum_msg_type.MDT_Main_Normal.ordinal())
        {
        	tag_user_data tag = App.getInstance().g_runUserList.FindUserNode(currentFlagID);
            if(tag != null)
            {
                TextView tv_nick = (TextView) findViewById(R.id.chat_username);
                if(tv_nick != null) tv_nick.setText(tag.name);
            }
        }
		else
        {
			tag_club_data tag = App.getInstance().g_runClubList.FindClubNode(currentFlagID);
			if(tag != null)
			{
				TextView tv_nick = (TextView) findViewById(R.id.chat_username);
                if(tv_nick != null) tv_nick.setText(tag.name);
			}
        }
	}
	
	private void setUpView() 
	{
		// The activity itself handles both emoticon toggles through onClick, so they are also
		// blocked while offline, in a silenced club and without send permission.
		imageview_emoticons_normal.setOnClickListener(this);
		imageview_emoticons_checked.setOnClickListener(this);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Dims the screen but keeps it on while held. Press-to-talk takes it on press, and
        // release, failure and onPause give it back.
        power_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        
        // The adapter is created here, so any code that calls messageAdapter must run after
        // loadChatActivityData.
        messageAdapter = new ChatMessageAdapter(this,0);
        listview_message.setAdapter(messageAdapter);
        
        registerForContextMenu(listview_message);
        // Stores the pressed row in the activity before opening the menu, because
        // onCreateContextMenu reads m_menu_db_tag rather than the menu info.
        listview_message.setOnItemLongClickListener(new OnItemLongClickListener()
        {
        	@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id)
			{
        		tag_db_message tag = messageAdapter.getItem(position);
        		App.getInstance().chatActivity.setMenuLongPressDbTag(tag);
		    	    	    	
                // The list was registered for context menus a few lines above. Doing it again on
                // the parent before showContextMenu keeps the long-press path self-contained.
                registerForContextMenu(parent);
		    	parent.showContextMenu();
         	    
         	    return true;
			}
        });
        
        updateTitleAvatar();
        
        // Sets the paging listener. A second listener is set below, and a ListView keeps only the
        // last one.
        listview_message.setOnScrollListener(new ListScrollListener());
        int count = listview_message.getCount();
        if (count > 0) listview_message.setSelection(count - 1);
        
        // Any touch on the list hides the keyboard and all bottom panels. It returns false, so
        // scrolling and item clicks still work.
        listview_message.setOnTouchListener(new OnTouchListener()
        {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideKeyboard();
				layout_bottom_container.setVisibility(View.GONE);
				imageview_emoticons_normal.setVisibility(View.VISIBLE);
        		imageview_emoticons_checked.setVisibility(View.INVISIBLE);
        		layout_emoji_container.setVisibility(View.GONE);
            	layout_accessory_container.setVisibility(View.GONE);
				return false;
			}
        });
        
        listview_message.setOnScrollListener(new OnScrollListener() 
        {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
			}
		}); 
        
        imageview_setting = (ImageView)findViewById(R.id.imageview_setting);
        imageview_setting_club = (ImageView)findViewById(R.id.imageview_setting_club);
        if(currentMsgType == enum_msg_type.MDT_Main_Normal.ordinal())
        {
        	imageview_setting.setVisibility(View.VISIBLE);
			imageview_setting_club.setVisibility(View.GONE);
			
			imageview_setting.setOnClickListener(new OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	App.getInstance().ShowUserInformation(currentFlagID);
	            }
	        });
        }
        else if(currentMsgType == enum_msg_type.MDT_Main_Club.ordinal())
        {
        	imageview_setting.setVisibility(View.GONE);
			imageview_setting_club.setVisibility(View.VISIBLE);
			
			imageview_setting_club.setOnClickListener(new OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	openClubInfoView();
	            }
	        });
        }
        
        // Every adapter change jumps the list to its end, so new or loaded rows scroll into view.
        messageAdapter.registerDataSetObserver(new DataSetObserver()
        {
			public void onChanged()
			{
				super.onChanged();
				listview_message.setSelection(messageAdapter.getCount());
			}
		});

        
		// A daemon timer, so it never keeps the process alive. The task runs after 100 ms and
		// cancels the timer, so the 500 ms repeat never fires.
		timerRefreshList = new Timer(true);
		timerRefreshList.schedule(task, 100, 500);
	}
	
	private void openClubInfoView()
	{
	    Intent intent = new Intent();
	    intent.setClass(this, Activity_ClubInfo.class);
	    
	    Bundle bundle = new Bundle();
	    // The cid is passed as a string, the same form that loadChatActivityData reads.
	    bundle.putString("cid", "" + currentFlagID);
	    intent.putExtras(bundle);
	    
	    startActivity(intent);
	}
	
	private Timer timerRefreshList = null;
	/**
	 * The Handler is created while the activity is being constructed, so the posted runnable runs
	 * on the main thread, where the list may be scrolled. The timer thread itself never touches
	 * views.
	 */
	TimerTask task = new TimerTask() 
	{
	    private Handler handler = new Handler();
	    public void run() 
	    {
	        handler.post(new Runnable() 
	        {
	            public void run() 
	            {
	            	// Scrolls to the last row once the list has had time to lay out, then stops
	            	// the timer.
	            	listview_message.setSelection(messageAdapter.getCount());
	            	timerRefreshList.cancel();
	            }
	        });
	    }
	};
	
	/**
	 * Acts only on file messages (the two *_FILE UI types). If the file exists, it opens in an external
	 * app. If a transfer is already running, a toast is shown. Otherwise the message is marked as
	 * transferring before the download is requested, so repeated taps do not start a second
	 * download.
	 */
	public void fileClickOperation(tag_db_message tag)
    {
    	// Rows of any other UI type are ignored.
    	if(tag.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_FILE || tag.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_FILE)
    	{
    		if(!tag.Existed)
    		{
    			// IsTransfering is set below before the download is requested, so a second tap
    			// while it runs only shows this toast.
    			if(tag.IsTransfering)
    			{
    				Toast toast = Toast.makeText(App.getInstance().getApplicationContext(), App.getInstance().chatActivity.getString(R.string.filedonwloading), Toast.LENGTH_SHORT);
    				toast.show();
    			}
    			else
    			{
    				tag.IsTransfering = true;
    				long globalID = App.getInstance().g_runSerialID.AddHashObject(tag.ObjHash);
    				// The download is queued as a cloud file of type EOT_FF, with the row id so it
    				// can be matched to its message.
    				App.getInstance().needDownloadObject(globalID, tag.ObjFilename,tag.ObjHash,(short)enum_msg_file_type.MFT_Cloud_File.ordinal(),(short)enum_object_data_type.EOT_FF.ordinal(),(short)currentMsgType,(int)currentFlagID,tag.RowID,App.getInstance().mainActivity);
    			}
    		}
    		else
    			startActivity(FileOperation.openFileForThridPart(tag.ObjFilename));
    	}
    }
	
	/**
	 * Request codes: FILE_SELECT_CODE for the file chooser, REQUEST_CODE_CAMERA for the camera,
	 * REQUEST_CODE_SELECT_PHOTO_KITKAT for the gallery on KitKat and later, REQUEST_CODE_SELECT_PHOTO
	 * for the gallery on older versions.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
        // The chooser's URI is turned into a file path. A null path shows a toast instead of
        // sending.
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) 
        { 
            Uri uri = data.getData();
            // This helper is used for every version, not only KitKat.
            String path = FileOperation.getPathByUri4kitkat(this, uri);
            if (path != null) 
            	selectFileToSend(path);
            else
            {
            	Toast.makeText(this, getString(R.string.cantgetpath), Toast.LENGTH_SHORT).show();
            }
        }
        
        //发送拍照图片
        if (resultCode == RESULT_OK && requestCode == AppDefine.REQUEST_CODE_CAMERA)
        {
            // The camera wrote to cameraFile through EXTRA_OUTPUT, so the path is already known
            // here.
            if (cameraFile != null) sendPicture(cameraFile.getAbsolutePath(),false);
        }
        
        if(requestCode == AppDefine.REQUEST_CODE_SELECT_PHOTO_KITKAT)
        {
        	if (data != null)
            {
            	ClipData clipData = data.getClipData();
            	if(clipData != null)
            	{
            		int itemcount = clipData.getItemCount();
            		// Multiple picks are capped. With a cap of 9, picking 12 photos sends only the
            		// first 9.
            		if(itemcount > AppDefine.DEF_MAX_PHOTO_SELECT) itemcount = AppDefine.DEF_MAX_PHOTO_SELECT;
            		for(int i = 0;i < itemcount;++i)
            		{
            			ClipData.Item _item = clipData.getItemAt(i);
            			Uri itemUri = _item.getUri();
            			if (itemUri != null)
                            sendPicture(SelectPhotoLibrary.getPhotoLibraryPath(this, itemUri),false);
            		}
            	}
            	else
            	{
            		Uri selectedImage = data.getData();
            		if (selectedImage != null)
            			sendPicture(SelectPhotoLibrary.getPhotoLibraryPath(this, selectedImage),false);
            	}
            }
        }
        else if (requestCode == AppDefine.REQUEST_CODE_SELECT_PHOTO && data != null) // 发送选择的本地图片
        {
    		// Same cap as above, but each URI goes through sendPicByUri, which first asks the
    		// content resolver for a file path.
    		ClipData clipData = data.getClipData();
    		if(clipData != null)
    		{
    			int itemcount = clipData.getItemCount();
    			if(itemcount > AppDefine.DEF_MAX_PHOTO_SELECT) itemcount = AppDefine.DEF_MAX_PHOTO_SELECT;
    			for(int i = 0;i < itemcount;++i)
    			{
    				ClipData.Item _item = clipData.getItemAt(i);
    				Uri itemUri = _item.getUri();
    				if (itemUri != null)
                        sendPicByUri(itemUri);
    			}
    		}
    		else
    		{
    			Uri selectedImage = data.getData();
            	if (selectedImage != null)
            		sendPicByUri(selectedImage);
    		}
        }
    }
	
	/**
	 * Sends a local file. One-to-one chats only; clubs are ignored. The peer's text is "/ff:1:"
	 * plus the file name after replace_text_str rewrites its bytes, and the object data is
	 * "1:<hash>;". The sender's own copy keeps the full local path in MsgBuffer and gets
	 * MESSAGE_TYPE_SENT_FILE. Unlike text and pictures, SendPtlMessage_Go is not called here; only the upload is
	 * started.
	 */
	private void selectFileToSend(String _path)
	{
		// Ignored in club chats, where the file button is hidden. A null path is also ignored.
		if(currentMsgType == enum_msg_type.MDT_Main_Normal.ordinal())
		{
			if(_path != null)
			{
				// The hash names the uploaded object and goes into the object data "1:<hash>;".
				String hashCode = App.getInstance().CppLayout.calcFileHash(_path);
				
				File f = new File(_path);
				byte[] buf = FileOperation.getPureFileName(_path).getBytes();
				CommonUtils.replace_text_str(buf, (byte)0X3F, (byte)0X78);
				// Only the bare file name goes to the peer. The full path is kept in the local
				// copy below.
				String puremessage_only = "/ff:1:" + new String(buf);
				String objectData_only = "1:" + hashCode + ";";
				
				tag_db_message dbtag = fun_message.CompareMessageForSend((short)currentMsgType,(int)currentFlagID,puremessage_only,objectData_only,(short)enum_object_data_type.EOT_FF.ordinal(),f.length());
				// Overwritten after the row is built, so the sender's view and the DEF_MENU_COPY
				// action see the full local path.
				dbtag.MsgBuffer = "/ff:1:" + _path;
				dbtag.MessageUIType = AppDefine.MESSAGE_TYPE_SENT_FILE;
				
				AddMessageToShowByDB(dbtag);
				App.getInstance().g_Config.addRecentUserToConfigFile(currentMsgType, currentFlagID);
				App.getInstance().addRecentUserToUIList(dbtag);
				//发送
				App.getInstance().mainActivity.needUploadObject(_path,hashCode,(short)enum_msg_file_type.MFT_Cloud_File.ordinal(),(short)enum_object_data_type.EOT_FF.ordinal(),(short)currentMsgType,(int)currentFlagID,dbtag);
			}
		}
	}
	
	public boolean checkSendPermission(int type)
	{
		// In a club the generic send-message check becomes the club send-message check. Other
		// permission types pass through unchanged. App shows the warning when permission is
		// refused.
		if(type == enum_user_purview.EM_USER_PERMISSION_SEND_MESSAGE.ordinal())
		{
			if(currentMsgType == enum_msg_type.MDT_Main_Club.ordinal())
				type = enum_user_purview.EM_USER_PERMISSION_SEND_CLUB_MESSAGE.ordinal();
		}
		return App.getInstance().checkPermissionAndShowTheWarning(type);
	}
	
	@Override
	public void onClick(View view) 
	{
		// Offline blocks every button handled here, including the emoticon toggles.
		if(!App.getInstance().g_netKernel.IsOnline())
		{
			ShowOfflineTipsText();
			return;
		}
		
		// A club marked bantalk blocks all input here before any permission is checked.
		if(currentMsgType == enum_msg_type.MDT_Main_Club.ordinal())
		{
			tag_club_data clubtag = App.getInstance().g_runClubList.FindClubNode(currentFlagID);
			if(clubtag != null)
			{
				if(clubtag.bantalk)
				{
					App.getInstance().showToastMessage(R.string.pur_clubbantalk,false);
					return;
				}
			}
		}
		
		int id = view.getId();
		// The file button needs only file permission. Every other id also needs message
		// permission.
		if(id == R.id.btn_send_file)
		{
			if(checkSendPermission(enum_user_purview.EM_USER_PERMISSION_SEND_FILE.ordinal()))
				showFileChooser();
		}
		else if(checkSendPermission(enum_user_purview.EM_USER_PERMISSION_SEND_MESSAGE.ordinal()))
		{
			// The whole content of the field is sent. sendText ignores an empty string.
			if(id == R.id.btn_send)
			{
				sendText(textedit_message.getText().toString());
			}
			else if(id == R.id.btn_take_picture)
			{
    			// btn_take_picture opens the gallery picker and btn_picture opens the camera. Both
    			// also need image permission.
    			if(checkSendPermission(enum_user_purview.EM_USER_PERMISSION_SEND_IMAGE.ordinal()))
    				selectPicFromLocal();
			}
			else if(id == R.id.btn_picture)
			{
    			if(checkSendPermission(enum_user_purview.EM_USER_PERMISSION_SEND_IMAGE.ordinal()))
    				selectPicFromCamera();
			}
			else if(id == R.id.imageview_emoticons_normal)
			{
				// Opens the emoji page in the bottom panel, hides the accessory page and the
				// keyboard, and shows the checked icon.
				layout_bottom_container.setVisibility(View.VISIBLE);
				imageview_emoticons_normal.setVisibility(View.INVISIBLE);
				imageview_emoticons_checked.setVisibility(View.VISIBLE);
				layout_accessory_container.setVisibility(View.GONE);
				layout_emoji_container.setVisibility(View.VISIBLE);
				hideKeyboard();
			}
			else if(id == R.id.imageview_emoticons_checked)
			{
				imageview_emoticons_normal.setVisibility(View.VISIBLE);
				imageview_emoticons_checked.setVisibility(View.INVISIBLE);
				layout_accessory_container.setVisibility(View.VISIBLE);
				layout_emoji_container.setVisibility(View.GONE);
				layout_bottom_container.setVisibility(View.GONE);
			}
		}
	}	
	
	private void showFileChooser() 
	{  
        // Accepts any MIME type. The result comes back through onActivityResult with
        // FILE_SELECT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
        intent.setType("*/*");   
        intent.addCategory(Intent.CATEGORY_OPENABLE);  
  
        try 
        {  
            startActivityForResult(Intent.createChooser(intent, getString(R.string.selectfile)), FILE_SELECT_CODE);  
        } 
        catch (ActivityNotFoundException ex) 
        {  
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();  
        }  
    } 
	
	/**
     * 照相获取图片
     */
    public void selectPicFromCamera()
    {
        // The camera output goes to external storage, so nothing starts without it.
        if (!CommonUtils.isExitsSdcard())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.photoneedsd), Toast.LENGTH_SHORT).show();
            return;
        }
        
        //用于保存调用摄像头返回的数据
        String tempfile = App.getInstance().getUserDirectory() + "temp/" + System.currentTimeMillis() + ".jpg";
        // A millisecond timestamp names each shot. The temp folder is created so the camera app
        // can write there, and onActivityResult sends the file from cameraFile.
        cameraFile = new File(tempfile);
        cameraFile.getParentFile().mkdirs();
        
        startActivityForResult(
               new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
               AppDefine.REQUEST_CODE_CAMERA);
    }

    /**
     * 选择图片库图片
     */
    public void selectPicFromLocal()
    {
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.addCategory(Intent.CATEGORY_OPENABLE);
    	// Multiple selection is asked for only on API 18 and later. Older pickers return a single
    	// URI in data.getData().
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    	intent.setType("image/*");
    	// The request code tells onActivityResult which branch to use. KitKat and later resolve
    	// paths directly, while older versions go through sendPicByUri.
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
    		startActivityForResult(intent,AppDefine.REQUEST_CODE_SELECT_PHOTO_KITKAT);
    	else
    		startActivityForResult(intent, AppDefine.REQUEST_CODE_SELECT_PHOTO);
    }
	
    public void RefreshMessageList(long messageID)
    {
    	// A positive id recomputes the object file names of the adapter entries for that row. 0
    	// only redraws and scrolls.
    	if(messageID > 0)
    	{
		    List<tag_db_message> list = messageAdapter.findMessageNode(messageID);
		    int listcount = list.size();
		    if(listcount > 0)
		    {
		    	for(int i = 0;i < listcount;++i)
		    	{
		    		tag_db_message _data = list.get(i);
		    		_data.running_for_combine_obj_filename();
		    	}
		    }
    	}
    	
	    messageAdapter.notifyDataSetChanged();
	    listview_message.invalidate();
	    
	    ScrollToBottom();
    }
    
    public void AddMessageToShowByDB(tag_db_message dbTag)
	{
    	// Rows without a positive RowID are not shown, so a row that was never stored is dropped
    	// here.
    	if(dbTag == null) return;
    	if(dbTag.RowID <= 0) return;
    	
		// Passed true for a single new row, while loadLastMessage passes false when loading a
		// batch.
		messageAdapter.addNAdapterMessage(dbTag,true);
		RefreshMessageList(0);
		ScrollToBottom();
	}
    
    private void sendText(String message)
    {
    	// Empty text sends nothing and leaves the field as it is.
    	if (message.length() > 0)
    	{	
        	App.getInstance().g_Config.addRecentUserToConfigFile(currentMsgType, currentFlagID);
    		
        	String puremessage_only = message;
    		String objectData_only = "";
    		String pushMsg = App.getInstance().createPushMessage(message);
    		
    		// Plain text has no object data, a data type of 0 and a size of 0. The row is sent
    		// first and then shown.
    		tag_db_message dbtag = fun_message.CompareMessageForSend((short)currentMsgType,(int)currentFlagID,puremessage_only,objectData_only,(short)0,0);
    		fun_message.SendPtlMessage_Go(dbtag,pushMsg);
    		AddMessageToShowByDB(dbtag);
    		
    		App.getInstance().addRecentUserToUIList(dbtag);
    		
    		// Clearing the field fires the text watcher, which hides send and shows the more
    		// button again.
    		textedit_message.setText("");
            ScrollToBottom();
        }
    }
    
    private void ScrollToBottom()
    {
    	listview_message.setSelection(messageAdapter.getCount());
    	listview_message.setSelection(listview_message.getBottom());
    	listview_message.setSelection(130);
    	listview_message.invalidate();
    }

    /**
     * Tries the "_data" column of the content provider first. If there is no cursor, no row or no
     * such column, the URI's path is treated as a file path.
     */
    private void sendPicByUri(Uri selectedImage) 
    {
    	// moveToFirst runs before reading. The column index and row count are both checked,
    	// because some providers have no "_data" column or return no rows.
    	Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
    	boolean bok = false;
    	if (cursor != null) 
    	{
    		cursor.moveToFirst();
    		int columnIndex = cursor.getColumnIndex("_data");
    		if(columnIndex>=0 && cursor.getCount() > 0)
    		{
    			String picturePath = cursor.getString(columnIndex);
    			cursor.close();
    		
    			// A null value or the literal text "null" counts as not found. The cursor is
    			// already closed at this point.
    			if (picturePath == null || picturePath.equals("null")) 
    			{
    				Toast toast = Toast.makeText(this, "\u627e\u4e0d\u5230\u56fe\u7247", Toast.LENGTH_SHORT);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    				return;
    			}
    			sendPicture(picturePath,false);
    			bok = true;
    		}
    		else
    			cursor.close();
    	}
    	
    	if(!bok)
    	{
    		// Used when the resolver gave no usable path. This works for file URIs whose path is a
    		// real file.
    		File file = new File(selectedImage.getPath());
    		if (!file.exists()) 
			{
				Toast toast = Toast.makeText(this, getString(R.string.photonotfound), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(file.getAbsolutePath(),false);
    	}
    }

    @SuppressLint("DefaultLocale")
	private void sendPicture(String _path,boolean isOriginal) 
	{
		// Anything that FileOperation.IsPhoto rejects is sent as a file, so in a club chat it is
		// dropped by selectFileToSend.
		if(!FileOperation.IsPhoto(_path))
		{
			selectFileToSend(_path);
			return;
		}
		
		// The hash keys both the object file name and the object data sent to the peer.
		String hashCode = App.getInstance().CppLayout.calcFileHash(_path);
		
		File f = new File(_path);
		int [] size = CommonUtils.getPhotoSize(_path);
		
		String puremessage_only = "/tt:" + 1 + ":";
		String pushMsg = App.getInstance().createPushMessage(puremessage_only);
		// The object data carries the hash and the two values from getPhotoSize. For an 800 by 600
		// photo it is "1:<hash>:800:600;".
		String objectData_only = "1" + ":" + hashCode + ":" + size[0] + ":" + size[1] + ";";
		
		tag_db_message dbtag = fun_message.CompareMessageForSend((short)currentMsgType,(int)currentFlagID,puremessage_only,objectData_only,(short)enum_object_data_type.EOT_TT.ordinal(),f.length());
		// The message is sent before the picture is copied and uploaded. The upload is given the
		// copy under the object file name, not the original path.
		fun_message.SendPtlMessage_Go(dbtag,pushMsg);
		String objFullFilename = App.getInstance().getObjectFilename(hashCode, enum_object_data_type.EOT_TT.ordinal());
		FileOperation.copyFileByFilename(_path,objFullFilename);
		App.getInstance().mainActivity.needUploadObject(objFullFilename,hashCode,(short)enum_msg_file_type.MFT_Cloud_Object.ordinal(),(short)enum_object_data_type.EOT_TT.ordinal(),(short)currentMsgType,(int)currentFlagID,dbtag);
		AddMessageToShowByDB(dbtag);	
		
		App.getInstance().g_Config.addRecentUserToConfigFile(currentMsgType, currentFlagID);
		App.getInstance().addRecentUserToUIList(dbtag);
		ScrollToBottom();
	}

    public void setModeVoice(View view) 
    {
    	
    	// Voice mode hides the text bar and bottom panel, shows the keyboard toggle and
    	// press-to-talk area, and resets the emoji toggle to the accessory page.
    	hideKeyboard();
    	layout_edittext.setVisibility(View.GONE);
    	layout_bottom_container.setVisibility(View.GONE);
    	view.setVisibility(View.GONE);
    	button_keyboard_mode.setVisibility(View.VISIBLE);
    	button_send.setVisibility(View.GONE);
    	button_more.setVisibility(View.VISIBLE);
    	layout_pressspeak.setVisibility(View.VISIBLE);
    	
    	imageview_emoticons_normal.setVisibility(View.VISIBLE);
		imageview_emoticons_checked.setVisibility(View.INVISIBLE);
		layout_accessory_container.setVisibility(View.VISIBLE);
		layout_emoji_container.setVisibility(View.GONE);
    	
    }

    public void setModeKeyboard(View view) 
    {
    	// Keyboard mode brings back the text bar and hides press-to-talk. The more and send
    	// buttons are chosen by whether the field already has text, as the text watcher does.
    	layout_edittext.setVisibility(View.VISIBLE);
    	layout_bottom_container.setVisibility(View.GONE);
    	view.setVisibility(View.GONE);
    	button_voice_mode.setVisibility(View.VISIBLE);
    	textedit_message.requestFocus();
    	layout_pressspeak.setVisibility(View.GONE);
    	
    	if(TextUtils.isEmpty(textedit_message.getText()))
    	{
    		button_more.setVisibility(View.VISIBLE);
        	button_send.setVisibility(View.GONE);
    	}
    	else
    	{
    		button_more.setVisibility(View.GONE);
        	button_send.setVisibility(View.VISIBLE);
    	}
    }
    
    public void buttonMoreClick(View view)
    {
    	// Three states: a hidden panel opens on the accessory page, an open emoji page switches to
    	// accessories, and an open accessory page closes the panel.
    	if(layout_bottom_container.getVisibility() == View.GONE)
    	{
    		hideKeyboard();
        	layout_bottom_container.setVisibility(View.VISIBLE);
        	layout_accessory_container.setVisibility(View.VISIBLE);
    		layout_emoji_container.setVisibility(View.GONE);
    	}
    	else
    	{
    		if(layout_emoji_container.getVisibility() == View.VISIBLE)
	    	{
	    		layout_emoji_container.setVisibility(View.GONE);
	    		layout_accessory_container.setVisibility(View.VISIBLE);
	    		imageview_emoticons_normal.setVisibility(View.VISIBLE);
	    		imageview_emoticons_checked.setVisibility(View.INVISIBLE);
	    	}
    		else
    			layout_bottom_container.setVisibility(View.GONE);
    	}
    }
    
    public void editClick(View view) 
    {
    	// Jumps to the last row and closes the bottom panel if it is open.
    	listview_message.setSelection(listview_message.getCount() - 1);
        if (layout_bottom_container.getVisibility() == View.VISIBLE) 
        {
        	layout_bottom_container.setVisibility(View.GONE);
        	imageview_emoticons_normal.setVisibility(View.VISIBLE);
    		imageview_emoticons_checked.setVisibility(View.INVISIBLE);
        }
    }
    
    //结束录音
    @Override
    public void Interface_FinishRecording(long recordLength)
	{
    	// Hashes the temp file and, if it exists and passes the length check, sends it as a voice
    	// message. The file is copied under its object name and that copy is uploaded, as with
    	// pictures.
    	String fileHash = App.getInstance().CppLayout.calcFileHash(speex_temp_filename);
    	File f = new File(speex_temp_filename);
    	if(f.exists())
    	{
    		long length = f.length();
    		// Integer arithmetic on the file size. 1400 bytes gives 1400/28=50, times 20 is 1000,
    		// so it is sent. 1399 bytes gives 49 times 20, which is 980, so it is rejected as too
    		// short.
    		if(length / 28 * 20 < 1000)
    		{
    			Toast.makeText(getApplicationContext(), getString(R.string.recoding_tooshort), Toast.LENGTH_SHORT).show();
    		}
    		else
    		{
    			String puremessage_only = "/au:" + 1 + ":";
    			String pushMsg = App.getInstance().createPushMessage(puremessage_only);
        		String objectData_only = "1" + ":" + fileHash + ";";
        		
        		tag_db_message dbtag = fun_message.CompareMessageForSend((short)currentMsgType,(int)currentFlagID,puremessage_only,objectData_only,(short)enum_object_data_type.EOT_AU.ordinal(),length);
        		fun_message.SendPtlMessage_Go(dbtag,pushMsg);
        		
        		// The object file name is built from the hash and the EOT_AU type, so the same
        		// recording maps to the same name.
        		String objFullFilename = App.getInstance().getObjectFilename(fileHash, enum_object_data_type.EOT_AU.ordinal());
        		FileOperation.copyFileByFilename(speex_temp_filename,objFullFilename);
        		App.getInstance().mainActivity.needUploadObject(objFullFilename,fileHash,(short)enum_msg_file_type.MFT_Cloud_Object.ordinal(),(short)enum_object_data_type.EOT_AU.ordinal(),(short)currentMsgType,(int)currentFlagID,dbtag);
        		AddMessageToShowByDB(dbtag);
        		
        		App.getInstance().g_Config.addRecentUserToConfigFile(currentMsgType, currentFlagID);
        		App.getInstance().addRecentUserToUIList(dbtag);
        		ScrollToBottom();
    		}
    	}
	}
    
    public void ShowOfflineTipsText()
    {
    	@SuppressWarnings("deprecation")
		Toast toast = Toast.makeText(this, getString(R.string.offline_tips), Toast.LENGTH_SHORT);
    	// Shown from the top, offset by half the screen height, so it sits near the middle.
    	toast.setGravity(Gravity.TOP, 0, App.getInstance().getScreenHeight() / 2);
		toast.show();
    }
    
    public void IntEmoji(int resid)
    {
    	try 
        {
            // Appends the face text for resid with the decoded image drawn over all of it. The
            // message text still holds the face name while the field shows the picture. Any
            // failure is ignored, and nothing is appended then.
            String name_str = App.getInstance().g_emojiData.GetFaceTextByResID(resid);
            
            EmojiOpener opener = new EmojiOpener(); 
            opener.read(App.getInstance().getResources().openRawResource(resid)); 
            BitmapDrawable bitdra = new BitmapDrawable(opener.getImage()); 
            // 27 dp, converted to pixels so the icon has the same physical size on every screen
            // density.
            int emoji_actual_size = 27;
            
            emoji_actual_size = WidgetTransformUtil.dip2px(App.getInstance().getApplicationContext(), emoji_actual_size);
            bitdra.setBounds(0, 0, emoji_actual_size, emoji_actual_size);
            
            ImageSpan imgspan = new ImageSpan(bitdra, ImageSpan.ALIGN_BOTTOM); 
            SpannableString spannable = new SpannableString(name_str); 
            // The span covers the whole name, so the backspace in getGridChildView can remove it
            // as one unit.
            spannable.setSpan(imgspan, 0, name_str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
            textedit_message.append(spannable); 
        }
        catch (Exception ignored) 
        {
        }
    }
    
    /**
     * Builds one emoji page. Pages 0 to 3 take 20 ids each and page 4 takes ids 80 to 90, so each
     * page has 20 or 11 faces plus the last id of getFaceIds appended at the end.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.emoji_gridview, null);
        ChatEmojiGridView gv = (ChatEmojiGridView) view.findViewById(R.id.gridview);
        List<Integer> list = new ArrayList<Integer>();
        // Upper bound of the last page. getFaceIds must have more than 91 entries, since the last
        // one is also read for every page.
        int num = 91;
        
        if (i == 0) 
        {
            for (int j = 0; j < 20; j++) list.add(App.getInstance().g_emojiData.getFaceIds()[j]);
        } 
        else if (i == 1) 
        {
            for (int j = 20; j < 40; j++) list.add(App.getInstance().g_emojiData.getFaceIds()[j]);
        } 
        else if (i == 2) 
        {
        	for (int j = 40; j < 60; j++) list.add(App.getInstance().g_emojiData.getFaceIds()[j]);
        } 
        else if (i == 3) 
        {
        	for (int j = 60; j < 80; j++) list.add(App.getInstance().g_emojiData.getFaceIds()[j]);
        }
        else if (i == 4) 
        {
        	for (int j = 80; j < num; j++) list.add(App.getInstance().g_emojiData.getFaceIds()[j]);
        }
        
        //最后一项为删除键
        list.add(App.getInstance().g_emojiData.getFaceIds()[App.getInstance().g_emojiData.getFaceIds().length - 1]);
        
        // final, so the click listener can map a position back to its resource id.
        final ChatEmojiGridViewAdapter expressionAdapter = new ChatEmojiGridViewAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	
            	int resID = expressionAdapter.getItem(position);
            	try
            	{
            		// setModeVoice shows button_keyboard_mode, so emoji taps are ignored while the
            		// voice input is active.
            		if(button_keyboard_mode.getVisibility() == View.VISIBLE) return;
            		
                	// Any id other than R.drawable.f100 inserts a face. f100 acts as backspace.
                	if(resID != R.drawable.f100)
                	{
                		IntEmoji(resID);
                	}
                	else
                	{
                		if (!TextUtils.isEmpty(textedit_message.getText())) 
                		{
                            // Backspace works on the text before the cursor, and does nothing at
                            // position 0 or on an empty field.
                            int selectionStart = textedit_message.getSelectionStart();
                            if (selectionStart > 0) 
                            {
                                String body = textedit_message.getText().toString().substring(0, selectionStart);
                                // If the text from the last "/" up to the cursor is a known face
                                // name, the whole name is deleted. For "ab/xy" with the cursor at
                                // the end, that removes "/xy" when it names a face, and otherwise
                                // only "y".
                                int lastIndex = body.lastIndexOf("/");
                                if(lastIndex != -1)
                                {
                                	String emojiName = body.substring(lastIndex, body.length());
                                	if(App.getInstance().g_emojiData.GetFaceResIDByName(emojiName)>0)
                                	{
                                		Editable editdata = textedit_message.getEditableText();
                                		editdata.delete(lastIndex, selectionStart);
                                	}
	                                else
	                                {
	                                	Editable editdata = textedit_message.getEditableText();
	                                	editdata.delete(selectionStart - 1, selectionStart);
	                                }
                                }
                                else
                                {
                                	Editable editdata = textedit_message.getEditableText();
        	                        editdata.delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                	}
            	}
            	catch(Exception e)
            	{
            		
            	}
            }
        });
        return view;
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        // Gives back the recording wake lock if the screen leaves mid-recording.
        if (power_wakeLock.isHeld()) power_wakeLock.release();
    }
    
    private void hideKeyboard() 
    {
        // Hides the keyboard only when something has focus. setUpView sets
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN, a different value, so that setting does not skip this.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) 
            if (getCurrentFocus() != null)
            	App.getInstance().HideKeyboard(getCurrentFocus());
    }
    
    public void back(View view) 
    {
    	// The main activity's contact list is refreshed before this screen closes.
    	App.getInstance().mainActivity.RefreshContactUIList();
    	this.finish();
    }
	
	@Override
    public void onBackPressed()
	{
        // The first back press only closes an open bottom panel. The next one leaves the screen.
        if (layout_bottom_container.getVisibility() == View.VISIBLE) 
        {
        	layout_bottom_container.setVisibility(View.GONE);
        	imageview_emoticons_normal.setVisibility(View.VISIBLE);
        	imageview_emoticons_checked.setVisibility(View.INVISIBLE);
        }
        else 
        {
            this.finish();
            super.onBackPressed();
        }
    }
	
	private class ListScrollListener implements OnScrollListener 
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			switch (scrollState) 
			{
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) 
				{
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
		}
	}
}
