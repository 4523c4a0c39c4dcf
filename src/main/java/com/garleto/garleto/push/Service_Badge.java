/*
 * Posts one notification for each queued Intent on IntentService's worker thread, using the
 * badgeCount, badgeid, badgeTitle and badgeContent extras. Tapping it broadcasts
 * BD_NOTIFY_CLICK_LIVE_ACTION, one of the actions Receiver_Notification checks, and the large icon
 * is the sender's cached photo when present. Each new notification cancels the one before it, so
 * only the latest stays in the tray.
 */
package com.garleto.garleto.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.shortcutbadger.ShortcutBadger;

import java.io.File;

public class Service_Badge extends IntentService {

    // Notification
    private NotificationManager mNotificationManager = null;
    /**
     * Id of the notification last posted; as an instance field it starts again at 0 in a fresh
     * service instance.
     */
    private int notificationId = 0;

    public Service_Badge() {
        super("Service_Badge");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The manager is assigned before super.onStart queues the Intent, so onHandleIntent finds
        // it set.
        super.onStart(intent, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            int badgeCount = intent.getIntExtra("badgeCount", 0);

            long nSendUid = intent.getLongExtra("badgeid", 0);
            String szTitle = intent.getStringExtra("badgeTitle");
            String szMessage = intent.getStringExtra("badgeContent");

            Intent intent_notification = new Intent(AppDefine.BD_NOTIFY_CLICK_LIVE_ACTION);
            intent_notification.putExtra("shownbadget", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each time.
            PendingIntent pushIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                    intent_notification, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap photoBitmap = GetUserPhoto(nSendUid);

            mNotificationManager.cancel(notificationId);
            // Example: the first Intent cancels id 0, where nothing is posted, and posts id 1; the
            // second cancels 1 and posts 2.
            notificationId++;

            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pushIntent)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(photoBitmap)
                    .setAutoCancel(true)
                    .setTicker("助讯通 消息")
                    .setContentTitle(szTitle)
                    .setContentText(szMessage).build();
            notification.defaults = Notification.DEFAULT_SOUND;

            ShortcutBadger.applyNotification(getApplicationContext(), notification, badgeCount);

            mNotificationManager.notify(notificationId, notification);
        }
    }

    private Bitmap GetUserPhoto(long aUserUID) {
        Bitmap photoBitmap = null;
        String fileName = App.getInstance().getUserPhotoFilename(aUserUID);
        File file = new File(fileName);
        // A missing file falls back to the avatar resource, and a failed decode of either falls
        // back to the app logo.
        if (file.exists())
            photoBitmap = BitmapFactory.decodeFile(fileName);
        else {
            photoBitmap = BitmapFactory.decodeResource(App.getInstance().getApplicationContext().getResources(),
                    R.drawable.avatar_male);
        }

        if (photoBitmap == null) {
            photoBitmap = BitmapFactory.decodeResource(App.getInstance().getApplicationContext().getResources(),
                    R.drawable.logo);
        }
        return photoBitmap;
    }
}
