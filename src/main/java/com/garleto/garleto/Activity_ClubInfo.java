package com.garleto.garleto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_user_data;

/**
 * Shows one club: its name, its member count and a grid of its members. The club is picked by the
 * "cid" extra, a decimal string. Tapping a member opens the member's profile.
 */
@SuppressLint("InflateParams")
public class Activity_ClubInfo extends FragmentActivity {

    private tag_club_data currentClub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clubinfo);

        String cid = getIntent().getExtras().getString("cid");
        currentClub = App.getInstance().g_runClubList.FindClubNode(Long.valueOf(cid));
        // The club may have been deleted since the chat opened.
        if (currentClub == null) {
            finish();
            return;
        }

        TextView tv_club_title = (TextView) findViewById(R.id.tv_club_title);
        tv_club_title.setText(currentClub.name + getString(R.string.info_club));
        TextView tv_groupname = (TextView) findViewById(R.id.tv_groupname);
        TextView tv_m_total = (TextView) findViewById(R.id.tv_m_total);
        tv_groupname.setText(currentClub.name);
        tv_m_total.setText("(" + currentClub.userList.size() + ")");

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new MyClubUserGridAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App.getInstance().ShowUserInformation(currentClub.userList.get(position));
            }
        });
    }

    public void back(View view) {
        finish();
    }

    class ClubUserItemUINode {
        public ImageView iv_avatar;
        public TextView tv_name;
    }

    class MyClubUserGridAdapter extends BaseAdapter {
        private Context context;

        public MyClubUserGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return currentClub.userList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentClub.userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClubUserItemUINode holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_club_users_gridview, null);
                holder = new ClubUserItemUINode();
                holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_temp_name);
                convertView.setTag(holder);
            } else {
                holder = (ClubUserItemUINode) convertView.getTag();
            }

            long uid = currentClub.userList.get(position);
            tag_user_data user = App.getInstance().g_runUserList.FindUserNode(uid);
            boolean sex = true;
            boolean bOffline = true;
            String name = "" + uid;
            if (user != null) {
                name = user.name;
                sex = user.sex;
                bOffline = (user.State >= enum_user_state.EIM_STATE_Hide.ordinal());
            }
            holder.tv_name.setText(name);
            App.getInstance().SetUserAvatar(holder.iv_avatar, uid, sex, bOffline);
            return convertView;
        }
    }
}
