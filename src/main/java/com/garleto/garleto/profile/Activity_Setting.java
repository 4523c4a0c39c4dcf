/*
 * Shows the speaker setting as two stacked icons, exactly one visible, and flips it on each tap of
 * the row. onCreate picks the starting icon from the saved config; onClick then treats the visible
 * icon as the current state and writes the new value at once.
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

/**
 * General settings. The switch plays voice messages through the speaker ("usespeaker" = "1") or
 * the earpiece ("0"); ChatVoicePlayClickListener reads it.
 */
public class Activity_Setting extends FragmentActivity implements View.OnClickListener{

    private RelativeLayout rl_switch_speaker;

    private ImageView iv_switch_open_speaker;
    private ImageView iv_switch_close_speaker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        rl_switch_speaker = (RelativeLayout) findViewById(R.id.rl_switch_speaker);
        iv_switch_open_speaker = (ImageView) findViewById(R.id.iv_switch_open_speaker);
        iv_switch_close_speaker = (ImageView) findViewById(R.id.iv_switch_close_speaker);

        rl_switch_speaker.setOnClickListener(this);

        // Only a true result shows the open (speaker) icon; every other result starts on the
        // closed (earpiece) icon.
        if( App.getInstance().g_Config.LoadUserBool("config", "usespeaker") ){
            iv_switch_open_speaker.setVisibility(View.VISIBLE);
            iv_switch_close_speaker.setVisibility(View.INVISIBLE);
        }else{
            iv_switch_open_speaker.setVisibility(View.INVISIBLE);
            iv_switch_close_speaker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_speaker:
                // The state is read back from the icons, not reloaded from config, so both
                // branches must leave exactly one icon visible or the next tap reads the wrong
                // state.
                if (iv_switch_open_speaker.getVisibility() == View.VISIBLE) {
                    iv_switch_open_speaker.setVisibility(View.INVISIBLE);
                    iv_switch_close_speaker.setVisibility(View.VISIBLE);
                    App.getInstance().g_Config.saveUserConfig("config", "usespeaker", "0");
                } else {
                    iv_switch_open_speaker.setVisibility(View.VISIBLE);
                    iv_switch_close_speaker.setVisibility(View.INVISIBLE);
                    App.getInstance().g_Config.saveUserConfig("config", "usespeaker", "1");
                }
                break;
        }
    }

    /**
     * Nothing is saved here: each tap has already written its value.
     */
    public void back(View v) {
        finish();
    }
}
