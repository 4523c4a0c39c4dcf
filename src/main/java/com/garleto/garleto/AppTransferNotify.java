/*
 * Tracks file-transfer progress for each (globalSerialID, dbrowid) pair in a synchronized list and
 * pushes each value to the row view or progress bar attached to that entry. AddObjectUI and
 * UpdateObjectUI create an entry when none exists, so a value that arrives before a view is
 * attached is kept in the entry. Each lookup is a linear scan that matches on both ids.
 */
package com.garleto.garleto;

import com.garleto.garleto.struct.tag_ui_progress_object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppTransferNotify {
	
	public List<tag_ui_progress_object> progress_ui_list = Collections.synchronizedList(new ArrayList<tag_ui_progress_object>());
	
	public void ClearListData(){
		progress_ui_list.clear();
	}

	/**
	 * Returns the existing entry for the pair, or adds and returns a new one, so at most one entry
	 * per pair is added here.
	 */
	public tag_ui_progress_object AddObjectUI(long globalSerialID ,long dbrowid ){
        tag_ui_progress_object object = FindObjectUI(globalSerialID ,dbrowid);
        if (object == null){
        	object = new tag_ui_progress_object();
        	object.globalSerialID = globalSerialID;
        	object.dbrowid = dbrowid;
        	progress_ui_list.add(object);
        }
        return object;
    }

	public tag_ui_progress_object FindObjectUI(long globalSerialID ,long dbrowid ){
		int size = progress_ui_list.size();
        for (int i =0; i < size; i++){
        	tag_ui_progress_object object = progress_ui_list.get(i);
            if (object.globalSerialID == globalSerialID && object.dbrowid == dbrowid)
                return object;
        }
        return null;
    }
    
	
	/**
	 * The value is stored even when no view is attached. A row view takes priority over Bar, and
	 * Bar is only updated when UI is null.
	 */
	public void UpdateObjectUI(long globalSerialID ,long dbrowid ,int value){
        tag_ui_progress_object ui_object = FindObjectUI(globalSerialID ,dbrowid);
        if (ui_object == null){
        	ui_object = new tag_ui_progress_object( );
        	ui_object.globalSerialID = globalSerialID;
        	ui_object.dbrowid = dbrowid;        	
        	progress_ui_list.add(ui_object);
        }
        
        ui_object.progress = value;
        if (ui_object.UI != null){
        	ui_object.UI.setProgress(value);
        	
        	// File rows show percent text, and at 100 a sent or downloaded label replaces it and the
        	// chat screen marks the row finished.
        	if (ui_object.UI.ViewType == AppDefine.MESSAGE_TYPE_SENT_FILE || ui_object.UI.ViewType == AppDefine.MESSAGE_TYPE_RECV_FILE ) {
        		// File rows show the value as text, so 42 becomes "42%".
        		ui_object.UI.tv_file_state.setText(value  + "%");
        	
        		//文件传输完成
        		if (value == 100){
        			if (ui_object.UI.ViewType == AppDefine.MESSAGE_TYPE_SENT_FILE) 			//发送好友文件
        				ui_object.UI.tv_file_state.setText(App.getInstance().getString(R.string.filesent));
        			else
        				ui_object.UI.tv_file_state.setText(App.getInstance().getString(R.string.filedownloaded));
        			//刷新MDB状态
        			if (App.getInstance().chatActivity!=null){
        				App.getInstance().chatActivity.SetFileTransferFinished(ui_object.dbrowid);
        			}
        		}
        	}
        		
        }
        else if (ui_object.Bar!=null){
	           	ui_object.Bar.setProgress(value);
	    }
   }
   
   /**
    * Does nothing when no entry matches the pair.
    */
   public void DelObjectUI(long globalSerialID ,long dbrowid ){
      tag_ui_progress_object object = FindObjectUI(globalSerialID,dbrowid);
      if (object!=null)
    	  progress_ui_list.remove(object);
   }
	
}
