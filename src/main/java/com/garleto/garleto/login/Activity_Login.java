/*
 * Shows the login form, fills it from saved settings or from account and password passed in by the
 * registration result screen, and hands the actual login to Activity_Logining. The layout is
 * attached only after a 1.2 second delay. The username and an MD5 hash of the password are written
 * to the "config" section before each login attempt, because the next screen reads them from
 * there. If a main activity exists and the session is not logged out, the screen forwards straight
 * to Activity_Main.
 */
package com.garleto.garleto.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.utils.CommonUtils;

public class Activity_Login extends Activity {

	private EditText et_username;
	private EditText et_password;
	
	/**
	 * Password hash loaded from the "config" section. When it is 32 characters long, the field
	 * shows a fixed mask string instead of the hash.
	 */
	private String m_md5_password = "";

	ProgressDialog dialog;

	boolean isExit = false;
	/**
	 * Clears isExit two seconds after the first back press, so a second press exits only if it
	 * comes within that window.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 全屏显示，隐藏系统状态栏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// All view fields stay null until this runnable calls LoadLoginActivity, so nothing that
		// touches them may run before the 1200 ms delay ends.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				LoadLoginActivity();

			}
		}, 1200);

	}

	// 定时器结束后，正式显示界面
	public void LoadLoginActivity() {
		// Must run before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_login);

		// 更新一下屏幕大小，全局通用
		App.getInstance().clacScreenSize(Activity_Login.this);

		// 加载进度对话框
		dialog = new ProgressDialog(this);

		// 开始连接控件（初始化只经过了onCreate）
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		// 设置账号密码输入框居中
		et_username.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		et_password.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		// 加载版本相关产品名称
		LoadAppVersionCaption();

		// 产品名称文字发粗
		TextView productnametext = (TextView) findViewById(R.id.tv_productname);
		productnametext.getPaint().setFakeBoldText(true);

		// 读取配置文件中已经存在的值填写到界面EditText
		loadLoginInfoConfig();

		// 给2个编辑器设置输入监听事件
		et_username.addTextChangedListener(new TextChange()); // 输入框值改变就会触发
		et_password.addTextChangedListener(new TextChange()); // 输入框值改变就会触发

		// 检查是否有传入参数，用来注册后自动登录
		String la = "";
		String lp = "";
		// Extras come from the registration result screen. They run after loadLoginInfoConfig, so
		// non-blank values replace the saved username and mask. When both are non-blank,
		// loginButtonClick is called further down to log in automatically.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			la = extras.getString("account");
			lp = extras.getString("password");

			if (la != null && !la.trim().isEmpty())
				et_username.setText(la);

			if (lp != null && !lp.trim().isEmpty())
				et_password.setText(lp);
		}
		
		//如果已经登录进去过主界面，直接显示主窗口
		if (App.getInstance().mainActivity != null
				&& !App.getInstance().IsLogout()) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.setClass(Activity_Login.this, Activity_Main.class);

			Bundle b = new Bundle();

			// false：不是初次登录
			b.putBoolean("showfirst", false);

			intent.putExtras(b);

			startActivity(intent);
			if (App.getInstance().mainActivity != null)
				App.getInstance().mainActivity.CheckHideClousdisk();

		}

		// 自动登录
		if ((la != null && lp != null) && (!la.trim().isEmpty() && !lp.trim().isEmpty())) {
			//如果是完成注册后，自动执行点击登录按钮事件
			loginButtonClick(null);
		}

		App.getInstance().getBasicPermission(this);

	}

	public void LoadAppVersionCaption() {
		TextView logintext = (TextView)findViewById(R.id.tv_full_version);
		logintext.setText(App.getInstance().getFullVersionText());
	}

	// 系统方法，退出当前界面所触发的方法
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// 再按一次退出WineIM
		if (!isExit) {
			isExit = true;
			// 弹出两秒后提示消失掉
			Toast.makeText(getApplicationContext(),
					getString(R.string.exit_tips), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Second press within two seconds opens the home screen and then ends the whole
			// process with System.exit(0).
			Intent backHome = new Intent(Intent.ACTION_MAIN);
			backHome.addCategory(Intent.CATEGORY_HOME);
			startActivity(backHome);
			System.exit(0);
		}
	}

	// 读取保存的账号和密码
	private void loadLoginInfoConfig() {
		// Each value is applied only when non-null, so a first run with no saved config leaves
		// both fields as laid out.
		String str = (String) App.getInstance().g_Config.loadAppConfig(
				"config", "username");
		if (str != null) {
			et_username.setText(str);
			et_username.setSelection(et_username.getText().length());
		}

		str = (String) App.getInstance().g_Config.loadAppConfig("config",
				"password");
		if (str != null) {
			m_md5_password = str;
			
			// Only a 32-character value is treated as a stored hash. The field then shows the mask
			// "_-=+_-=+", which saveLoginInfoConfig recognises and skips.
			if(!m_md5_password.isEmpty() && m_md5_password.length() == 32)
				et_password.setText("_-=+_-=+");
			
		}
	}

	private void saveLoginInfoConfig() {

		App.getInstance().g_Config.saveAppConfig("config", "username",
				et_username.getText().toString());
		
		String curentmd5password = et_password.getText().toString();
		// A new hash is stored only when the field is not the mask and is shorter than 32
		// characters. For example, typing "abc" stores the MD5 of "abc", while leaving the mask
		// untouched keeps the earlier hash. A typed value of 32 or more characters leaves the
		// stored hash unchanged.
		if (!CommonUtils.compareString(curentmd5password, "_-=+_-=+") && curentmd5password.length() < 32) {
			String md5_password = App.getInstance().getMD5(et_password.getText().toString());
			App.getInstance().g_Config.saveAppConfig("config", "password", md5_password);
		}


	}

	/**
	 * Saving must come first, because Activity_Logining reads username and password back from
	 * config rather than from this screen.
	 */
	public void loginButtonClick(View view) {

		// 保存登陆信息
		saveLoginInfoConfig();

		// When no server address can be set, the server settings screen opens and a hint toast is
		// shown instead of logging in.
		if (App.getInstance().setServerAddr()) {
			//清空所有通道消息，等待登录中。
			App.getInstance().g_runChannelList.ClearListData();
			
			// 跳转
			Intent intent = new Intent();
			intent.setClass(Activity_Login.this, Activity_Logining.class);
			startActivity(intent);
		} else {
			serverButtonClick(null);
			Toast toast = Toast.makeText(Activity_Login.this,
					getString(R.string.set_server_tips), Toast.LENGTH_SHORT);
			// The y offset is measured from the top. On a 1920-pixel-high screen the toast sits
			// 1440 pixels down.
			toast.setGravity(Gravity.TOP, 0, App.getInstance().getScreenHeight() - 480);
			toast.show();
		}
	}

	public void serverButtonClick(View view) {
		Intent intent = new Intent();
		intent.setClass(Activity_Login.this, Activity_Server.class);
		startActivity(intent);
	}

	/**
	 * Registration needs both "serverip" and "serverport" in config. If either is missing, a
	 * message box is shown and the server settings screen opens.
	 */
	public void registerButtonClick(View view) {
		String sip = (String) App.getInstance().g_Config.loadAppConfig("config",
				"serverip");
		String sport = (String) App.getInstance().g_Config.loadAppConfig("config",
				"serverport");

		if (sip != null && sport != null) {
			Intent intent = new Intent();
			intent.setClass(Activity_Login.this, Activity_Register.class);
			startActivity(intent);
		} else {
			App.getInstance().ShowMsgBox(R.string.set_server_tips, true);
			serverButtonClick(null);
		}
	}

	class TextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			et_username.getText().length();
			et_password.getText().length();
		}

	}

}
