/*
 * Edits the server address and port stored in the app config. It loads the saved values into the
 * form, with the port falling back to the default, and offers earlier addresses in an EditSpinner
 * dropdown. A shared TextWatcher enables the test button only while both fields have text. Testing
 * and confirming both save the form to config first; testing then opens Activity_Test, which reads
 * the address back from config.
 */
package com.garleto.garleto.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.control.EditSpinner;

import java.util.ArrayList;

public class Activity_Server extends Activity {
    ///////////////////////////////////////////////////////////////////////////
    //UI控制数据区域
    private EditSpinner et_serverip = null;
    private EditText  et_serverport = null; 
    private Button btn_test = null;
    
    ///////////////////////////////////////////////////////////////////////////
	//主程序
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//载入布局文件
        setContentView(R.layout.activity_server);
        
        /////////////////////////////////////////////       
    	//服务器IP编辑框
    	et_serverip = (EditSpinner)findViewById(R.id.et_serverip);
    	// Dismissing the dropdown takes no action.
    	et_serverip.setOnDismissListener(new PopupWindow.OnDismissListener() {
    		public void onDismiss() {
    		}
    	});
    	// Hides the keyboard when the address dropdown opens, so it does not cover the list.
    	et_serverip.setOnShowListener(new EditSpinner.OnShowListener() {
    		public void onShow() {
    			//隐藏输入法
    			hideSoftInputPanel();
    		}
    	});
    	
    	et_serverport = (EditText)findViewById(R.id.et_serverport);
    	btn_test = (Button)findViewById(R.id.btn_test);
    	
    	TextView productCaption = (TextView)findViewById(R.id.tv_productname);
    	productCaption.getPaint().setFakeBoldText(true);//加粗
    	
    	/////////////////////////////////////////////    	
    	//显示版本号
    	LoadAppVersionCaption();
    	
    	/////////////////////////////////////////////
    	//修改响应
    	et_serverip.addTextChangedListener(new TextChange());
    	// Both fields share the TextChange class, so editing either one updates the test button
    	// state.
    	et_serverport.addTextChangedListener(new TextChange());
    	
    	/////////////////////////////////////////////
    	//加载服务器配置
    	et_serverip.setGravity(Gravity.CENTER);
		et_serverport.setGravity(Gravity.CENTER);

		String serverip = (String)App.getInstance().g_Config.loadAppConfig("config", "serverip");
		et_serverip.setText(serverip);
		String serverport = (String)App.getInstance().g_Config.loadAppConfig("config", "serverport");
		// A missing or empty saved port shows the default port instead.
		if (serverport == null) {
			et_serverport.setText(AppDefine.DEF_SERVER_PORT_STR);
		} else if (serverport.length() == 0) {
			et_serverport.setText(AppDefine.DEF_SERVER_PORT_STR);
		} else {
			et_serverport.setText(serverport);
		}
		// Puts the caret after the loaded address.
		et_serverip.setSelection(et_serverip.getText().length());
		
		/////////////////////////////////////////////
		//加载服务器IP列表
		loadServerIPList();
    }
    
    //加载服务器IP列表
    private void loadServerIPList() {
    	//载入服务器列表
    	ArrayList<String> myList = App.getInstance().g_Config.loadAllServerIPList();
    	
    	//加载EditSpinner
    	ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
    			android.R.layout.simple_spinner_dropdown_item, myList);
    	// Dropdown entries come from the address list that g_Config returns.
    	et_serverip.setAdapter(myAdapter);

    }

    //隐藏输入法和显示输入法
    private void hideSoftInputPanel() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    	if(imm != null) {
    		imm.hideSoftInputFromWindow(et_serverip.getWindowToken(), 0);  
    	}
    }
    private void showSoftInputPanel(View et) {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    	if(imm != null) {  
    		imm.showSoftInput(et, 0);  
    	}  
    }
    
    //显示程序版本信息
	public void LoadAppVersionCaption(){   	
    	TextView nameCaption = (TextView)findViewById(R.id.tv_full_version);//版本说明UI组建
        nameCaption.setText(App.getInstance().getFullVersionText());//设定组建的说明文字
    }
    
    //测试按钮被点击
    public void testButtonClick(View v) {
    	// Saving comes first because Activity_Test reads the server address from config, so it
    	// tests the values just typed.
    	saveServerConfig();
    	
    	////////////////////////////////////////////////
        Intent intent = new Intent();
        intent.setClass(this, Activity_Test.class);
        this.startActivity(intent);
    }
    
    //保存服务器地址设置
    private void saveServerConfig() {
		String serverip = et_serverip.getText().toString();
		String serverport = et_serverport.getText().toString();
		
		// Only single spaces next to a dot are removed; for example, "10 . 0" becomes "10 .0" and
		// then "10.0".
		serverip = serverip.replace(". ", ".");
		serverip = serverip.replace(" .", ".");
		
		App.getInstance().g_Config.saveAppConfig("config", "serverip", serverip);
		App.getInstance().g_Config.saveAppConfig("config", "serverport", serverport);
    	// Records the address as a key under the iplist section with the value "1".
    	App.getInstance().g_Config.saveAppConfig("iplist", serverip, "1");
    }
    
    //用户点击确认按钮时调用
    public void confirmButtonClick(View v) {
    	// Only the address is required; an empty port is saved as empty, and Activity_Register's
    	// beginToConnectServer then uses the default port.
    	if (et_serverip.getText().toString().trim().length() == 0) {
    		App.getInstance().ShowMsgBox(R.string.set_server_tips, false);
    		return;
    	}
    	saveServerConfig();
    	finish();
    }
    

    ///////////////////////////////////////////////////////////////////////////
    //UI文字改变消息处理区域
    class TextChange implements TextWatcher {
		/**
		 * Only this callback acts: the test button is enabled exactly when both the address and
		 * the port are non-empty, and is disabled and recoloured otherwise.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean ip_length_enable = false;
			boolean port_length_enable = false;
			if(et_serverip.getText().length()>0)
				ip_length_enable = true;
			if(et_serverport.getText().length()>0)
				port_length_enable = true;
			
			// With the non-short-circuit & both booleans are evaluated first; the result is the
			// same as with &&.
			if(ip_length_enable & port_length_enable) {
				btn_test.setTextColor(0xFFFFFFFF);
				btn_test.setEnabled(true);
			} else {
				btn_test.setTextColor(0xFFD0EFC6);
				btn_test.setEnabled(false);
			}
		}

		public void afterTextChanged(Editable s) {
			
		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}
    }  
}
