/*
 * Shows the profile screen for the user whose id arrives as the "uid" intent extra. Name, account,
 * avatar, sex and department come from the in-memory user and department lists, and the contact
 * fields come from the locally stored extended record through RefreshUserExteInfo. The activity
 * registers itself on the App singleton and asks App to fetch extended info before it reads the
 * local copy. Tapping the avatar opens the saved photo full-screen when the file exists. Tapping
 * mobile, phone, email or website hands that value to the matching App helper.
 */
package com.garleto.garleto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleto.garleto.chat.ChatShowBigImage;
import com.garleto.garleto.struct.tag_db_exte;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.widget.RoundImageView;

import java.io.File;

public class Activity_UserInfo extends FragmentActivity  {
	
    /**
     * Parsed from the "uid" extra in onCreate and read again by the avatar click listener, so it
     * must be set before any tap can happen.
     */
    private long currentUserID = 0;
    boolean  is_friend	= false;
    String   hxid;
    
    @SuppressLint("SdCardPath")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userinfo);                
		// Stores this instance on the App singleton so other code can reach the open profile
		// screen through that field.
		App.getInstance().userinfoActivity = this;
        Bundle extras 	= getIntent().getExtras();
        // The extra must hold decimal text: Long.valueOf turns "1005" into 1005 and throws
        // NumberFormatException on non-numeric text.
        String userid 	= extras.getString("uid");
        currentUserID   = Long.valueOf(userid);
        
        // The fetch request goes out first, and the screen then shows whatever local record exists
        // at the read further down.
        App.getInstance().get_user_exte_info(currentUserID);
        
        TextView tv_user_title	   = (TextView) findViewById(R.id.tv_user_title);
        Button btn_sendmsg 		   = (Button) findViewById(R.id.btn_sendmsg);
        RoundImageView iv_avatar 			= (RoundImageView) findViewById(R.id.iv_avatar);
        ImageView iv_sex 				   = (ImageView) findViewById(R.id.iv_sex);
        TextView   tv_name 				   = (TextView) findViewById(R.id.tv_name);       
        TextView   tv_user_show_text 	   = (TextView) findViewById(R.id.tv_user_show_text);
        TextView   tv_userdept             = (TextView) findViewById(R.id.tv_userdept);    
        TextView   tv_useraccount 		   = (TextView) findViewById(R.id.tv_useraccount);
        
        // If the user is not in the running list, name, title, avatar, sex and department keep
        // their layout defaults, but the extended fields below are still filled.
        tag_user_data node = App.getInstance().g_runUserList.FindUserNode(currentUserID);
        if (node != null){
            tv_name.setText(node.name);
            tv_user_show_text.setText(node.show);
            tv_useraccount.setText(node.account);
            // The title is the user's name followed by a localized suffix string.
            tv_user_title.setText(node .name + getString(R.string.info_person));
            
            App.getInstance().SetUserAvatar(iv_avatar, currentUserID, node.sex,false);
            
            iv_avatar.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                	// The photo path is worked out on each tap, so a photo saved after the screen
                	// opened is still found. When no file exists the tap does nothing.
                	String photoFilename = App.getInstance().getUserPhotoFilename(currentUserID);
                	File file  = new File(photoFilename);
                	if (file.exists()){
        	   			Bundle bundle = new Bundle();
        	  			Intent intent = new Intent(Activity_UserInfo.this,ChatShowBigImage.class);

        	  			// When the chat screen is open, its long-press tag is cleared before the
        	  			// viewer starts.
        	  			if (App.getInstance().chatActivity != null)
        	  				App.getInstance().chatActivity.setMenuLongPressDbTag(null);
        	  			// The viewer gets the file path under "filename" and is told the image is
        	  			// not a GIF.
        	  			bundle.putString("filename", photoFilename);
        	  			bundle.putBoolean("isgif", false);
        	  			intent.putExtras(bundle);
        	  			Activity_UserInfo.this.startActivity(intent);	                		
                	} 
                }
            });
            
            // true selects the male icon and false the female icon.
            if (node.sex == true)
            	iv_sex.setImageResource(R.drawable.ic_sex_male);
            else
            	iv_sex.setImageResource(R.drawable.ic_sex_female);

            // An unknown department id leaves the department field at its layout text.
            tag_dept_data dept = App.getInstance().g_runDeptList.FindDeptNode(node.GetDeptID());
            if (dept != null)
                tv_userdept.setText(dept.name);     
        }
        
        // A null record makes RefreshUserExteInfo return at once, leaving every contact field
        // unchanged.
        tag_db_exte user_exte = App.getInstance().g_sqliteExte.get_user_exte(currentUserID);
        RefreshUserExteInfo(user_exte);
    } 
    
    public void back(View view) {
        finish();
    }
    
    /**
     * Fills the contact fields from an extended record and wires the tap actions. It is public and
     * looks up its views again on each call, so a later call with a newer record overwrites the
     * shown values and replaces the listeners.
     */
    public void RefreshUserExteInfo(tag_db_exte user){
    	if (user == null) return;
    	
    	// The listeners below use these locals, so each click acts on the values from the record
    	// of this call.
    	String strMobile = user.mobile;
    	String strTel	 = user.tel;
    	String strEmail  = user.email;
    	String strURL    = user.website;
    	
        TextView tv_userage            = (TextView) findViewById(R.id.tv_userage);
        TextView tv_userbirth          = (TextView) findViewById(R.id.tv_userbirth);
        TextView tv_userjob            = (TextView) findViewById(R.id.tv_userjob);
        TextView tv_userfax            = (TextView) findViewById(R.id.tv_userfax);
        TextView tv_usermobile         = (TextView) findViewById(R.id.tv_usermobile);
        TextView tv_usertel            = (TextView) findViewById(R.id.tv_usertel);
        TextView tv_usermail           = (TextView) findViewById(R.id.tv_usermail);
        TextView tv_userprovince       = (TextView) findViewById(R.id.tv_userprovince);
        TextView tv_usercity           = (TextView) findViewById(R.id.tv_usercity);
        TextView tv_userwebsite        = (TextView) findViewById(R.id.tv_userwebsite);
        TextView tv_user_other_text    = (TextView) findViewById(R.id.tv_user_other_text);
        
        // The int age is turned into text first, because TextView.setText(int) would treat the
        // number as a string resource id.
        tv_userage.setText(String.valueOf(user.age));
        tv_userbirth.setText(user.birthday);
        tv_userjob.setText(user.jobs);
        tv_userfax.setText(user.fax);
        tv_usermobile.setText(user.mobile);
        tv_usertel.setText(user.tel);
        tv_usermail.setText(user.email);
        tv_userprovince.setText(user.province);
        tv_usercity.setText(user.city);
        tv_userwebsite.setText(user.website);
        tv_user_other_text.setText(user.others);
        
        tv_usermobile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				App.getInstance().phoneCall(strMobile);
			}
        });
        
        tv_usertel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				App.getInstance().phoneCall(strTel);
			}
        });
        
        tv_usermail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				App.getInstance().sendEmail(strEmail);
			}
        });
        
        tv_userwebsite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				App.getInstance().OpenWebSiteURL(strURL);
			}
        });        
    }
    
}
