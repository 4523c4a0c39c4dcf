/*
 * Shows the club list as an expandable list with three fixed groups, clubs, groups and broadcasts,
 * each backed by one list in App.getInstance().g_runClubList. onCreateView finds the list view;
 * onActivityCreated then attaches the click listeners and the adapter and expands every group, so
 * it needs the view found first. The adapter reads the shared lists on every call and keeps no
 * copy of them, so RefreshClubListUI only has to notify it after they change. A child click
 * forwards a message through the chat activity once setTransmitMode has been called, and otherwise
 * opens the club's chat window.
 */
package com.garleto.garleto.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.struct.tag_club_data;

//聊组列表主界面
@SuppressLint("InflateParams")
public class Fragment_Club extends Fragment {
    private ExpandableListView clubListView;                        //聊组(群组、广播)数据列表
    /**
     * Created in onActivityCreated and null before that, which is why RefreshClubListUI checks it.
     */
    private MyClubListViewAdapter clubAdapter;                   //数据适配器
    /**
     * Set only by setTransmitMode and read on each child click; nothing here sets it back to
     * false.
     */
    private boolean forSelectTransmit   =   false;                    //聊组(群组、广播)对话窗口类型(=false为正常的聊天窗口，=true为选中转发窗口)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the inflated view out of the container; the fragment machinery
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_club, container, false);

        //获取各UI控件的句柄
        clubListView    = (ExpandableListView) view.findViewById(R.id.listview_clublist);

        //扩展列表由于没有用到折叠状态的指示器,所以设置为null,改为自己绘制图片
        clubListView.setGroupIndicator(null);
        return view;
    }

    //刷新UI状态
    public void RefreshClubListUI(){
        // Before onActivityCreated there is no adapter and the call does nothing. After it, the
        // list re-reads group sizes and rows from g_runClubList.
        if(clubAdapter != null) {
            clubAdapter.notifyDataSetChanged();
        }
    }

    //设置当前为会话窗口消息转发选择窗口
    public void setTransmitMode(){
        forSelectTransmit   =   true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //列表点击事件(收缩分组)
        clubListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //分组依次为聊组、群组、广播
                return false;
            }
        });

        //点击事件(打开聊组消息窗口或转发消息)
        clubListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //查询目标信息
                tag_club_data node = fun_get_child(groupPosition, childPosition);
                // Null only for a group position outside 0 to 2.
                if(node != null) {
                    //选中转发窗口
                    if (forSelectTransmit   ==  true) {
                        //转发消息
                        App.getInstance().chatActivity.transmitMessage(null,node);
                    } else {//普通窗口
                        // Opens the chat window for this club's cid, passing 0L as the other id.
                        App.getInstance().OpenChatView(getActivity(), 0L, node.cid);
                    }
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        //创建对应的adapter
        clubAdapter = new MyClubListViewAdapter(getActivity());
        // The adapter must be set before the loop below, since expandGroup works on the adapter's
        // groups.
        clubListView.setAdapter(clubAdapter);

        //加载ExpandableListView时先将所有的子选项打开 -
        for(int i = 0; i < clubAdapter.getGroupCount(); i++) {
            clubListView.expandGroup(i);
        }
    }

    //查询目标信息
    private tag_club_data fun_get_child(int group, int child) {
        // Group 0 maps to m_ClubList, 1 to m_GroupList and 2 to m_BroadcastList. getChildrenCount,
        // fun_get_group and getGroupView use the same order and must stay in step with it.
        if (group == 0) {
            return App.getInstance().g_runClubList.m_ClubList.get(child);
        } else if (group == 1) {
            return App.getInstance().g_runClubList.m_GroupList.get(child);
        } else if (group == 2) {
            return App.getInstance().g_runClubList.m_BroadcastList.get(child);
        }
        return null;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    //显示Fragment时自动调用
    @Override
    public void onResume() {
        super.onResume();
    }

    //不使用自带的保存状态功能
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //当前窗口UI列表元素控件
    class ClubItemUINode{
        public ImageView club_icon;
        public TextView club_name,club_count;
    }

    //当前窗口UI列表元素控件
    class ClubTypeUINode{
        public ImageView club_icon;
        public TextView club_name,club_count;
    }

    //聊组列表适配器
    class MyClubListViewAdapter extends BaseExpandableListAdapter{
        private Context context;

        public MyClubListViewAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // Always three groups, even when a list is empty; an empty group then shows the
            // tree_null icon and no count.
            return 3;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // For example, with 4 entries in m_GroupList, position 1 returns 4. Any other position
            // gets 0 children.
            switch(groupPosition) {
                case 0:
                    return App.getInstance().g_runClubList.m_ClubList.size();
                case 1:
                    return App.getInstance().g_runClubList.m_GroupList.size();
                case 2:
                    return App.getInstance().g_runClubList.m_BroadcastList.size();
            }
            return 0;
        }

        /**
         * Returns the localized heading for each group, or an empty string for an unknown
         * position.
         */
        private String fun_get_group(int group) {
            switch(group) {
                case 0:
                    return App.getInstance().getString(R.string.imclub);
                case 1:
                    return App.getInstance().getString(R.string.imgroup);
                case 2:
                    return App.getInstance().getString(R.string.imbroadcast);
            }
            return "";
        }

        @Override
        public Object getGroup(int groupPosition) {
            return fun_get_group(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the item's name rather than the tag_club_data itself.
            return fun_get_child(groupPosition,childPosition).name;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves, so child 0 of every group has id 0.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ClubTypeUINode node;
            //提供视图给ExpandableListView使用
            if (convertView == null) {
                // Group rows reuse the department row layout and its dept_* ids. Inflating with a
                // null parent is what the class-level InflateParams suppression covers.
                convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_dept, null);
                node = new ClubTypeUINode();

                node.club_name = (TextView) convertView.findViewById(R.id.dept_name);
                node.club_count = (TextView) convertView.findViewById(R.id.dept_count);
                node.club_icon = (ImageView) convertView.findViewById(R.id.dept_icon);
                convertView.setTag(node);
            }else{
                node = (ClubTypeUINode)convertView.getTag();
            }

            //查询名称
            String name = fun_get_group(groupPosition);

            //===============================================================
            //获取分组个数和了解分组状态
            int count	= 0 ;
            // Same count as getChildrenCount(groupPosition).
            if (groupPosition == 0) {
                count = App.getInstance().g_runClubList.m_ClubList.size();
            } else if (groupPosition == 1) {
                count = App.getInstance().g_runClubList.m_GroupList.size();
            } else if (groupPosition == 2) {
                count = App.getInstance().g_runClubList.m_BroadcastList.size();
            }

            //设置图标
            if(count == 0){
                node.club_icon.setBackgroundResource(R.drawable.tree_null);
            }else{
                if(isExpanded == false){
                    node.club_icon.setBackgroundResource(R.drawable.tree_plus);
                }else{
                    node.club_icon.setBackgroundResource(R.drawable.tree_sub);
                }
            }
            node.club_name.setText(name); //名称
            // For example, 5 clubs shows "5", while 0 leaves the text blank rather than showing
            // "0".
            if (count > 0) {
                node.club_count.setText("" +count);
            } else {
                node.club_count.setText("");
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClubItemUINode node;
            //提供视图显示内容
            //因子列表的显示内容比较多,每次创建新的虚拟元素时都需要执行findViewById操作,会消耗大量CPU,所以这里使用虚拟变量进行优化
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_club, null);
                node = new ClubItemUINode();

                node.club_name = (TextView) convertView.findViewById(R.id.club_name);
                node.club_count = (TextView) convertView.findViewById(R.id.club_count);
                node.club_icon = (ImageView) convertView.findViewById(R.id.club_icon);
                convertView.setTag(node);
            }else{
                node = (ClubItemUINode)convertView.getTag();
            }

            // Positions come from the same lists that getChildrenCount measured, so group and
            // child here map to one entry.
            tag_club_data data = fun_get_child(groupPosition,childPosition);
            node.club_name.setText(data.name);
            // Shows the member count, for example "12" for a club with 12 users in userList.
            node.club_count.setText(""+data.userList.size());

            //设置不同类型的群组按钮
            if(data.level == AppDefine.ECLT_DISCUSS_GROUP) {
                node.club_icon.setBackgroundResource(R.drawable.group_icon);
            }else if(data.level == AppDefine.ECLT_BROADCAST) {
                node.club_icon.setBackgroundResource(R.drawable.broadcast_icon);
            }else if(data.level == AppDefine.ECLT_SYSTEM_TIPS) {
                node.club_icon.setBackgroundResource(R.drawable.sysmsg_icon);
            }else{
                node.club_icon.setBackgroundResource(R.drawable.club_icon);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener set in onActivityCreated to
            // fire.
            return true;
        }
    }

}
