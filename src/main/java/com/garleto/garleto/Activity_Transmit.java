/*
 * Lets the user choose where to forward a message. It shows three list fragments (recent, contact
 * and club), all switched into transmit mode, under top tab buttons. A search list filled from
 * App.g_runUserList.SearchUsers sits above them. While alive, the activity registers itself as
 * App.transmitActivity. Picking a search hit hands that user to App.chatActivity.transmitMessage.
 * Fragments are added to fragment_container only on first selection and afterwards only shown or
 * hidden by their index in the fragments array. currentTabIndex holds the index of the visible
 * one.
 */
package com.garleto.garleto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.fragment.Fragment_Club;
import com.garleto.garleto.fragment.Fragment_Contact;
import com.garleto.garleto.fragment.Fragment_Recent;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class Activity_Transmit extends FragmentActivity implements SearchView.OnQueryTextListener
{
	/**
	 * Holds the current search hits. The adapter displays this same list object, and item clicks
	 * index into it by position.
	 */
	private List<tag_user_data> searchContactResultList = new ArrayList<tag_user_data>();
	public ListView searchList;
	
	//列表版本Fragment
	public Fragment_Recent recentFragment;
	public Fragment_Contact contactFragment;
	private Fragment_Club clubFragment;			
	private Fragment[] fragments;
	
	//搜索面板下面的三个列表
	private Button btn_recent_listview;
	private Button btn_contact_listview;
	private Button btn_club_listview;
	
	//当前显示的Tab索引页面
	private int currentTabIndex = 0;
	
	//搜索列表适配器
    private MySearchAdapter searchAdapter;
      
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registered before the views are built. onDestroy clears it only if it still points to
		// this instance.
		App.getInstance().transmitActivity = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transmit);

		initView();	
		
		//初始化搜索视图
		InitSearchResultView();		
		
		btn_recent_listview = (Button) findViewById(R.id.btn_recent_listview);
		btn_contact_listview = (Button) findViewById(R.id.btn_contact_listview);
		btn_club_listview = (Button) findViewById(R.id.btn_club_listview);
		
		SetFirstViewToShow();
	}
	
	//刷新联系人列表
	public void RefreshContactUIList()
	{
		// The null checks make this refresh a no-op for any fragment that has not been created
		// yet.
		if ( recentFragment != null )
		{
			recentFragment.RefreshRecentListUI();			
		}
		
		if ( contactFragment != null )
		{
			contactFragment.RefreshContactListUI();			
		}		
	}
	
	public void SetFirstViewToShow()
	{
		if (App.getInstance().g_Config.getAllRecentuser().size() > 0)
		{
			// currentTabIndex is deliberately set to the other tab so that onTabClicked sees a
			// change and runs the transaction. With recent users present, the index is 1 and the
			// recent button gives 0; since 1 differs from 0, the recent fragment gets added and
			// shown. Without this step, 0 would equal 0 and nothing would be added.
			currentTabIndex = 1;
			onTopTapButtonClicked(btn_recent_listview);
		}
		else
		{
			currentTabIndex = 0;
			onTopTapButtonClicked(btn_contact_listview);
		}			
	}
		
	public void onDestroy()
	{
		// The identity check keeps a newer instance that has already registered itself from being
		// unregistered by an older one.
		super.onDestroy();	
		if (App.getInstance().transmitActivity == this)
			App.getInstance().transmitActivity = null;
	}
	
	private void initView() 
	{
		recentFragment = new Fragment_Recent();				
		contactFragment = new Fragment_Contact();
		clubFragment = new Fragment_Club();
		
		// Each fragment is put into transmit mode before it is placed in the array and before any
		// transaction adds it.
		recentFragment.setTransmitMode();
		contactFragment.setTransmitMode();
		clubFragment.setTransmitMode();
		
		fragments = new Fragment[] { recentFragment, contactFragment, clubFragment };
	}
	
	private void ResetTopButtonIcons()
	{		
		Drawable nav = getResources().getDrawable(R.drawable.recent_list_top_normal);		
		btn_recent_listview.setCompoundDrawablesWithIntrinsicBounds(nav, null, null, null);		
		Drawable nav2 = getResources().getDrawable(R.drawable.contact_list_top_normal);		
		btn_contact_listview.setCompoundDrawablesWithIntrinsicBounds(nav2, null, null, null);		
		Drawable nav3 = getResources().getDrawable(R.drawable.club_list_top_normal);		
		btn_club_listview.setCompoundDrawablesWithIntrinsicBounds(nav3, null, null, null);
	}
	
	public void onTopTapButtonClicked(View view) 
	{
		onTabClicked(view);
	}
	
	//搜索界面取消返回键
	public void onCancelButtonClicked(View view) 
	{
		finish();
	}	
	
	public void onTabClicked(View view) 
	{
		int iButtonIndex = 0;
		
		// All three icons are reset first so that only the button handled below shows its pressed
		// drawable.
		ResetTopButtonIcons();
				
		// A view with any other id leaves iButtonIndex at 0, which selects the recent tab with no
		// pressed icon.
		switch (view.getId()) 
		{
		case R.id.btn_recent_listview:
			{
				iButtonIndex = 0;
				
				Drawable nav = getResources().getDrawable(R.drawable.recent_list_top_pressed);						
				btn_recent_listview.setCompoundDrawablesWithIntrinsicBounds(nav, null, null, null);				
			}
			break;		
		case R.id.btn_contact_listview:
			{			
				iButtonIndex = 1;
					
				Drawable nav = getResources().getDrawable(R.drawable.contact_list_top_pressed);						
				btn_contact_listview.setCompoundDrawablesWithIntrinsicBounds(nav, null, null, null);
			}
			break;
			
		case R.id.btn_club_listview:
			{												
				iButtonIndex = 2;
				
				Drawable nav = getResources().getDrawable(R.drawable.club_list_top_pressed);						
				btn_club_listview.setCompoundDrawablesWithIntrinsicBounds(nav, null, null, null);
			}
			break;
		}
		
		// Clicking the tab that is already current skips the transaction and leaves the button
		// styling unchanged.
		if (currentTabIndex != iButtonIndex) 
		{			
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();			
			trx.hide(fragments[currentTabIndex]);
			
			//已经添加的Fragment就不需要再次添加进去了
			if (!fragments[iButtonIndex].isAdded()) 
			{
				trx.add(R.id.fragment_container, fragments[iButtonIndex]);
			}
			
			// commitAllowingStateLoss commits even after the activity state has been saved, at the
			// cost of this change possibly being lost if the state is restored.
			trx.show(fragments[iButtonIndex]).commitAllowingStateLoss();
			
			if ( iButtonIndex < 3 )
			{
			   SelectTabButton(iButtonIndex);
			}
		}
		currentTabIndex = iButtonIndex;
	}
		
	//选择对应的列表标签
	private void SelectTabButton( int tabIndex )
	{
		// Every button is reset to 12 size, gray text and the 0xFFEEEEEE background, and then only
		// the selected one is raised to 14, black and 0xFFDCDCDC. An index outside 0 to 2 leaves
		// all three in the plain style.
		btn_recent_listview.setTextSize(12);
		btn_contact_listview.setTextSize(12);
		btn_club_listview.setTextSize(12);
		btn_recent_listview.setBackgroundColor(0xFFEEEEEE);
		btn_club_listview.setBackgroundColor(0xFFEEEEEE);
		btn_contact_listview.setBackgroundColor(0xFFEEEEEE);
		btn_recent_listview.setTextColor(Color.GRAY);
		btn_club_listview.setTextColor(Color.GRAY);
		btn_contact_listview.setTextColor(Color.GRAY);
		
		if ( tabIndex == 0 )
		{
			btn_recent_listview.setBackgroundColor(0xFFDCDCDC);
			btn_recent_listview.setTextSize(14);
			btn_recent_listview.setTextColor(Color.BLACK);			
		}
		
		if ( tabIndex == 1 )
		{
			btn_contact_listview.setBackgroundColor(0xFFDCDCDC);
			btn_contact_listview.setTextSize(14);
			btn_contact_listview.setTextColor(Color.BLACK);
		}
				
		if ( tabIndex == 2 )
		{		
			btn_club_listview.setBackgroundColor(0xFFDCDCDC);
			btn_club_listview.setTextSize(14);
			btn_club_listview.setTextColor(Color.BLACK);
		}		
	}
	
	//搜索结果视图
	private void InitSearchResultView()
	{
		//初始化搜索列表		
		searchList = (ListView) findViewById(R.id.lv_searchresult);
		// Before any search succeeds, the adapter has no list and reports zero rows.
		searchAdapter = new MySearchAdapter(this);	
		searchList.setAdapter(searchAdapter);

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				App.getInstance().HideKeyboard(searchList);
				//执行开始会话操作
				final tag_user_data user = searchContactResultList.get(arg2);
				
				//开始会话并且传输消息
				App.getInstance().chatActivity.transmitMessage(user, null);
			}
		});
		
		//触摸搜索结果列表时隐藏键盘
		searchList.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{	
				App.getInstance().HideKeyboard(v);
				// Returning false lets the touch continue to the list, so scrolling and item
				// clicks still work after the keyboard is hidden.
				return false;
			}
		});
	}
		
	//当搜索输入变化的时候
	public boolean onQueryTextChange(String newText) 
	{
		// Empty text hides the results and empties the list, uncovering the tab fragments again.
		if (TextUtils.isEmpty(newText)) 
		{
			searchList.setVisibility(View.INVISIBLE);
			searchContactResultList.clear();
			searchAdapter.notifyDataSetChanged();
		} 
		else 
		{  
			searchList.setVisibility(View.VISIBLE);
			// bringToFront places the results above the fragment container while text is present.
			searchList.bringToFront();
			
			// The old hits are cleared and the adapter notified before searching, so stale rows
			// are not shown if the new search finds nothing.
			searchContactResultList.clear();
			searchAdapter.notifyDataSetChanged();
			// SearchUsers receives the lower-cased text, appends matches into the list passed in,
			// and returns how many it found.
			int usercount = App.getInstance().g_runUserList.SearchUsers(newText.toLowerCase(), searchContactResultList);
			if ( usercount > 0 )
			{
				// The adapter is detached and reattached so the ListView rebuilds its rows from
				// the refreshed list. With zero hits this is skipped, and the list stays empty
				// from the clear above.
				searchList.setAdapter(null);
				searchAdapter.setContactList(searchContactResultList);
				searchList.setAdapter(searchAdapter);
				searchList.invalidate();
			}		
		}
		// Returning false leaves the SearchView's own handling of the change in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) 
	{
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back sends the user to the home screen instead of finishing, so this activity stays
			// alive and registered. onCancelButtonClicked is the way to close it.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);  
			return true;
		}
		else 
		{
			return super.onKeyDown(keyCode, event);
		}	
		
	}
	
	//搜索成功UI列表
	class SearchView_UserItemUINode 
	{  
		public ImageView user_avatar;
		public TextView user_name;
		public TextView user_show;
	}  
		
	//搜索数据的适配器
	private class MySearchAdapter extends BaseAdapter 
	{
		private Context context;  
		private List<tag_user_data> contactList;
		
		public MySearchAdapter(Context context) 
		{
			this.context = context;
		}
		
		public void setContactList(List<tag_user_data> contactlist)
		{
			contactList = contactlist;
		}
		
		public int getCount() 
		{
			// A null list counts as zero rows, which covers the time before the first successful
			// search.
			return contactList == null ? 0 : contactList.size();
		}

		public Object getItem(int arg0) 
		{
			return contactList.get(arg0);
		}
		
		public long getItemId(int arg0) 
		{
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			   final SearchView_UserItemUINode holder;  
			   if (convertView == null) 
			   {  
				   convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_user, null);  
			    
				   holder = new SearchView_UserItemUINode();  
				   holder.user_name = (TextView)convertView.findViewById(R.id.user_name); 
				   holder.user_show = (TextView)convertView.findViewById(R.id.user_show);
				   holder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);  
			    
				   convertView.setTag(holder);  
			   } 
			   else 
			   {  
					holder = (SearchView_UserItemUINode) convertView.getTag();  
			   }  
			    
			   final tag_user_data user = (tag_user_data)getItem(position);
				
	           // When the user's department is found, the name is shown with it in parentheses.
	           // For example, a user "Ann" in "Sales" is shown as "Ann ( Sales )". Otherwise only
	           // the name is shown.
	           tag_dept_data dept = App.getInstance().g_runDeptList.FindDeptNode(user.GetDeptID());
	           if ( dept != null )
	           {
	             String username = user.name + " ( " + dept.name + " )";
	             holder.user_name.setText(username);
	           }
	           else
	           {
	        	 holder.user_name.setText(user.name);  
	           }

	           holder.user_show.setText(user.show);
			    
			   // Any state whose value is at or above the ordinal of EIM_STATE_Hide counts as
			   // offline when choosing the avatar.
			   final boolean bOffline = (user.State >= enum_user_state.EIM_STATE_Hide.ordinal());			    
			   App.getInstance().SetUserAvatar(holder.user_avatar, user.uid, user.sex, bOffline);
			   
			   //自适应调整头像位置
			   CommonUtils.adjustPosition(holder.user_avatar, CommonUtils.getD2P(9), CommonUtils.getD2P(8), 0, 0);
			   
			   //自适应调用第二个元素
			   CommonUtils.adjustPosition(holder.user_name,   CommonUtils.getD2P(54), CommonUtils.getD2P(7), 0, 0);
			   
			   //自适应调用第三个元素
			   CommonUtils.adjustPosition(holder.user_show,   CommonUtils.getD2P(54), CommonUtils.getD2P(3), 0, 0);
			   			   			   
			   return convertView;  
		}
	}	
}
