/*
 * Hands out increasing numeric ids and remembers the id given to each hash string, so adding a
 * known hash again returns its existing id.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.struct.tag_object_id;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 唯一ID记录
 */

public class run_serialid {
	private long m_iGlobalBaseSerialID = 0;
	private List<tag_object_id> id_list = Collections.synchronizedList(new ArrayList<tag_object_id>());
	
	public run_serialid(){
		LoadSerialID();
	}	
	
	public long AddHashObject(String hash){
		tag_object_id obj = FindObject(hash);
		if (obj == null){
			obj = new tag_object_id();
			obj.GlobalSerialID = GetGlobalBaseSerialID();
			obj.ObjHash = hash;
			id_list.add(obj);
		}
		return obj.GlobalSerialID;
	}
	
	/**
	 * Linear scan using equals; returns null for a hash that was never added.
	 */
	public tag_object_id FindObject(String hash){
		int count=id_list.size();
		for(int i=0;i<count;++i) {
			tag_object_id obj;
			obj= id_list.get(i);
			if(obj.ObjHash.equals(hash)) return obj;
		}
		return null;		
	}
	
	public long GetObjectID(String hash){
		tag_object_id obj = FindObject(hash);
		if (obj == null) return 0;
		return obj.GlobalSerialID;
	}	
	
	public long GetGlobalBaseSerialID(){
		// Pre-increment makes the first id 1 and never issues 0, which lets GetObjectID use 0 to
		// mean an unknown hash.
		return ++m_iGlobalBaseSerialID;
	}	
	
	public void LoadSerialID(){
		
	}
	
	public void SaveSerialID(){
		
	}
}
