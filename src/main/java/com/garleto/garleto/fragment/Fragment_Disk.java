/*
 * Shows a cloud-disk tree as a flat ListView under a search header, with a spinner in the activity
 * choosing the user, department or shared disk. diskDataList holds the visible rows:
 * updateTreeListView refills it from App's g_runDiskList filtered by currentDiskType, and the row
 * adapter reads that same list, so any change needs notifyDataSetChanged. Tapping a folder toggles
 * its Expanded flag and rebuilds the rows. Tapping a file opens the local copy, or registers a
 * progress entry and asks App to download it. Download progress comes back through
 * updateFileNodeProgress, matched on globalSerialID.
 */
package com.garleto.garleto.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.enumerate.enum_disk_subtype;
import com.garleto.garleto.enumerate.enum_disk_type;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.struct.tag_disk_node;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.struct.tag_ui_progress_object;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.FileOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Both adapters inflate row layouts with a null parent, which this annotation keeps lint quiet
 * about.
 */
@SuppressLint("InflateParams")
public class Fragment_Disk extends Fragment {
	public SearchView searchView;
	public EditText searchEditText;
	private Spinner menuSpinner;		
	/**
	 * Visible rows with the header excluded, so index 0 is the first row under the header;
	 * refilled in place, never replaced after onCreateView.
	 */
	public List<tag_disk_node> diskDataList;
	private MenuListAdapter menuAdapter;
	private MyDiskListViewAdapter diskAdapter;
	private ListView diskListView;
	/**
	 * Ordinal of enum_disk_type for the disk shown, starting on the shared disk; used both to
	 * filter the tree and to build local file paths.
	 */
	private int currentDiskType=enum_disk_type.CFT_Share.ordinal();
	/**
	 * Owner ID sent with fetch and download requests: the user's UID, or the department ID on the
	 * department disk.
	 */
	private long currentFlagID=0l;
	/**
	 * Uptime of the last menu request; with menuType (0 item long press, 1 add button) it decides
	 * what onCreateContextMenu adds.
	 */
	private long menuTime=0;
	private long menuType=0;
	/**
	 * Raw ListView position of the last long press, header still counted.
	 */
	private int ilongpress_position=0;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The adapter made in onActivityCreated reads this list directly, so it must exist before
		// then.
		diskDataList = new ArrayList<tag_disk_node>();
        View view  = inflater.inflate(R.layout.fragment_disk, container, false);
        
        diskListView = (ListView) view.findViewById(R.id.listview_disklist);
		//用listview作为parent解析header的布局参数，但不附加到listview
		View headerView =inflater.inflate(R.layout.fragment_disk_header, diskListView, false);
		// The false flag makes the header unselectable, so taps on it never reach the item click
		// listener.
		diskListView.addHeaderView(headerView,null,false);
        
		searchView=(SearchView) headerView.findViewById(R.id.svw_searchdisk);
		InitSearchView();
		return view;
	}
	
	/**
	 * The cast makes the hosting activity receive all query text; an activity not implementing
	 * SearchView.OnQueryTextListener throws ClassCastException here. Needs searchView and
	 * diskListView already set, hence the call from onCreateView.
	 */
	public void InitSearchView(){
		
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) this.getActivity());
		searchView.setSubmitButtonEnabled(false);
		
		// The platform SearchView exposes no accessor for its inner text field, so it is looked up
		// by framework resource name.
		int id = this.getResources().getIdentifier("android:id/search_src_text", null, null);
        //获取到搜索框的输入控件；
        searchEditText = (EditText) this.searchView.findViewById(id);
        searchEditText.setTextSize(16);
        searchEditText.setFocusable(true);
        
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The spinner is found only in onActivityCreated and may be missing from the
				// activity layout, so earlier or spinnerless focus changes do nothing.
				if(menuSpinner==null)return;
				if(!hasFocus){
					menuSpinner.setVisibility(View.VISIBLE);
				}else{
					menuSpinner.setVisibility(View.GONE);
				}
				
			} 
		});
        
        diskListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				App.getInstance().HideKeyboard(v);
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				return false;
			}
        	
        });
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With the single header, id is position minus one: tapping the first row under the header
		// gives position 1, id 0.
		diskListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
				//id is the data position, since getItemId returns the position
				expandOrCollapse((int)id);
			}
		});
		
		diskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				ilongpress_position=position;
				// A long press within 500 ms of the last menu request keeps the earlier menuType.
				// Example: add button at t=1000 sets type 1; a long press at 1300 leaves type 1
				// (empty menu), one at 1600 sets type 0.
				if(SystemClock.uptimeMillis()-menuTime>500){
			
					menuTime=SystemClock.uptimeMillis();
					menuType=0;
				}
				// Registering routes showContextMenu through this fragment's onCreateContextMenu
				// and onContextItemSelected.
				registerForContextMenu(parent); 
				parent.showContextMenu();
				return true;
			}
		});
		
		diskAdapter = new MyDiskListViewAdapter(getActivity());
		diskListView.setAdapter(diskAdapter);
		// The list stays empty until the spinner's selection listener calls updateTreeListView.
		SetupDiskTypeMenu();
	}
	
	/**
	 * Only the first row with a matching globalSerialID is updated; 100 also marks the file as
	 * present locally. Returns false before the list exists or when the transfer's file is not
	 * among the visible rows.
	 */
	public boolean updateFileNodeProgress(tag_transfer_object obj,int progress){
		if(diskDataList == null)return false;
		int count=diskDataList.size();
		boolean found=false;
		for(int i=0;i<count;i++){
			tag_disk_node node=diskDataList.get(i);
			if(node.globalSerialID==obj.globalSerialID){
				node.ProgressPercent=progress;
				if(progress==100){
					node.Existed=true;
				}
				diskAdapter.notifyDataSetChanged();
				found=true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Refills the same list object so the adapter, which keeps no copy, sees the new rows without
	 * being reset.
	 */
	public void updateTreeListView() {
		diskDataList.clear();
		App.getInstance().g_runDiskList.filterDiskTreeList(currentDiskType,diskDataList);
		diskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Unlike updateFileNodeProgress this marks every matching row and does not notify the adapter;
	 * refreshDiskTreeList must follow for the change to appear.
	 */
	public void setFileNodeExisted(long obj_id){
		int count=diskDataList.size();
		for(int i=0;i<count;i++){
			tag_disk_node node=diskDataList.get(i);
			if(node.globalSerialID==obj_id){
				node.Existed=true;
			}
		}
	}
	
	public void refreshDiskTreeList(){
		diskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * position is a data index with the header already removed; folders with no children ignore
	 * the tap.
	 */
	public void expandOrCollapse(int position){
	 	
		tag_disk_node node=diskDataList.get(position);
		if(node!=null ){ 
			if(node.isdir){
				if(node.subList.size()>0){
					node.Expanded=!node.Expanded;
					updateTreeListView();
				}
			}else{
				// The local path comes from the node name and current disk type; whether it exists
				// picks between opening and downloading.
				String filenameStr=App.getInstance().getCloudsDiskFilename(node.name,currentDiskType);
				
				File file=new File(filenameStr);
				if(!file.exists()){
					// The progress entry is registered and the rows redrawn before the request, so
					// getView can attach this row's ProgressBar to the entry first.
					App.getInstance().g_transferNotify.AddObjectUI(node.globalSerialID, 0l);
					diskAdapter.notifyDataSetChanged();
					
					// currentFlagID is narrowed from long to int here.
					App.getInstance().needDownloadObject(node.globalSerialID,
							filenameStr,node.hash,
							(short)enum_msg_file_type.MFT_Cloud_File.ordinal(),
							(short)enum_object_data_type.EOT_FF.ordinal(),
							(short)currentDiskType,(int)currentFlagID,0,
							App.getInstance().mainActivity);
				}else{
					startActivity(FileOperation.openFileForThridPart(filenameStr));	
				}
			}
		}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
      // Item 0 is the single entry onCreateContextMenu adds; item 1 is accepted but does nothing;
      // other IDs return false so the menu event is not consumed. A long press on the first file
      // row gives position 1, data index 0.
      if (item.getItemId() == 0) {   
         //减去header占用的位置
         expandOrCollapse(ilongpress_position-1);
      }else if(item.getItemId() == 1){
      }
      else
         return false;
      return true;
    } 
	
	
	@Override
	  public void onHiddenChanged(boolean hidden) { 
	     super.onHiddenChanged(hidden);     
	  }
	  
	  public void onResume() { 
	     super.onResume();    
	  }
	  
	  /**
	   * Sets type 1 so the menu it opens gets no items from onCreateContextMenu.
	   */
	  public void onAddMenuButtonClick(View view){
		  menuTime=SystemClock.uptimeMillis();
		  menuType=1;
		  view.showContextMenu();
	  } 
	  
	  /**
	   * Fetches the current disk again for the current owner, without touching g_refreshDiskList.
	   */
	  public void onDiskTopButtonClicked(View view){
		  App.getInstance().StartDownloadCloudData(currentDiskType,enum_disk_subtype.CFT_Sub_Default.ordinal(),currentFlagID,App.getInstance().mainActivity);
	  }
	  
	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	  		super.onCreateContextMenu(menu, v, menuInfo);
	  		// Type 1 menus get neither header nor items.
	  		if(menuType==0){
			    	menu.setHeaderTitle("操作");
	    			menu.add(0,0, 0,"下载到手机");
  			}
	  }
	  
	  /**
	   * The spinner lives in the activity layout, not this fragment's view; when absent, the
	   * listener that loads the list is never installed.
	   */
	  private void SetupDiskTypeMenu(){
		  menuSpinner=(Spinner) this.getActivity().findViewById(R.id.spn_disktype);
		  if(menuSpinner==null)return;
		  
		  menuAdapter=new MenuListAdapter(this.getActivity());
		  menuSpinner.setAdapter(menuAdapter);
		  menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Reset to the user's UID on each selection; only the department case replaces it.
				currentFlagID=App.getInstance().getCurrentUserUID();
				parent.setVisibility(View.VISIBLE);
				// Positions follow MenuListAdapter's label order: 0 user, 1 department, 2 shared.
				switch(position){
				case 0:
					currentDiskType=enum_disk_type.CFT_User.ordinal();
					break;
				case 1:
					currentDiskType=enum_disk_type.CFT_Dept.ordinal();
					tag_user_data user=App.getInstance().g_runUserList.FindUserNode(App.getInstance().getCurrentUserUID());
					if(user!=null){
						// If the user node is missing, the department disk is requested with the
						// user's UID.
						currentFlagID=user.GetDeptID();
					}
					
					break;
				case 2:
					currentDiskType=enum_disk_type.CFT_Share.ordinal();
					break;
				default:
					break;
				}
				
				// g_refreshDiskList, indexed by spinner position, makes each disk fetch run only
				// on its first selection; later selections just re-filter local data.
				if(App.getInstance().g_refreshDiskList[position]==false){
					App.getInstance().StartDownloadCloudData(currentDiskType,
							enum_disk_subtype.CFT_Sub_Default.ordinal(),
							currentFlagID,App.getInstance().mainActivity);
					
					App.getInstance().g_refreshDiskList[position]=true;
				}
				updateTreeListView();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
  		  });
		}
	  
	  /**
	   * View holder for spinner rows, kept in the row's tag.
	   */
	  class DiskTypeMenuItemUINode{
			public ImageView disk_avatar;
			public TextView disk_name;
	  }
	  
	  /**
	   * Three labels in a fixed order that the selection switch depends on.
	   */
	  class MenuListAdapter extends BaseAdapter implements SpinnerAdapter{
		  	private Context context;
		  	private List<String> menuList;
		  	public MenuListAdapter(Context context) {
				menuList=new ArrayList<String>();
				this.context=context;
				
				String user_name=App.getInstance().getString(R.string.clouddisk_type1);
				String dept_name=App.getInstance().getString(R.string.clouddisk_type2);
				String share_name=App.getInstance().getString(R.string.clouddisk_type3);
				
				menuList.add(user_name);
				menuList.add(dept_name);
				menuList.add(share_name);
			}
			@Override
			public int getCount() {
				return menuList.size();
			}
			@Override
			public Object getItem(int position) {
				return menuList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
		 	DiskTypeMenuItemUINode holder;
			 // Inflates once per recycled view; later calls reuse the holder from the tag.
			 if (convertView == null) {
				 convertView = LayoutInflater.from(context).inflate(R.layout.sub_disk_typemenu, null);
				 holder = new DiskTypeMenuItemUINode();
				 holder.disk_name=(TextView)convertView.findViewById(R.id.disktype_name);
				 holder.disk_avatar=(ImageView)convertView.findViewById(R.id.disktype_icon);
				 convertView.setTag(holder);
			 }
			else {
				holder = (DiskTypeMenuItemUINode) convertView.getTag();
			}
			 holder.disk_name.setText(menuList.get(position));
			 return convertView;
			 }
	  }
		  	 
	  /**
	   * Row adapter over the fragment's diskDataList; getItemId returns the position, which the
	   * click listener uses as the data index.
	   */
	  class MyDiskListViewAdapter extends BaseAdapter {
		 
		 private Context context;
		 public MyDiskListViewAdapter(Context context){
		  this.context = context;
		 }
		 
		 @Override
		 public int getCount() {
			return diskDataList.size();
		 }
		
		 @Override
		 public Object getItem(int position) {
			 return diskDataList.get(position);
		 }
		
		 @Override
		 public long getItemId(int position) {
			 return position;
		 }
		 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 DiskItemUINode holder;
			 if (convertView == null) {
				 convertView = LayoutInflater.from(context).inflate(R.layout.sub_contact_disk, null);
				 holder = new DiskItemUINode();
				 holder.node_icon = (ImageView) convertView.findViewById(R.id.disk_node_icon);
				 holder.disk_icon = (ImageView) convertView.findViewById(R.id.disk_icon);
				 holder.disk_name = (TextView) convertView.findViewById(R.id.disk_name);
				 holder.disk_detail = (TextView) convertView.findViewById(R.id.disk_detail);
				 holder.transfer_progress=(ProgressBar)convertView.findViewById(R.id.transfer_progress);
				 convertView.setTag(holder);
			 }
			else {
				holder = (DiskItemUINode) convertView.getTag();
			}
			tag_disk_node node=diskDataList.get(position);
			if(node!=null){
				holder.disk_name.setText(node.name);
				if(node.isdir){
					// Folders show their child count and a tree icon: empty, expanded or
					// collapsed.
					holder.transfer_progress.setVisibility(View.GONE);
					holder.disk_detail.setText("" + node.subList.size());
					holder.node_icon.setVisibility(View.VISIBLE);

					holder.disk_icon.setBackgroundResource(R.drawable.disk_dir);
					if(node.subList.size()==0){
						holder.node_icon.setBackgroundResource(R.drawable.tree_null);
					}else{
						holder.node_icon.setBackgroundResource(node.Expanded ?  R.drawable.tree_sub : R.drawable.tree_plus);
					}
					// Each tree level indents by 19 dp (through getD2P): a level-2 name sits at
					// 2*19+60 = 98 dp.
					CommonUtils.adjustPosition(holder.disk_name, node.level * CommonUtils.getD2P(19) + CommonUtils.getD2P(60), CommonUtils.getD2P(10), 0, 0);
					CommonUtils.adjustPosition(holder.disk_detail, 0, CommonUtils.getD2P(13), CommonUtils.getD2P(10), 0);
				}else{
					holder.disk_detail.setText(node.sizeStr);
					holder.disk_icon.setBackgroundResource(node.FileIconResID);
					
					// Files present locally show the exists icon in the tree-icon slot.
					if(node.Existed){
						holder.node_icon.setVisibility(View.VISIBLE);
						holder.transfer_progress.setVisibility(View.INVISIBLE);
						holder.node_icon.setBackgroundResource(R.drawable.disk_exist);
					}else{
						holder.node_icon.setVisibility(View.INVISIBLE);
					}
					
					// Runs on every bind, so a recycled row's ProgressBar is stored in the entry
					// for the node it now shows.
					tag_ui_progress_object ui_obj=App.getInstance().g_transferNotify.AddObjectUI(node.globalSerialID,0l);
					if(ui_obj!=null){
						ui_obj.Bar=holder.transfer_progress;
						holder.transfer_progress.setProgress(node.ProgressPercent);
						
						// The bar shows only for 1 to 99: 0 means no progress yet, 100 means done.
						if(node.ProgressPercent==0 || node.ProgressPercent==100){
							holder.transfer_progress.setVisibility(View.INVISIBLE);
						}else{
							holder.transfer_progress.setVisibility(View.VISIBLE);
						}

						// With a bar, name and detail move up to 6 dp and the bar sits at
						// level*19+62 dp, just right of the name.
						CommonUtils.adjustPosition(holder.disk_name, node.level * CommonUtils.getD2P(19) + CommonUtils.getD2P(60), CommonUtils.getD2P(6), 0, 0);
						CommonUtils.adjustPosition(holder.disk_detail, 0, CommonUtils.getD2P(6), CommonUtils.getD2P(10), 0);
						CommonUtils.adjustPosition(holder.transfer_progress, node.level * CommonUtils.getD2P(19) + CommonUtils.getD2P(62), 0, CommonUtils.getD2P(10), 0);
					}else{
						holder.transfer_progress.setVisibility(View.GONE);
						CommonUtils.adjustPosition(holder.disk_name, node.level * CommonUtils.getD2P(19) + CommonUtils.getD2P(60), CommonUtils.getD2P(10), 0, 0);
						CommonUtils.adjustPosition(holder.disk_detail, 0, CommonUtils.getD2P(13), CommonUtils.getD2P(10), 0);
					}
				}
				
				// Applied to folders and files alike, after the branch-specific offsets.
				CommonUtils.adjustPosition(holder.node_icon, node.level * CommonUtils.getD2P(19) + CommonUtils.getD2P(8), 0, 0, 0);
				CommonUtils.adjustPosition(holder.disk_icon, node.level * CommonUtils.getD2P(19) + CommonUtils.getD2P(30), 0, 0, 0);
			}
			return convertView;
		}
		 
	 }

	/**
	 * View holder for tree rows, kept in the row's tag.
	 */
	class DiskItemUINode {
		public ImageView node_icon;			
		public ImageView disk_icon;
		public TextView disk_name;
		public TextView disk_detail;
		public ProgressBar transfer_progress;
	}
}
