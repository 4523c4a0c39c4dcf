/*
 * Handles a notification-click broadcast by opening the app: Activity_Main when App still holds a
 * main activity and the user is not logged out, otherwise Activity_Login. Both launches add
 * FLAG_ACTIVITY_NEW_TASK, which starting an activity from a receiver's Context requires, and mark
 * the Intent with fromapppush and shownbadget.
 */
package com.garleto.garleto.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.login.Activity_Login;

public class Receiver_Notification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!(intent.getAction().equals(AppDefine.BD_NOTIFY_CLICK_LIVE_ACTION)) &&
            !(intent.getAction().equals(AppDefine.BD_NOTIFY_CLICK_ROOT_ACTION))) {
            intent.getAction().equals(AppDefine.BD_NOTIFY_CLICK_ITEM_ACTION);
        }
        boolean bHaveActivity = false;

        if ((App.getInstance().mainActivity != null) && (!App.getInstance().IsLogout())) {
            Intent newIntent = new Intent(context, Activity_Main.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("fromapppush",true);
            newIntent.putExtra("shownbadget",true);
            context.startActivity(newIntent);

            bHaveActivity = true;
        }

        // bHaveActivity is set only in the main-activity branch, so exactly one of the two
        // activities is started.
        if(!bHaveActivity){
            Intent newIntent = new Intent(context, Activity_Login.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("fromapppush",true);
            newIntent.putExtra("shownbadget",true);
            context.startActivity(newIntent);
        }
    }
}
