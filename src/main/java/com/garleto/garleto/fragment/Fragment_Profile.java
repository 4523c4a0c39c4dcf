/*
 * Profile page: each row in the layout opens one settings activity, and the header row shows the
 * current user's avatar, name with account, and department. Those values are read from App's user
 * and department lists by m_currentUserUID. refreshPhoto and refreshBaseInfo do nothing until
 * onActivityCreated has found re_myinfo, and run again on every onResume. After wiring the rows,
 * onActivityCreated asks App for the user's extended info.
 */
package com.garleto.garleto.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.profile.Activity_About;
import com.garleto.garleto.profile.Activity_Background;
import com.garleto.garleto.profile.Activity_Font;
import com.garleto.garleto.profile.Activity_MyInfo;
import com.garleto.garleto.profile.Activity_Notify;
import com.garleto.garleto.profile.Activity_Passwd;
import com.garleto.garleto.profile.Activity_Setting;
import com.garleto.garleto.profile.Activity_Sync;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.widget.RoundImageView;

public class Fragment_Profile extends Fragment {
/**
 * Header row; null until onActivityCreated, which lets the public refresh methods be called early
 * without failing.
 */
RelativeLayout re_myinfo;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile,container,false);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // getView is non-null here since onCreateView returned the inflated layout.
        re_myinfo=(RelativeLayout) getView().findViewById(R.id.re_myinfo);
        re_myinfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_MyInfo.class));
			}
        });
        
        RelativeLayout re_notify=(RelativeLayout) getView().findViewById(R.id.re_notify);
        re_notify.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_Notify.class));
			}
        });
        
        RelativeLayout re_setting=(RelativeLayout) getView().findViewById(R.id.re_setting);
        re_setting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_Setting.class));
			}
        });
        
        RelativeLayout re_sync=(RelativeLayout) getView().findViewById(R.id.re_sync);
        re_sync.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_Sync.class));
			}
        });
        
        RelativeLayout re_font=(RelativeLayout) getView().findViewById(R.id.re_font);
        re_font.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_Font.class));
			}
        });
        RelativeLayout re_background=(RelativeLayout) getView().findViewById(R.id.re_background);
        re_background.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_Background.class));
			}
        });
        
        RelativeLayout re_passwd=(RelativeLayout) getView().findViewById(R.id.re_passwd);
        re_passwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Activity_Passwd.class));
			}
        });
        
        RelativeLayout re_about=(RelativeLayout) getView().findViewById(R.id.re_about);
        re_about.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) { 
				startActivity(new Intent(getActivity(), Activity_About.class));
			}
        });
        // Fills the header once now; onResume repeats it.
        refreshPhoto();
        refreshBaseInfo();
        
		long uid=App.getInstance().m_currentUserUID;
	//触发远端扩展信息获取
	App.getInstance().get_user_exte_info(uid);
    }
    
    public void refreshPhoto(){
    	if(re_myinfo==null)return;
    	RoundImageView profile_photo=(RoundImageView) re_myinfo.findViewById(R.id.iv_profile_avatar);
		tag_user_data user=App.getInstance().g_runUserList.FindUserNode(App.getInstance().m_currentUserUID);
	    // With no user node, sex stays false for SetUserAvatar.
	    boolean sex=false;
	    if(user!=null)sex=user.sex;
		
		App.getInstance().SetUserAvatar(profile_photo,App.getInstance().m_currentUserUID,sex, false);
    }
    
    /**
     * Shows "name ( account )": name A, account a1 gives "A ( a1 )". A missing user leaves both
     * labels unchanged, and a missing department leaves the department label unchanged.
     */
    public void refreshBaseInfo(){
    	if(re_myinfo==null)return;
    	//显示基本信息
		String user_disp_str="";
		tag_user_data user=App.getInstance().g_runUserList.FindUserNode(App.getInstance().m_currentUserUID);
		TextView profile_name=(TextView) re_myinfo.findViewById(R.id.tv_name);
		TextView profile_dept=(TextView) re_myinfo.findViewById(R.id.tv_dept);
		if(user!=null){
			user_disp_str=user.name+" ( "+user.account+" )";
			profile_name.setText(user_disp_str);
			
			tag_dept_data dept=App.getInstance().g_runDeptList.FindDeptNode(user.GetDeptID());
			if (dept != null) {
				profile_dept.setText(dept.name);
			} 
		}
    }
    
    /**
     * Sets the avatar straight from a bitmap instead of through SetUserAvatar; ignored before
     * onActivityCreated.
     */
    public void setImageBitmap(Bitmap bitmap){
    	if(re_myinfo==null)return;
    	ImageView profile_photo=(ImageView) re_myinfo.findViewById(R.id.iv_profile_avatar);
    	profile_photo.setImageBitmap(bitmap);
    	profile_photo.invalidate();
    }
    
    /**
     * Refreshes the header each time the page returns, so edits made in the opened activities show
     * up.
     */
    public void onResume(){ 
    	super.onResume();
    	refreshPhoto();
    	refreshBaseInfo();
    } 
}
