/*
 * Lists recent conversations in a ListView whose adapter reads the shared recentList directly, so
 * each change to that list is followed by refreshAdapter. onCreateView finds the list view, then
 * onActivityCreated wires the tap and long-press listeners, creates the adapter and loads rows
 * through RefreshRecentListUI. Other code keeps the rows current through AddOneUserToRecentList,
 * RevokeRecentNode and refreshLastOneMessage, and adding or removing a row also updates the
 * config. A node is matched by its flagType and flagID pair, and caches its last message text and
 * time.
 */
package com.garleto.garleto.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.struct.tag_club_data;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_recent_node;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent conversations, newest first, as listed in the [recent] section of the user config. Each
 * row shows the user or club, its last message, the time and the unread count.
 */
@SuppressLint("InflateParams")
public class Fragment_Recent extends Fragment {
    private ListView recentListView;
    private MyRecentListViewAdapter recentAdapter;
    /**
     * Starts empty; RefreshRecentListUI replaces it with a new list, and the adapter and both
     * listeners index whatever list is current, so a list position and a row position always refer
     * to the same node.
     */
    private List<tag_recent_node> recentList = new ArrayList<tag_recent_node>();
    /**
     * Only setTransmitMode sets this. Once set, a tap forwards the message instead of opening the
     * chat, and a long press does nothing.
     */
    private boolean forSelectTransmit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        recentListView = (ListView) view.findViewById(R.id.listview_recentlist);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tag_recent_node node = recentList.get(position);
                long uid = 0L;
                long cid = 0L;
                // A club node puts its flagID in cid and leaves uid at 0; every other flagType is
                // treated as a user, so one of the two ids always stays 0.
                if (node.flagType == enum_msg_type.MDT_Main_Club.ordinal()) {
                    cid = node.flagID;
                } else {
                    uid = node.flagID;
                }

                // Both lookups run, one of them with an id of 0; a found user is forwarded in
                // preference to a club, and when neither lookup finds a node the tap forwards
                // nothing.
                if (forSelectTransmit) {
                    tag_user_data user = App.getInstance().g_runUserList.FindUserNode(uid);
                    tag_club_data club = App.getInstance().g_runClubList.FindClubNode(cid);
                    if (user != null) {
                        App.getInstance().chatActivity.transmitMessage(user, null);
                    } else if (club != null) {
                        App.getInstance().chatActivity.transmitMessage(null, club);
                    }
                } else {
                    App.getInstance().OpenChatView(getActivity(), uid, cid);
                }
            }
        });

        recentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the press unconsumed, so no dialog is shown in transmit
                // mode.
                if (forSelectTransmit) return false;
                showRemoveDialog(recentList.get(position));
                return true;
            }
        });

        // The adapter is created only after the listeners are set, so any refresh requested before
        // this point only changes recentList and skips the notify.
        recentAdapter = new MyRecentListViewAdapter(getActivity());
        recentListView.setAdapter(recentAdapter);
        RefreshRecentListUI();
    }

    public void setTransmitMode() {
        forSelectTransmit = true;
    }

    /**
     * Rebuilds the list from the config. Nodes already shown keep their last message; new ones
     * read it from the database.
     */
    public void RefreshRecentListUI() {
        // The config's order becomes the display order, and each entry is swapped for the node
        // already shown with the same type and id so its cached last message needs no database
        // read. For example, with A and B shown and a config of C, A: C is read from the database,
        // A is reused, and B disappears because the whole list is replaced.
        List<tag_recent_node> list = App.getInstance().g_Config.getAllRecentuser();
        for (int i = 0; i < list.size(); i++) {
            tag_recent_node node = list.get(i);
            tag_recent_node old = FindRecentUserNode(node.flagType, node.flagID);
            if (old != null) {
                list.set(i, old);
            } else {
                loadLastOneMessage(node);
            }
        }
        recentList = list;
        refreshAdapter();
    }

    public tag_recent_node FindRecentUserNode(int mainType, long flagID) {
        for (int i = 0; i < recentList.size(); i++) {
            tag_recent_node node = recentList.get(i);
            if (node.flagType == mainType && node.flagID == flagID) {
                return node;
            }
        }
        return null;
    }

    public void refreshLastOneMessage(tag_recent_node node) {
        loadLastOneMessage(node);
        refreshAdapter();
    }

    /**
     * Moves the conversation of this message to the top, or inserts it there, and shows the
     * message as its last one.
     */
    public void AddOneUserToRecentList(tag_db_message msg) {
        // A flagID of 0 or below returns before the config or the list is touched.
        long flagID = App.getInstance().getMessageFlagID(msg);
        if (flagID <= 0) return;

        App.getInstance().g_Config.addRecentUserToConfigFile(msg.MainType, flagID);

        // An existing node is taken out and reinserted at index 0, so it moves rather than being
        // copied; with A, B, C shown, a message for C gives C, A, B.
        tag_recent_node node = FindRecentUserNode(msg.MainType, flagID);
        if (node != null) {
            recentList.remove(node);
        } else {
            node = new tag_recent_node();
            node.flagType = msg.MainType;
            node.flagID = flagID;
        }
        // The text and time come from the message itself, so no database read is needed here.
        node.lastMessage = App.getInstance().convertMessageToLastMessage(msg);
        node.lastTime = msg.MsgTime;
        recentList.add(0, node);
        refreshAdapter();
    }

    /**
     * The revoked row is already marked in the database, so re-reading the last message shows the
     * revoke tip when it was the last one.
     */
    public void RevokeRecentNode(tag_db_message msg) {
        // A conversation that is not in the list is left alone; the config is not changed.
        tag_recent_node node = FindRecentUserNode(msg.MainType, App.getInstance().getMessageFlagID(msg));
        if (node != null) {
            refreshLastOneMessage(node);
        }
    }

    private void loadLastOneMessage(tag_recent_node node) {
        // Cleared first so that a missing database, a rowid of 0 or below, or an unreadable row
        // all leave empty strings; getView then shows no time.
        node.lastMessage = "";
        node.lastTime = "";
        if (App.getInstance().g_sqliteData == null) return;

        long rowid = App.getInstance().g_sqliteData.getLastOneMessageRowID(node.flagID, node.flagType);
        if (rowid > 0) {
            tag_db_message msg = App.getInstance().g_sqliteData.getOneMessageDBData(rowid);
            if (msg != null) {
                node.lastMessage = App.getInstance().convertMessageToLastMessage(msg);
                node.lastTime = msg.MsgTime;
            }
        }
    }

    private void refreshAdapter() {
        // The adapter is null until onActivityCreated has run.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    private void showRemoveDialog(final tag_recent_node node) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.removerecent_title);
        // The dialog offers a single item, so which is not checked.
        builder.setItems(new String[]{getString(R.string.removerecent)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the config entry first means a later RefreshRecentListUI will not bring
                // the row back; the node is removed from the list by identity.
                App.getInstance().g_Config.delRecentUser(node.flagType, node.flagID);
                recentList.remove(node);
                refreshAdapter();
            }
        });
        builder.show();
    }

    // Nothing is saved for this fragment
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Holds the row's views once they are found so a recycled row skips findViewById.
     */
    class RecentItemUINode {
        public ImageView node_avatar;
        public TextView node_name, node_lastmessage, node_time, node_msg_number;
    }

    class MyRecentListViewAdapter extends BaseAdapter {
        private Context context;

        public MyRecentListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return recentList.size();
        }

        @Override
        public Object getItem(int position) {
            return recentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecentItemUINode holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sub_recent_node, null);
                holder = new RecentItemUINode();
                holder.node_avatar = (ImageView) convertView.findViewById(R.id.node_avatar);
                holder.node_name = (TextView) convertView.findViewById(R.id.node_name);
                holder.node_lastmessage = (TextView) convertView.findViewById(R.id.node_lastmessage);
                holder.node_time = (TextView) convertView.findViewById(R.id.node_time);
                holder.node_msg_number = (TextView) convertView.findViewById(R.id.node_msg_number);
                convertView.setTag(holder);
            } else {
                holder = (RecentItemUINode) convertView.getTag();
            }

            tag_recent_node node = recentList.get(position);
            // Defaults used when no club or user node is found: the numeric flagID as the name and
            // a count of 0, which hides the badge.
            String name = "" + node.flagID;
            int count = 0;
            if (node.flagType == enum_msg_type.MDT_Main_Club.ordinal()) {
                tag_club_data club = App.getInstance().g_runClubList.FindClubNode(node.flagID);
                int icon = R.drawable.club_icon;
                if (club != null) {
                    name = club.name;
                    count = club.messageCount;
                    // The same icons as the club list.
                    if (club.level == AppDefine.ECLT_DISCUSS_GROUP) icon = R.drawable.group_icon;
                    else if (club.level == AppDefine.ECLT_BROADCAST) icon = R.drawable.broadcast_icon;
                    else if (club.level == AppDefine.ECLT_SYSTEM_TIPS) icon = R.drawable.sysmsg_icon;
                }
                // The system club id overrides the name even when a club node was found.
                if (node.flagID == AppDefine.DEF_SYSTEM_CLUBID) {
                    name = App.getInstance().getString(R.string.imsystem);
                }
                holder.node_avatar.setImageResource(icon);
            } else {
                tag_user_data user = App.getInstance().g_runUserList.FindUserNode(node.flagID);
                boolean sex = true;
                boolean bOffline = true;
                if (user != null) {
                    name = user.name;
                    count = user.messageCount;
                    sex = user.sex;
                    // A state at or above EIM_STATE_Hide is drawn as offline; an unknown user is
                    // drawn as offline with sex true.
                    bOffline = (user.State >= enum_user_state.EIM_STATE_Hide.ordinal());
                }
                App.getInstance().SetUserAvatar(holder.node_avatar, node.flagID, sex, bOffline);
            }

            holder.node_name.setText(name);
            holder.node_lastmessage.setText(node.lastMessage);
            // An empty lastTime shows a blank time instead of passing an empty string to
            // friendly_time.
            holder.node_time.setText(node.lastTime.length() > 0 ? DateUtils.friendly_time(node.lastTime) : "");
            if (count > 0) {
                // Counts above 99 are capped, e.g. 150 shows "99+" and 7 shows "7"; a count of 0
                // hides the badge with GONE so it takes no space.
                holder.node_msg_number.setText(count > 99 ? "99+" : "" + count);
                holder.node_msg_number.setVisibility(View.VISIBLE);
            } else {
                holder.node_msg_number.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
