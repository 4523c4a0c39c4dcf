/*
 * A settings screen with three on/off switches: notifications, notification sound and notification
 * vibration. onCreate reads the stored booleans "notify", "notifysound" and "notifyvibrate" from
 * the "config" section of App's g_Config and shows each switch state. Each switch is a pair of
 * images, and onClick reads which image is visible to decide the new state. A click flips the
 * images and writes "1" or "0" back to the same key. While notifications are off, the sound and
 * vibrate rows are removed from the layout.
 */
package com.garleto.garleto.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garleto.garleto.App;
import com.garleto.garleto.R;

public class Activity_Notify extends FragmentActivity implements View.OnClickListener{

    private RelativeLayout	rl_switch_notification;
    private RelativeLayout rl_switch_sound;
    private RelativeLayout rl_switch_vibrate;

    /**
     * After onCreate, exactly one image of each pair is visible. The visibility of the "open"
     * image is the only record of the current state that onClick reads, so both images must always
     * be flipped together.
     */
    private ImageView iv_switch_open_notification;
    private ImageView iv_switch_close_notification;
    private ImageView iv_switch_open_sound;
    private ImageView iv_switch_close_sound;
    private ImageView iv_switch_open_vibrate;
    private ImageView iv_switch_close_vibrate;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notify);

        // When the restored state carries "isConflict", the method returns before any view is
        // looked up. The fields stay null and no click listener is set, so the screen only shows
        // the inflated layout.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;

        rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
        rl_switch_sound = (RelativeLayout) findViewById(R.id.rl_switch_sound);
        rl_switch_vibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);

        iv_switch_open_notification = (ImageView) findViewById(R.id.iv_switch_open_notification);
        iv_switch_close_notification = (ImageView) findViewById(R.id.iv_switch_close_notification);
        iv_switch_open_sound = (ImageView) findViewById(R.id.iv_switch_open_sound);
        iv_switch_close_sound = (ImageView) findViewById(R.id.iv_switch_close_sound);
        iv_switch_open_vibrate = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
        iv_switch_close_vibrate = (ImageView) findViewById(R.id.iv_switch_close_vibrate);

        // All three rows share this activity as their listener, and onClick tells them apart by
        // view id.
        rl_switch_notification.setOnClickListener(this);
        rl_switch_sound.setOnClickListener(this);
        rl_switch_vibrate.setOnClickListener(this);

        // With notifications off, the sound and vibrate rows are set to GONE, which also removes
        // the space they take. They cannot be toggled until notifications are turned back on.
        if( App.getInstance().g_Config.LoadUserBool("config", "notify") ){
            iv_switch_open_notification.setVisibility(View.VISIBLE);
            iv_switch_close_notification.setVisibility(View.INVISIBLE);
        }else{
            iv_switch_open_notification.setVisibility(View.INVISIBLE);
            iv_switch_close_notification.setVisibility(View.VISIBLE);
            rl_switch_sound.setVisibility(View.GONE);
            rl_switch_vibrate.setVisibility(View.GONE);
        }

        // The sound and vibrate images are set even while their rows are hidden. That way they
        // already show the stored state when the rows reappear.
        if( App.getInstance().g_Config.LoadUserBool("config", "notifysound") ){
            iv_switch_open_sound.setVisibility(View.VISIBLE);
            iv_switch_close_sound.setVisibility(View.INVISIBLE);
        }else{
            iv_switch_open_sound.setVisibility(View.INVISIBLE);
            iv_switch_close_sound.setVisibility(View.VISIBLE);
        }

        if( App.getInstance().g_Config.LoadUserBool("config", "notifyvibrate") ){
            iv_switch_open_vibrate.setVisibility(View.VISIBLE);
            iv_switch_close_vibrate.setVisibility(View.INVISIBLE);
        }else{
            iv_switch_open_vibrate.setVisibility(View.INVISIBLE);
            iv_switch_close_vibrate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_notification:
                // Example: the open image is visible, meaning on, so the click turns the setting
                // off. It swaps the images, hides both dependent rows and stores "0".
                if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
                    iv_switch_open_notification.setVisibility(View.INVISIBLE);
                    iv_switch_close_notification.setVisibility(View.VISIBLE);

                    rl_switch_sound.setVisibility(View.GONE);
                    rl_switch_vibrate.setVisibility(View.GONE);

                    App.getInstance().g_Config.saveUserConfig("config", "notify", "0");
                } else {
                    iv_switch_open_notification.setVisibility(View.VISIBLE);
                    iv_switch_close_notification.setVisibility(View.INVISIBLE);
                    // Showing the rows again leaves the stored sound and vibrate values, and their
                    // images, unchanged.
                    rl_switch_sound.setVisibility(View.VISIBLE);
                    rl_switch_vibrate.setVisibility(View.VISIBLE);

                    App.getInstance().g_Config.saveUserConfig("config", "notify", "1");
                }
                break;
            case R.id.rl_switch_sound:
                if (iv_switch_open_sound.getVisibility() == View.VISIBLE) {
                    iv_switch_open_sound.setVisibility(View.INVISIBLE);
                    iv_switch_close_sound.setVisibility(View.VISIBLE);
                    App.getInstance().g_Config.saveUserConfig("config", "notifysound", "0");
                } else {
                    iv_switch_open_sound.setVisibility(View.VISIBLE);
                    iv_switch_close_sound.setVisibility(View.INVISIBLE);
                    App.getInstance().g_Config.saveUserConfig("config", "notifysound", "1");
                }
                break;
            case R.id.rl_switch_vibrate:
                if (iv_switch_open_vibrate.getVisibility() == View.VISIBLE) {
                    iv_switch_open_vibrate.setVisibility(View.INVISIBLE);
                    iv_switch_close_vibrate.setVisibility(View.VISIBLE);
                    App.getInstance().g_Config.saveUserConfig("config", "notifyvibrate", "0");
                } else {
                    iv_switch_open_vibrate.setVisibility(View.VISIBLE);
                    iv_switch_close_vibrate.setVisibility(View.INVISIBLE);
                    App.getInstance().g_Config.saveUserConfig("config", "notifyvibrate", "1");
                }
                break;
            case R.id.btn_logout:
                logout();
                break;
        }

    }

    void logout() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes a View so its signature fits a click handler, and only closes the screen.
     */
    public void back(View v) {
        finish();
    }
}
