/*
 * Turns each forwarded push message into a system notification. onStartCommand reads the sender
 * ID, name and text from the intent extras. It builds a notification whose large icon is the
 * sender's photo and which opens the login screen when tapped. A new MessageThread then posts it.
 * Each thread keeps its own builder and ID, so messages do not replace one another. Binding is not
 * offered.
 */
package com.garleto.garleto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;

import com.garleto.garleto.login.Activity_Login;

import java.io.File;

public class NotificationService extends Service {
	private MessageThread messageThread = null;
	/**
	 * Next notification ID. Each MessageThread takes the current value and increments it, so the
	 * first message uses 1000 and the next 1001.
	 */
	private int messageNotificationID = 1000;
	
	private Notification.Builder NotificationBuilder = null;
	private NotificationManager messageNotificationManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String strUserID = "";
		String strUserName = "";
		String strMessage = "";
		
		//获取数据
	    if( null != intent ){
	    	Bundle bundle = intent.getExtras();
	    	// An absent key yields null; a null or empty sender ID makes GetUserPhoto fall back to
	    	// the app logo.
	    	strUserID = bundle.getString("senduid");
	    	strUserName = bundle.getString("sendname");
	    	strMessage = bundle.getString("message");
	    }
	    else
	    	return super.onStartCommand(intent, flags, startId);
		
		Intent messageIntent = new Intent( this, Activity_Login.class );
		// Tapping any of these notifications opens the login activity.
		PendingIntent messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0 );
		
		//获取出信息发送者头像//得到 logo
		Bitmap userIcon = GetUserPhoto( strUserID );
		
		//创建直知消息
	    NotificationBuilder = new Notification.Builder( this );
	    NotificationBuilder.setContentIntent(messagePendingIntent)
	            .setSmallIcon( R.drawable.logo )
	            .setLargeIcon( userIcon )
	            .setTicker( "GarleTo Message" )
	            .setWhen( System.currentTimeMillis() )
	            .setAutoCancel( true )
	            .setContentTitle( strUserName )
	            .setContentText( strMessage );
	    
		messageNotificationManager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
		//开始提示线程
		messageThread = new MessageThread(); 
		messageThread.start();
		
		// A sticky restart can deliver a null intent, which posts nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
    public void onDestroy(){
		super.onDestroy();
	}
	
	class MessageThread extends Thread{  
		// Taken when the thread is made, so each start posts its own message under its own ID.
		private final Notification.Builder builder = NotificationBuilder;
		private final int notificationID = messageNotificationID++;
		
		@Override
		public void run(){  				  
			try {  
				//延迟1毫秒发送
				Thread.sleep( 1 );
				
				// Assigning defaults after build leaves only the default sound on, with no default
				// vibration or lights.
				Notification nt = builder.build();
		      	//默认的铃声方式
		      	nt.defaults = Notification.DEFAULT_SOUND;
		      	// IDs start at 1000 and increase per message, so each message gets its own
		      	// notification.
		      	messageNotificationManager.notify( notificationID, nt );
			} catch (InterruptedException e) {  
				e.printStackTrace();  
			}
		}
	}
	
	//获取头像图片
	private Bitmap GetUserPhoto( String strUserID ){
	    Bitmap bmp = null;
		// Only a non-empty ID is looked up, and it must parse as a long. For example, "42" loads
		// user 42's photo file if it exists, or otherwise the generic avatar.
		if( strUserID != null && !strUserID.isEmpty() ){
			//得到用户ID
			long uid = Long.valueOf( strUserID );
			String strFilename = App.getInstance().getUserPhotoFilename( uid );
			File file = new File( strFilename );
	    	if( file.exists() ){
	    		bmp = BitmapFactory.decodeFile( strFilename );
	    	}else{
	    		//如果照片为空则是普通图标
				bmp = BitmapFactory.decodeResource( App.getInstance().getApplicationContext().getResources(), R.drawable.avatar_male );
	    	}
		}
    	
    	// Null here means the ID was null or empty, or decodeFile could not decode the file; the
    	// app logo is used then.
    	if( bmp == null ){
    		bmp = BitmapFactory.decodeResource( App.getInstance().getApplicationContext().getResources(), R.drawable.logo );
    	}
    	
		return bmp;
	}
}
