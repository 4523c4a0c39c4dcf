/*
 * A screen for changing the current user's password. Tapping one of the three rows opens a masked
 * input dialog whose text is copied into that row's TextView. On confirm, savePassword checks that
 * all fields are filled and that both new entries match. It then sends an update-password packet
 * with the MD5 digests of the old and new passwords and starts a 3-second timeout. The activity
 * stores itself in App.passwdActivity. Its public passwdChangeResult cancels the timeout and shows
 * the outcome.
 */
package com.garleto.garleto.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_update_password;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_Passwd extends FragmentActivity{

	private TextView tv_old_pswd;
	private TextView tv_new_pswd_1;
	private TextView tv_new_pswd_2;
	private Button btn_confirm;
	private RelativeLayout re_old_pswd;
	private RelativeLayout re_new_pswd_1;
	private RelativeLayout re_new_pswd_2;

	/**
	 * Both fields are non-null only while a timeout is pending. stopTimer resets them to null.
	 */
	private Timer m_timerTimeout = null;
	private TimerTask m_timeoutTask = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().passwdActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passwd);
		initView();
	}

	private void initView(){
		tv_old_pswd = (TextView) findViewById(R.id.tv_old_pswd);
		tv_new_pswd_1 = (TextView) findViewById(R.id.tv_new_pswd_1);
		tv_new_pswd_2 = (TextView) findViewById(R.id.tv_new_pswd_2);

		re_old_pswd = (RelativeLayout) findViewById(R.id.re_old_pswd);
		// Each row and the confirm button gets its own MyListener instance, and the instance
		// routes by view id.
		re_old_pswd.setOnClickListener(new MyListener());

		re_new_pswd_1 = (RelativeLayout) findViewById(R.id.re_new_pswd_1);
		re_new_pswd_1.setOnClickListener(new MyListener());
		re_new_pswd_2 = (RelativeLayout) findViewById(R.id.re_new_pswd_2);
		re_new_pswd_2.setOnClickListener(new MyListener());

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new MyListener());
	}


	class MyListener implements View.OnClickListener{

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:{
				savePassword();
			}
			break;
				case R.id.re_old_pswd:{
				showInputDialog(R.string.input_old_pswd_title1, tv_old_pswd);
			}
			break;
			case R.id.re_new_pswd_1:{
				showInputDialog(R.string.input_new_pswd1_title2, tv_new_pswd_1);
			}
			break;
			case R.id.re_new_pswd_2:{
				showInputDialog(R.string.input_new_pswd2_title2, tv_new_pswd_2);
			}
			break;
			}


		}

	}


	// 启动定时器
	private void startTimeoutCheck(){

		// Clearing first means a new Timer and TimerTask are always built. A cancelled
		// java.util.Timer cannot schedule again, and a TimerTask cannot be scheduled twice; either
		// would throw IllegalStateException.
		stopTimer();

		if ( m_timerTimeout == null )
			m_timerTimeout = new Timer(true);

		if (m_timeoutTask == null ) {
			// 定时器
			m_timeoutTask = new TimerTask(){

				// The Handler is bound to the looper of the thread that builds the task, the
				// thread calling startTimeoutCheck. So the toast is posted back there instead of
				// running on the timer's daemon thread.
				private Handler handler = new Handler();
				@Override
				public void run() {
					handler.post( new Runnable() {

						@Override
						public void run() {
							stopTimer();
							App.getInstance().showToastMessage( R.string.pswd_msgbox3, true);
						}

					});
				}
			};
		}

		// A one-shot delay of 3000 ms. If passwdChangeResult has not run by then, the timeout
		// message is shown.
		if ( m_timerTimeout != null && m_timeoutTask != null )
			m_timerTimeout.schedule(m_timeoutTask, 3000);
	}

	/**
	 * Cancels and drops both objects. Calling it with nothing pending does nothing, so every path
	 * can call it freely.
	 */
	private void stopTimer(){

		if ( m_timerTimeout != null ) {
			m_timerTimeout.cancel();
			m_timerTimeout = null;
		}

		if ( m_timeoutTask != null ) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
	}

	private void savePassword(){

		String old_pswd = "" + tv_old_pswd.getText();
		String pswd_1 = "" + tv_new_pswd_1.getText();
		String pswd_2 = "" + tv_new_pswd_2.getText();

		// Trimming is used only for this emptiness check. The untrimmed text is compared and
		// hashed, so " abc" and "abc" count as different passwords.
		if (old_pswd.trim().isEmpty() || pswd_1.trim().isEmpty() ||pswd_2.trim().isEmpty())
		{
			App.getInstance().showToastMessage(R.string.pswd_msgbox1, true);
			return;
		}

		// An exact, case-sensitive match is required. For example, "Abc" and "abc" are rejected
		// with the mismatch message.
		if ( pswd_1.compareTo( pswd_2 ) != 0 )
		{
			App.getInstance().showToastMessage(R.string.pswd_msgbox2, true);
			return;
		}

				ptl_imp_update_password p = new ptl_imp_update_password(def_protocol.PTL_CS_UPDATE_PASSWORD, 256);

				// The fields must be set before pack(), which serialises them. The send then uses
				// the packed bytes up to GetPosition().
				p.szOldPassword = App.getInstance().getMD5( old_pswd );
				p.szNewPassword = App.getInstance().getMD5( pswd_1 );
				p.iUserID = App.getInstance().m_currentUserUID;
				p.pack();
				App.getInstance().g_netKernel.Send(p.GetBuffer(), p.GetPosition());

				// Started after the send, so the 3-second window covers the wait for the reply.
				startTimeoutCheck();

	}

	public void passwdChangeResult( int code){

		// Any result cancels the pending timeout. Only success closes the screen; any code other
		// than the three handled ones shows nothing.
		stopTimer();

		if ( code == def_protocol.PUR_SUCCESS )
		{
			App.getInstance().showToastMessage(R.string.pswd_msgbox4, true);
			finish();
		}
		else if ( code == def_protocol.PUR_UPDATEERROR ) {
			App.getInstance().showToastMessage(R.string.pswd_msgbox5, true);
		}

		else if ( code == def_protocol.PUR_OLDERROR ){
			App.getInstance().showToastMessage(R.string.pswd_msgbox6, true);
		}
	}


	private void showInputDialog(int rid, final TextView target) {

		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.input_dialog, null);
		String msg = App.getInstance().getString(rid);
		TextView tv_input_title = (TextView) view.findViewById(R.id.tv_input_title);
		tv_input_title.setText(msg);
		final EditText editText = (EditText) view.findViewById(R.id.et_wait_input);
		editText.setText("");
		// Combining the text class with the password variation masks the typed characters.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		String title_save = App.getInstance().getString(R.string.cropimage_save);
		String title_cancel = App.getInstance().getString(R.string.cropimage_cancel);
		// Because the dialog is not cancelable, it closes only through its buttons. Save copies
		// the typed text into the target row, and cancel leaves the row unchanged.
		builder.setCancelable(false).setPositiveButton(title_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				target.setText( editText.getText() );

			}
		}).setNegativeButton(title_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void back(View v) {
		finish();
	}
}
