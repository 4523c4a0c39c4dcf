/*
 * Shows the contact directory as an indented tree of departments and users, with a search box in
 * the list header. All rows come from the shared App.getInstance().g_runDeptList.m_contactList,
 * which the adapter reads directly on every call instead of keeping its own copy.
 * RefreshContactListUI prepares that structure and updateTreeListView filters it and tells the
 * adapter to redraw. Tapping a department flips its Expanded flag and refilters; tapping a user
 * opens a chat, or after setTransmitMode forwards a message to that user. The adapter is only
 * created in onActivityCreated, so a refresh before then updates the data but redraws nothing.
 */
package com.garleto.garleto.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_ui_contact_node;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.widget.RoundImageView;

@SuppressLint("InflateParams")
public class Fragment_Contact extends Fragment {

    private ListView contactListView;
    public SearchView searchView;
    public TextView searchEditViewTips;
    public EditText searchEditText;

    private MyContactListViewAdapter contactAdapter;
    /**
     * Set only by setTransmitMode and never reset; while true, a user tap calls
     * chatActivity.transmitMessage instead of OpenChatView.
     */
    private boolean forSelectTransmit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        contactListView = ((ListView) rootView.findViewById(R.id.listview_contactlist));

        // The list is passed as parent with attachToRoot false so the header gets list layout
        // params. Adding it as not selectable keeps header taps away from the item click listener.
        View headView = inflater.inflate(R.layout.fragment_contact_header, contactListView, false);
        contactListView.addHeaderView(headView, null, false);

        searchView = ((SearchView) headView.findViewById(R.id.svw_searchcontact));
        searchEditViewTips = (TextView)headView.findViewById(R.id.tv_search_tips);
        InitSearchView();
        return rootView;
    }

    public void setTransmitMode() {
        forSelectTransmit = true;
    }

    /**
     * Collapsing happens only in the off branch, so losing focus or tapping the tip while expanded
     * both close the search view.
     */
    public void updateSearchTipsText(boolean on) {
        String tips;
        if(on) {
            tips = App.getInstance().getString(R.string.searchtips1);
        } else {
            searchView.onActionViewCollapsed();
            tips = App.getInstance().getString(R.string.searchtips2);
        }
        searchEditViewTips.setText(tips);
    }

    public void InitSearchView() {
        searchView.setIconifiedByDefault(true);
        // The host activity must implement SearchView.OnQueryTextListener, otherwise this cast
        // throws ClassCastException.
        searchView.setOnQueryTextListener((SearchView.OnQueryTextListener)getActivity());

        searchEditViewTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The tip text works as a toggle: an iconified search view is expanded and focused, an
            // expanded one is collapsed.
            if(searchView.isIconified()) {
                searchView.onActionViewExpanded();
                searchView.requestFocus();
                updateSearchTipsText(true);
            } else {
                searchView.onActionViewCollapsed();
                updateSearchTipsText(false);
                }
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean has) {
                if(!has) {
                    updateSearchTipsText(false);
                } else {
                    updateSearchTipsText(true);
                }
            }
        });

        searchView.setSubmitButtonEnabled(false);
        // Finds the SearchView's inner text field by the platform id name so its text size and
        // focusability can be set.
        int id = getResources().getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (EditText)  searchView.findViewById(id);
        searchEditText.setTextSize(16.0f);
        searchEditText.setFocusable(true);

        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks after the keyboard is hidden.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                App.getInstance().HideKeyboard(view);
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

	    contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	      @Override public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
	      {
	        // The id comes from getItemId, which the list reports without the header offset; with
	        // one header, the first contact row has index 1 but id 0, which is the m_contactList
	        // position.
	        expandOrCollapse((int)id);
	      }
	    });

        contactAdapter = new MyContactListViewAdapter(getActivity());
        contactListView.setAdapter(contactAdapter);
        RefreshContactListUI();
    }

    public void RefreshContactListUI()
    {
        // Nothing happens until the department list exists. The three preparation calls run in
        // this order and then the visible list is rebuilt.
        if(App.getInstance().g_runDeptList != null) {
            App.getInstance().g_runDeptList.sortDeptUserList();
            App.getInstance().g_runDeptList.parseDone();
            App.getInstance().g_runDeptList.RecursionDeptUserCount();
            updateTreeListView();
        }
    }

    public void updateTreeListView()
    {
        if(App.getInstance().g_runDeptList.m_contactList != null) {
            App.getInstance().g_runDeptList.filterTreeList();
            // Before onActivityCreated the adapter is still null, so only the data is filtered
            // here.
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    public void expandOrCollapse(int index)
    {
        // Index must be within m_contactList; get throws for an out-of-range index rather than
        // returning null.
        tag_ui_contact_node uicontact = App.getInstance().g_runDeptList.m_contactList.get(index);
        if(uicontact != null) {
            if(uicontact.parent) {
                tag_dept_data deptdata = ((tag_dept_data) uicontact.data);
                // Departments with no subdepartments and no users ignore taps, which matches the
                // tree_null icon drawn for them in getView.
                if(deptdata.subDeptList.size() > 0 || deptdata.userList.size() > 0) {
                    deptdata.Expanded = !deptdata.Expanded;
                    updateTreeListView();

                    // CheckDeptUsers runs on every expand, not only the first, and
                    // bCheckedUserPhoto is set after it.
                    if(deptdata.Expanded) {
                        App.getInstance().g_photoUpdate.CheckDeptUsers(deptdata);
                        deptdata.bCheckedUserPhoto = true;
		            }
                }
            } else {
                tag_user_data user = (tag_user_data)uicontact.data;
                if(forSelectTransmit) {
                    App.getInstance().chatActivity.transmitMessage(user, null);
                } else {
                    App.getInstance().OpenChatView(getActivity(), user.uid, 0L);
                }
            }
        }
    }

    class MyContactListViewAdapter extends BaseAdapter
    {
        private Context context;

        public MyContactListViewAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * Because these methods read the shared list live, any change to m_contactList must be
         * followed by notifyDataSetChanged.
         */
        @Override public int getCount()
        {
            return App.getInstance().g_runDeptList.m_contactList.size();
        }

        @Override public Object getItem(int position)
        {
            return App.getInstance().g_runDeptList.m_contactList.get(position);
        }

        @Override public long getItemId(int position)
        {
            // The plain position used as id is what expandOrCollapse receives as its index.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            tag_ui_contact_node uicontact = App.getInstance().g_runDeptList.m_contactList.get(position);

            DeptItemUINode cDeptItemUINode = null;
            UserItemUINode cUserItemUINode = null;
            // View id 1 marks a department row, id 0 a user row
            if(uicontact.parent) {
                // A recycled row is reused only if its id marks the same row type; the other
                // type's tag holds a different holder class, so a mismatch forces a fresh inflate.
                if(convertView != null && convertView.getId() == 1) {
                    cDeptItemUINode = (DeptItemUINode)convertView.getTag();
                }

                if(cDeptItemUINode == null) {
                    // Inflated with no parent, which is why lint's InflateParams warning is
                    // suppressed on the class.
                    convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_dept, null);

                    cDeptItemUINode = new DeptItemUINode();
                    cDeptItemUINode.dept_name = ((TextView)convertView.findViewById(R.id.dept_name));
                    cDeptItemUINode.dept_count = ((TextView)convertView.findViewById(R.id.dept_count));
                    cDeptItemUINode.dept_icon = ((ImageView)convertView.findViewById(R.id.dept_icon));

                    convertView.setTag(cDeptItemUINode);
                    convertView.setId(1);
                }
            } else {
                if(convertView != null && convertView.getId() == 0) {
                    cUserItemUINode = (UserItemUINode) convertView.getTag();
                }

                if(cUserItemUINode == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_user, null);

                    cUserItemUINode = new UserItemUINode();
                    cUserItemUINode.user_name = ((TextView) convertView.findViewById(R.id.user_name));
                    cUserItemUINode.user_show = ((TextView)convertView.findViewById(R.id.user_show));
                    cUserItemUINode.user_avatar = ((RoundImageView) convertView.findViewById(R.id.user_avatar));

                    convertView.setTag(cUserItemUINode);
                    convertView.setId(0);
                }
            }

            if(uicontact.parent) {
                tag_dept_data dept = (tag_dept_data) uicontact.data;
                // Count text is online over total, for example OnlineUserCount 3 and a department
                // count of 12 gives "3/12". When the department has no direct users,
                // GetDeptUserCount is skipped and the count stays 0, and if both numbers are 0 the
                // text is blank.
                int totalUser = dept.userList.size();

                cDeptItemUINode.dept_name.setText(dept.name);
                int deptUserCount = totalUser;
                if(totalUser > 0) {
                    deptUserCount = App.getInstance().g_runUserList.GetDeptUserCount(dept);
                }

                if(dept.OnlineUserCount > 0 || deptUserCount > 0) {
                    cDeptItemUINode.dept_count.setText(dept.OnlineUserCount + "/" + deptUserCount);
                } else {
                    cDeptItemUINode.dept_count.setText("");
                }

                int subDeptUser = dept.subDeptList.size();
                // tree_null marks a department with nothing under it; others show tree_sub when
                // expanded and tree_plus when collapsed.
                if(totalUser == 0 && subDeptUser == 0) {
                    cDeptItemUINode.dept_icon.setBackgroundResource(R.drawable.tree_null);
                } else {
		           	cDeptItemUINode.dept_icon.setBackgroundResource(dept.Expanded ? R.drawable.tree_sub : R.drawable.tree_plus);
	            }   

                // Each tree level shifts the icon and name by getD2P(13); at level 2 the icon gets
                // 2 * getD2P(13) + getD2P(10) and the name 2 * getD2P(13) + getD2P(33).
                CommonUtils.adjustPosition(cDeptItemUINode.dept_icon, uicontact.level * CommonUtils.getD2P(13) + CommonUtils.getD2P(10), 0, 0, 0);
                CommonUtils.adjustPosition(cDeptItemUINode.dept_name, uicontact.level * CommonUtils.getD2P(13) + CommonUtils.getD2P(33), 0, 0, 0);
            } else{
                tag_user_data user = (tag_user_data) uicontact.data;
                cUserItemUINode.user_name.setText(user.name);
                cUserItemUINode.user_show.setText(user.show);

                boolean bOfflineState = false;
                // Relies on enum order: EIM_STATE_Hide and every state declared after it are drawn
                // as offline.
                if(user.State >= enum_user_state.EIM_STATE_Hide.ordinal())
                {
                    bOfflineState = true;
                }
                App.getInstance().SetUserAvatar(cUserItemUINode.user_avatar, user.uid, user.sex, bOfflineState);

                // User rows use fixed offsets and are not indented by uicontact.level.
                CommonUtils.adjustPosition(cUserItemUINode.user_avatar, CommonUtils.getD2P(9), CommonUtils.getD2P(8), 0, 0);
                CommonUtils.adjustPosition(cUserItemUINode.user_name, CommonUtils.getD2P(54), CommonUtils.getD2P(7), 0, 0);
                CommonUtils.adjustPosition(cUserItemUINode.user_show, CommonUtils.getD2P(54), CommonUtils.getD2P(3), 0, 0);
            }

            return convertView;
        }
    }

    /**
     * View holder kept in the row's tag so reused department rows skip findViewById.
     */
    class DeptItemUINode {
        public TextView dept_name, dept_count;
        public ImageView dept_icon;
    }

    /**
     * Same holder pattern for user rows, stored on views marked with id 0.
     */
    class UserItemUINode {
        public TextView user_name, user_show;
        public RoundImageView user_avatar;
    }

    @Override public void onHiddenChanged(boolean bHidden)
    {
        super.onHiddenChanged(bHidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Nothing is saved for this fragment
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

}
