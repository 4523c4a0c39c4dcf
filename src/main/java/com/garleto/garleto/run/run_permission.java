/*
 * Holds the user's permission flags, decoded from one digit string, along with the cloud-disk
 * disabled switch and the URLs for fetching the Android package and reporting crashes.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_cloud_purview;
import com.garleto.garleto.enumerate.enum_user_purview;

public class run_permission {
	
	public int  webServerPort = 0;
	public long userUID       = 0; //用户UID
	public long deptDID       = 0; //用户部门DID
	private boolean m_bCloudsDiskDisabled = false;
	public String DEF_EIM_GET_ANDROID_APK   = "files/GarleTo_Android.apk";
	/**
	 * Sized by the COUNT members of the two enums; the loops in SetAllPermission index with the
	 * same counts.
	 */
	private int[] m_UserPermission = new int[enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal()];
	private int[] m_CloudPermission = new int[enum_cloud_purview.EM_CLOUD_PERMISSION_COUNT.ordinal()];
	
	/**
	 * Reads one character per flag: the first user-count characters fill m_UserPermission and the
	 * next cloud-count characters fill m_CloudPermission. With 4 user flags, "1011" followed by
	 * "01" gives user flags 1,0,1,1 and cloud flags 0,1. Flags past the end of the string and
	 * blank characters become 0. Any other non-digit makes Integer.parseInt throw
	 * NumberFormatException, which stops the parse part way.
	 */
	public void SetAllPermission(String data){
		//用户功能列表
		for (int i=0;i<enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal();i++) {
			m_UserPermission[i] = 0;
		}
		for (int i=0;i<enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal();i++) {
			if (data.length() >= i + 1){
				String value = data.substring(i, i + 1);
				if (!value.trim().isEmpty()){
					m_UserPermission[i] = Integer.parseInt(value);
				}else{
					m_UserPermission[i] = 0;
				}				
			}			
		}
		//云盘功能列表
		for (int i=0;i<enum_cloud_purview.EM_CLOUD_PERMISSION_COUNT.ordinal();i++) {
			m_CloudPermission[i] = 0;
		}
		for (int i=enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal();
		         i<(enum_cloud_purview.EM_CLOUD_PERMISSION_COUNT.ordinal()+enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal());
		         i++) {
			if (data.length() >= i + 1){
				String value = data.substring(i, i+1);
				if (!value.trim().isEmpty()){
					m_CloudPermission[i-enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal()] = Integer.parseInt(value);
				}else{
					m_CloudPermission[i-enum_user_purview.EM_USER_PERMISSION_COUNT.ordinal()] = 0;
				}
			}
		}
	}
	
	public boolean GetUserPermission(int index){
		// Only a stored 1 counts as granted, so a digit such as 2 reads as false; an index outside
		// the enum count throws ArrayIndexOutOfBoundsException.
		if (m_UserPermission[index] == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean GetCloudPermission(int index){
		if (m_CloudPermission[index] == 1){
			return true;
		}else{
			return false;
		}
	}

	public void SetCloudsDiskDisabled(boolean bDisabled){
		m_bCloudsDiskDisabled = bDisabled;
	}
	
	public boolean GetCloudsDiskDisable(){
		return m_bCloudsDiskDisabled;
	}
	
	public String getAndroidApkURL(){
		// Built from the server IP held by g_runBase, webServerPort and the fixed relative path;
		// webServerPort stays 0 until it is set.
		String servIP = App.getInstance().g_runBase.GetCloudServerIP();
		return "http://"+servIP+":"+webServerPort+"/"+DEF_EIM_GET_ANDROID_APK;
	}
	
	/**
	 * 通过Internet更新
	 */
	public String getAndroidApkInternetURL(){
		return "https://download.example/im.apk";
	}
	
	public String getCrashUploadURL(){
		return "http://crash.example/bugandroid.php";
	}

}
