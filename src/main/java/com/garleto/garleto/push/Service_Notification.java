/*
 * Posts a notification each time the service is started with senduid, sendname and message extras.
 * onStartCommand fills the NotificationBuilder field, with a tap target of Activity_Main if App
 * holds a main activity and Activity_Login otherwise. It then starts a MessageThread that builds
 * and posts the notification off the main thread. Each MessageThread takes its own id, so
 * successive messages appear as separate notifications rather than replacing each other.
 */
package com.garleto.garleto.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.login.Activity_Login;

import java.io.File;

public class Service_Notification extends Service {
    // Notification
    private MessageThread messageThread = null;
    /**
     * Next notification id; MessageThread post-increments it, so the first message gets 1000 and
     * the next 1001.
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
        String szSenderID = "";
        String szSenderName = "";
        String szMessage = "";

        // With no intent nothing is posted. When an intent exists, its extras must not be null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            szSenderID = bundle.getString("senduid");
            szSenderName = bundle.getString("sendname");
            szMessage = bundle.getString("message");
        } else
            return super.onStartCommand(intent, flags, startId);
        Intent mainIntent = new Intent(this, (App.getInstance().mainActivity != null)?Activity_Main.class:Activity_Login.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every notification
        // from this service opens the activity chosen at the latest start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap photoBitmap = GetUserPhoto(szSenderID);

        NotificationBuilder = new Notification.Builder(this);
        NotificationBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(photoBitmap)
                .setTicker("助讯通 消息")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(szSenderName)
                .setContentText(szMessage);

        messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Each start launches a thread that takes this builder and the next id when it is made.
        messageThread = new MessageThread();
        messageThread.start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Bitmap GetUserPhoto(String aUserUID) {
        Bitmap photoBitmap = null;
        if ((aUserUID != null) && (!aUserUID.isEmpty())) {
            // senduid must be a decimal number, or Long.valueOf throws NumberFormatException; for
            // example "42" reads the photo file for user 42.
            long nUser = Long.valueOf(aUserUID).longValue();
            String fileName = App.getInstance().getUserPhotoFilename(nUser);
            File file = new File(fileName);
            if (file.exists())
                photoBitmap = BitmapFactory.decodeFile(fileName);
            else {
                photoBitmap = BitmapFactory.decodeResource(App.getInstance().getApplicationContext().getResources(),
                        R.drawable.avatar_male);
            }
        }

        // Null or empty ids go straight to the logo, while a missing photo file uses the avatar.
        if (photoBitmap == null) {
            photoBitmap = BitmapFactory.decodeResource(App.getInstance().getApplicationContext().getResources(),
                    R.drawable.logo);
        }
        return photoBitmap;
    }

    class MessageThread extends Thread {
        /**
         * Both fields are set when the thread is constructed on the calling thread, so a later
         * start that replaces NotificationBuilder or bumps the id leaves this thread's values
         * unchanged.
         */
        private final Notification.Builder builder = NotificationBuilder;
        private final int notificationID = messageNotificationID++;

        @Override
        public void run() {
            try {
                Thread.sleep(1);
                Notification notification = builder.build();
                notification.defaults = Notification.DEFAULT_SOUND;
                messageNotificationManager.notify(notificationID, notification);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
