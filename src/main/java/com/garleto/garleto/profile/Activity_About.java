/*
 * Shows an about screen with the app version caption and three tappable rows, each of which asks
 * the App singleton to open a fixed web address. onCreate inflates the layout, looks up the rows,
 * sends their clicks to this activity's onClick and fills in the version text. onClick picks the
 * address by the clicked view's id.
 */
package com.garleto.garleto.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;

public class Activity_About extends FragmentActivity implements View.OnClickListener{

	private RelativeLayout rl_website;
	private RelativeLayout rl_custom;
	private RelativeLayout rl_bbs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		// When the restored state carries a true isConflict flag, setup stops once the layout is
		// set. The rows then get no listeners and the version caption stays as the layout defines
		// it.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		
		rl_website = (RelativeLayout) findViewById(R.id.rl_website);
		rl_custom = (RelativeLayout) findViewById(R.id.rl_custom);
		rl_bbs = (RelativeLayout) findViewById(R.id.rl_bbs);
		
		//点击开启网页
		rl_website.setOnClickListener(this);
		rl_custom.setOnClickListener(this);
		rl_bbs.setOnClickListener(this);
		
		LoadAppVersionCaption();
	}
	
	/**
	 * Builds the caption by putting a fixed label in front of App's g_appVersion. It must run
	 * after setContentView, or the lookup returns null.
	 */
	public void LoadAppVersionCaption()
	{
		TextView tv_app_version = (TextView)findViewById(R.id.tv_full_version);
		String fullversion = "ChatDesk " + App.getInstance().g_appVersion;
		tv_app_version.setText(fullversion);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_website:
			App.getInstance().OpenWebSiteURL("http://www.chatdesk.example/");
			break;
		case R.id.rl_custom:
			App.getInstance().OpenWebSiteURL("http://www.chatdesk.example/buy.html");
			break;
		case R.id.rl_bbs:
			App.getInstance().OpenWebSiteURL("http://bbs.chatdesk.example/");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	void logout() {
	}
}
