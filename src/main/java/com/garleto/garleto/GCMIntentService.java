/*
 * Receives GCM callbacks and hands each one on to the app. Registration and unregistration results
 * go to the app's push service. Each incoming message's extras are forwarded, on the main thread,
 * to the notification service by starting it with a new intent carrying the same bundle.
 */
package com.garleto.garleto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Sender ID passed to the base class by the constructor.
	 */
	public static final String SENDERID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(SENDERID);
	}

	/**
	 * Errors are dropped, and nothing is reported to the push service.
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		//注册成功返回
		App.getInstance().g_pushService.FinishRegistration(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		//注销成功返回
		App.getInstance().g_pushService.FinishUnRegistration();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		//返回消息bundle
		final Bundle bundle = intent.getExtras();
		//让消息在给UI线程返回
		Handler mHandler = new Handler(Looper.getMainLooper());
		// The runnable runs on the main looper, not on the thread that delivered the message; the
		// bundle is final so the runnable can read it.
		mHandler.post(new Runnable() {
		    @Override
		    public void run() {
		    	Intent myintent = new Intent();
		    	// The target service is found by this action string within this package (a service
		    	// intent must name its package).
		    	myintent.setAction("GarleTo_Android_Notification_Service");
		    	myintent.setPackage(getPackageName());
		    	myintent.putExtras(bundle);
				startService( myintent );
		    }
		});
	}

}
