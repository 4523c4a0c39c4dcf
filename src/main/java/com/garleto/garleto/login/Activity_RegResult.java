/*
 * Shows the outcome of a registration, read from the extras "result" and "errorid". On success it
 * keeps the returned account and password and shows them in green, and the login button passes
 * them to Activity_Login, which then logs in automatically. On failure it shows a red title and a
 * message chosen by error ID.
 */
package com.garleto.garleto.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;

public class Activity_RegResult extends Activity {

	private TextView tv_regidtitle = null;
	private TextView tv_regidresult = null;
	private TextView tv_regidremark = null;

	// 这2个值是注册成功后，反馈给我们，然后再传递过去login界面进行自动登录操作
	private String m_strAccount = "";
	/**
	 * Stay empty unless registration succeeded, so after a failure Activity_Login receives blank
	 * values and does not attempt automatic login.
	 */
	private String m_strPassword = "";

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_regresult);

		LoadAppVersionCaption();

		tv_regidtitle = (TextView) findViewById(R.id.tv_regidtitle);
		tv_regidresult = (TextView) findViewById(R.id.tv_regidresult1);
		tv_regidremark = (TextView) findViewById(R.id.tv_regidresult2);

		// 判断是否有传入参数，有就显示注册结果
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// getLong returns 0 for a missing key, so an intent without "result" takes the failure
			// branch.
			long result = extras.getLong("result");
			long errid = extras.getLong("errorid");
			if (result == 1) {
				m_strAccount = extras.getString("account");
				m_strPassword = extras.getString("password");

				String strmessage = App.getInstance().getString(
						R.string.regidresult2)
						+ m_strAccount;
				tv_regidresult.setText(strmessage);
				// 0xFF008800 is an opaque ARGB green; success text and title both use it.
				tv_regidresult.setTextColor(0xFF008800);

				String strtitle = App.getInstance().getString(
						R.string.regidresult_ok);
				tv_regidtitle.setText(strtitle);
				tv_regidtitle.setTextColor(0xFF008800);

			} else if (result == 0) {
				// The remark line is cleared only on failure; on success it keeps its layout text.
				tv_regidremark.setText("");
				tv_regidresult.setTextColor(this.getResources().getColor(
						android.R.color.holo_red_light));

				String strtitle = App.getInstance().getString(
						R.string.regidresult_er);
				tv_regidtitle.setText(strtitle);
				tv_regidtitle.setTextColor(this.getResources().getColor(
						android.R.color.holo_red_light));

				// An error ID matching none of these constants leaves the result line with its
				// layout text under the red failure title.
				if (errid == AppDefine.ID_REG_ER) {
					String strermessage = App.getInstance().getString(
							R.string.regidresult_er1);
					tv_regidresult.setText(strermessage);
				} else if (errid == AppDefine.ID_REG_EXIST) {
					String strermessage = App.getInstance().getString(
							R.string.regidresult_er2);
					tv_regidresult.setText(strermessage);
				} else if (errid == AppDefine.ID_REG_POOL_FULL) {
					String strermessage = App.getInstance().getString(
							R.string.regidresult_er3);
					tv_regidresult.setText(strermessage);
				} else if (errid == AppDefine.ID_REG_CLOSED) {
					String strermessage = App.getInstance().getString(
							R.string.regidresult_er4);
					tv_regidresult.setText(strermessage);
				} else if (errid == AppDefine.ID_REG_NO_DEPT) {
					String strermessage = App.getInstance().getString(
							R.string.regidresult_er5);
					tv_regidresult.setText(strermessage);
				}
			}
		}
	}

	public void LoadAppVersionCaption() {
		TextView logintext = (TextView)findViewById(R.id.tv_full_version);
		logintext.setText(App.getInstance().getFullVersionText());
	}
	
	/**
	 * 登录按钮被点击
	 * 
	 * @param view
	 */
	public void loginButtonClick(View view) {
		// 跳转
		Intent intent = new Intent();
		// A fresh Activity_Login is started rather than returning, so its onCreate reads these
		// extras and can log in automatically.
		intent.setClass(Activity_RegResult.this, Activity_Login.class);

		Bundle b = new Bundle();
		// 设置注册成功后的返回账号密码，方便自动登录
		b.putString("account", m_strAccount);
		b.putString("password", m_strPassword);

		intent.putExtras(b);

		startActivity(intent);// 启动跳转
	}

	/**
	 * 取消按钮被点击,结束当前Activity
	 * 
	 * @param view
	 */
	public void cancelButtonClick(View view) {
		// Closes this screen without passing any account back.
		finish();
	}

}
