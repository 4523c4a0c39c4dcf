/*
 * Shows the app-wide channel list in a ListView through an inner adapter. Tapping a row opens that
 * channel's URL, either through App.OpenWebSiteURL or in Activity_ChannelView. For the in-app
 * viewer, the URL goes in the "title" and "url" extras of an Intent. The adapter keeps no copy of
 * the data. Its count and items are read from App.getInstance().g_runChannelList.m_channelList on
 * every call, so rows follow whatever that list holds when the ListView asks. Rows reuse inflated
 * views through a holder stored in each view's tag.
 */
package com.garleto.garleto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleto.garleto.struct.tag_channel_data;

public class Activity_Channel extends FragmentActivity 
{
	//公告频道界面的显示ListView
	private ListView backgroundListView;
		
	//背景公告界面列表的适配器
	private MyBackgroundListViewAdapter backgroundAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//加载界面资源
		setContentView(R.layout.activity_channel);
		
		backgroundListView = (ListView)findViewById(R.id.listview_background);
		
		backgroundListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		backgroundListView.setDividerHeight(1);	
		
		// The adapter is created only after the ListView has been looked up, then attached so the
		// list starts pulling rows from the shared channel list.
		backgroundAdapter = new MyBackgroundListViewAdapter(this);
		backgroundListView.setAdapter(backgroundAdapter);
	}
	
	
	class BackgroundItemUINode 
	{  
		public ImageView channelIcon;
		public RelativeLayout rl;
		public TextView   channelName;
	}  
	
	
	//背景频道界面数据适配器设定
	class MyBackgroundListViewAdapter extends BaseAdapter 
	{
		 private Context context;
		 public MyBackgroundListViewAdapter(Context _context) 
		 {
			  this.context = _context;
		 }
		 
		 public int getCount() 
		 {
			 // The size is read live from the shared list each time, so the row count matches that
			 // list whenever the ListView re-queries the adapter.
			 return App.getInstance().g_runChannelList.m_channelList.size();
		 }

		 public Object getItem(int arg0) 
		 {
			 return App.getInstance().g_runChannelList.m_channelList.get(arg0);
		 }

		 public long getItemId(int arg0) 
		 {
			return arg0;
		 }
		 
		 /**
		  * bUseParam first rewrites the URL through App.createFullURLForChannel, and bOutOpen then
		  * picks the route. For example, with useparam false and outopen false, the raw url and
		  * the title go to Activity_ChannelView unchanged.
		  */
		 public void openChannelURL(String title, String url, boolean bUseParam, boolean bOutOpen)
		 {
			 String showURL = url;
			 if ( bUseParam )
			 {
				 showURL = App.getInstance().createFullURLForChannel(url);
			 }

			 if ( bOutOpen)
			 {
				 App.getInstance().OpenWebSiteURL(showURL);
			 }
			 else
			 {
				Intent intent=new Intent();
				intent.setClass(Activity_Channel.this, Activity_ChannelView.class);	
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		   
			    // Activity_ChannelView reads exactly these two keys, "title" and "url", from the
			    // extras.
			    Bundle bundle=new Bundle();
			    bundle.putString("title", title);
			    bundle.putString("url", showURL);
			    intent.putExtras(bundle);
			    Activity_Channel.this.startActivity(intent);
			}
		 }
		 
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {  
		   final BackgroundItemUINode holder;  
		   if (convertView == null) 
		   {  
			   convertView = LayoutInflater.from(context).inflate(R.layout.row_channel, null);  
		    
			   holder = new BackgroundItemUINode();  
			   holder.rl = (RelativeLayout)convertView.findViewById(R.id.re_channel);
			   holder.channelIcon = (ImageView)convertView.findViewById(R.id.iv_icon); 
			   holder.channelName = (TextView)convertView.findViewById(R.id.tv_channel_name);
			   
			   convertView.setTag(holder);  
		   } 
		   else 
		   {  
				holder = (BackgroundItemUINode) convertView.getTag();  
		   }  
		    
		   // The item is held in a final local so the click listeners below capture the channel
		   // for this position rather than a later one.
		   final tag_channel_data channel = (tag_channel_data)getItem(position);
		   
		   //设置显示频道的名称
		   holder.channelName.setText(channel.name);
		   
		   // The same open call is bound to the layout, the name text and the whole row, so a tap
		   // anywhere on the row behaves alike. The listeners are set again on every getView, so a
		   // recycled row always opens its current channel.
		   holder.rl.setOnClickListener(new View.OnClickListener() 
		   {
			  public void onClick(View v) 
			  {
				 openChannelURL(channel.name, channel.url, channel.useparam, channel.outopen);
			  }
		   });
		   
		   holder.channelName.setOnClickListener(new View.OnClickListener() 
		   {
			  public void onClick(View v) 
			  {
				 openChannelURL(channel.name, channel.url, channel.useparam, channel.outopen);
			  }
		   });
		   
		   convertView.setOnClickListener(new View.OnClickListener() 
		   {
			  public void onClick(View v) 
			  {
				 openChannelURL(channel.name, channel.url, channel.useparam, channel.outopen);
			  }
		   });
		      				   
		   return convertView;  
		 }  
	}
	
	//界面背景下返回键
	public void back(View view)
	{
		finish();
	}
}
