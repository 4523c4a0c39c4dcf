/*
 * A message-sync settings screen with an on/off switch and a single-choice list of three options.
 * The switch state is stored under "sync"/"switch" as "1" or "0" and shows or hides the list. The
 * selected option's list position is kept in mSelectedVariation and stored under "sync"/"days".
 * The adapter draws a radio button per option and checks only the one at that position. A click on
 * a radio button or its row updates the selection, redraws the list and saves the new position.
 */
package com.garleto.garleto.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garleto.garleto.App;
import com.garleto.garleto.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Sync extends FragmentActivity implements View.OnClickListener {


    private RelativeLayout rl_switch_msgsync;
    private ImageView iv_switch_open_msgsync;
    private ImageView iv_switch_close_msgsync;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sync);

        rl_switch_msgsync = (RelativeLayout) findViewById(R.id.rl_switch_msgsync);
        iv_switch_open_msgsync = (ImageView) findViewById(R.id.iv_switch_open_msgsync);
        iv_switch_close_msgsync = (ImageView) findViewById(R.id.iv_switch_close_msgsync);

        rl_switch_msgsync.setOnClickListener(this);

        syncListView = (ListView)findViewById( R.id.listview_sync );
        // Choice mode is NONE because the selection is tracked by hand in mSelectedVariation, not
        // by the ListView.
        syncListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        syncListView.setDividerHeight(1);

        syncList = new ArrayList<String>();
        syncList.add( getString(R.string.sync_msg1) );
        syncList.add( getString(R.string.sync_msg2) );
        syncList.add( getString(R.string.sync_msg3) );

        // This must run after syncListView is assigned, since SwitchSyncState changes the list's
        // visibility. Calling it earlier would throw a NullPointerException.
        mSelectedVariation = LoadSyncSetting();
        syncAdapter = new MySyncListViewAdapter(this);
        syncListView.setAdapter(syncAdapter);
    }

    public int LoadSyncSetting()
    {
        // The stored value is used directly as a list position, so 0 to 2 selects one of the three
        // options.
        int saved_days = App.getInstance().g_Config.LoadUserInt("sync","days");

        boolean sw = App.getInstance().g_Config.LoadUserBool("sync","switch");
        SwitchSyncState( sw );

        return saved_days;
    }

    public void SaveSyncSetting( int days )
    {
        // Writes the list position as a decimal string, for example position 2 is stored as "2".
        App.getInstance().g_Config.saveUserConfig("sync", "days", "" + days);
    }

    private void SwitchSyncState( boolean open )
    {
        if (open) {
            iv_switch_open_msgsync.setVisibility(View.VISIBLE);
            iv_switch_close_msgsync.setVisibility(View.INVISIBLE);
            syncListView.setVisibility( View.VISIBLE );
        } else {
            iv_switch_open_msgsync.setVisibility(View.INVISIBLE);
            iv_switch_close_msgsync.setVisibility(View.VISIBLE);
            // INVISIBLE hides the list but keeps its space in the layout.
            syncListView.setVisibility( View.INVISIBLE );
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_msgsync:

                // The visibility of the open image is the current state: visible means on, so the
                // click turns the switch off and stores "0".
                if (iv_switch_open_msgsync.getVisibility() == View.VISIBLE) {
                    SwitchSyncState(false);
                    App.getInstance().g_Config.saveUserConfig("sync", "switch", "0");
                } else {
                    SwitchSyncState(true);
                    App.getInstance().g_Config.saveUserConfig("sync", "switch", "1");
                }
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Holds the row's RadioButton and is stored as the view's tag, so recycled rows skip
     * findViewById.
     */
    class SyncItemUINode {
        public RadioButton sync_radio;
    }

    class MySyncListViewAdapter extends BaseAdapter {
        private Context context;

        public MySyncListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return syncList.size();
        }

        @Override
        public Object getItem(int position) {
            return syncList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SyncItemUINode item;

            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                convertView = mInflater.inflate(R.layout.row_setting_sync, null);
                item = new SyncItemUINode();
                item.sync_radio = (RadioButton) convertView.findViewById(R.id.sync_radio);

                convertView.setTag(item);
            } else {
                item = (SyncItemUINode) convertView.getTag();
            }

            final String sync_entry = (String) getItem(position);

            item.sync_radio.setText(sync_entry);

            // Both branches set the checked state, so a recycled row never keeps a stale check. If
            // the stored position is outside 0 to 2, no option is checked.
            if (position == mSelectedVariation)
                item.sync_radio.setChecked(true);
            else
                item.sync_radio.setChecked(false);

            // Listeners are attached again on every bind because a recycled view's old listeners
            // capture the position of the row it used to show.
            item.sync_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap also checks the tapped RadioButton by itself. notifyDataSetChanged
                    // redraws every row so that only the new selection stays checked.
                    mSelectedVariation = position;
                    syncAdapter.notifyDataSetChanged();
                    SaveSyncSetting(position);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedVariation = position;
                    syncAdapter.notifyDataSetChanged();
                    SaveSyncSetting(position);
                }
            });


            return convertView;
        }
    }

    /**
     * Declared after the inner classes, but they are used throughout the activity and the adapter.
     */
    private int mSelectedVariation = 0;
    private ListView syncListView;
    private List<String> syncList;
    private MySyncListViewAdapter syncAdapter;
}
