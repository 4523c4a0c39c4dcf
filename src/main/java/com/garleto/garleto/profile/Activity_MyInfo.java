/*
 * Shows and edits the current user's avatar, name, status text and department, read from App's
 * cached user and department lists. Changing the avatar runs a chain of activity results: the
 * camera or a picker fills mFileTemp, the cropper is started on that file, and its result is shown
 * and passed to mainActivity for upload. Name and status edits change only the on-screen text
 * until back() sends them in one update packet and copies them into the cached user node. Logout
 * closes this screen and, when mainActivity exists, logs out through the network kernel.
 */
package com.garleto.garleto.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.cropimage.CropImage;
import com.garleto.garleto.cropimage.InternalStorageContentProvider;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.enumerate.enum_user_purview;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_update_show;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.widget.RoundImageView;
import com.garleto.garleto.widget.WidgetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SdCardPath")
public class Activity_MyInfo extends FragmentActivity{
	
	/**
	 * Request codes that onActivityResult uses to tell the picker, camera and cropper results
	 * apart; any other code falls to the default branch.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	
	/**
	 * One scratch file serves as the camera output, the gallery copy, the cropper input and the
	 * uploaded avatar, so each step overwrites the previous image.
	 */
	private File mFileTemp;
	
	private RoundImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_show;
	private RelativeLayout re_avatar;
	private RelativeLayout re_name;
	private RelativeLayout re_show;
	private Button btn_logout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this instance on the App singleton so that code holding the singleton can
		// reach this screen.
		App.getInstance().myinfoActivity = this;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myinfo);
		initView();
		
		String state = Environment.getExternalStorageState();
		// Uses external storage when it is mounted and the app's private files directory
		// otherwise. mkdirs then creates the folder so that later writes into mFileTemp have a
		// parent.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), "/ChatDesk/chatdesk_temp_photo.png");
		} else {
			mFileTemp = new File(this.getFilesDir(), "/ChatDesk/chatdesk_temp_photo.png");
		}
		mFileTemp.getParentFile().mkdirs();
	}

	private void initView() {
		
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_show = (TextView) findViewById(R.id.tv_show);
		
		// When the current UID has no cached user node, the fields stay as the layout defines
		// them. The department is filled only when its node is also found.
		tag_user_data tagUserNode = App.getInstance().g_runUserList.FindUserNode(App.getInstance().m_currentUserUID);
		if(tagUserNode != null){
			App.getInstance().SetUserAvatar(iv_avatar, App.getInstance().m_currentUserUID, tagUserNode.sex, false);
			tv_name.setText(tagUserNode.name);
			tv_show.setText(tagUserNode.show);
			TextView tv_dept = (TextView) findViewById(R.id.tv_dept);	
			tag_dept_data deptNode = App.getInstance().g_runDeptList.FindDeptNode(tagUserNode.GetDeptID());
			if(deptNode!=null){
				tv_dept.setText(deptNode.name);
			}
		}

		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new MyListener());
		
		re_avatar = (RelativeLayout) findViewById(R.id.re_avatar);
		re_avatar.setOnClickListener(new MyListener());
		
		re_name = (RelativeLayout) findViewById(R.id.re_name);
		re_name.setOnClickListener(new MyListener());
		
		re_show = (RelativeLayout) findViewById(R.id.re_show);
		re_show.setOnClickListener(new MyListener());
	}
	
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			switch (view.getId()) {
			case R.id.btn_logout:
				
				// The screen finishes first. The network logout and the full logout on
				// mainActivity run only when a main activity is registered.
				Activity_MyInfo.this.finish();
				if (App.getInstance().mainActivity != null) {
					
					App.getInstance().g_netKernel.Logout();
					App.getInstance().mainActivity.LogoutCompletely();
				}
				
				break;
			case R.id.re_avatar:
				showPhotoDialog();
				break;
				
			case R.id.re_name:
				// Each field has its own permission check; when the check returns false, the
				// dialog is not shown.
				if (!App.getInstance().checkPermissionAndShowTheWarning(enum_user_purview.EM_USER_PERMISSION_EDIT_NAME.ordinal())){
					break;
				}
				showInputDialog(R.string.input_dialog_title1, tv_name);
				break;
				
			case R.id.re_show:
				if (!App.getInstance().checkPermissionAndShowTheWarning(enum_user_purview.EM_USER_PERMISSION_EDIT_SHOW.ordinal())){
					break;
				}
				showInputDialog(R.string.input_dialog_title2, tv_show);
				break;
				
			default:
				break;
			}
		}
	}
	
	public void refreshPhoto() {
		
		tag_user_data tagUserNode = App.getInstance().g_runUserList.FindUserNode(App.getInstance().m_currentUserUID);
		if(tagUserNode != null){
			App.getInstance().SetUserAvatar(iv_avatar, App.getInstance().m_currentUserUID, tagUserNode.sex, false);
		}
	}
	
	/**
	 * Opens a non-cancelable dialog pre-filled with the target view's text. Save copies the edited
	 * text into that view only, and nothing is sent until back() runs.
	 */
	private void showInputDialog(int res_id, final TextView view) {
		
		final View controlView = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
		String title = App.getInstance().getString(res_id);
		((TextView) controlView.findViewById(R.id.tv_input_title)).setText(title);
		String current_data = view.getText() + "";
		final EditText et_wait_input = (EditText) controlView.findViewById(R.id.et_wait_input);
		et_wait_input.setText(current_data);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(controlView);
		String save = App.getInstance().getString(R.string.cropimage_save);
		String cancel = App.getInstance().getString(R.string.cropimage_cancel);
		
		builder.setCancelable(false).setPositiveButton(save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				view.setText(et_wait_input.getText());
			}
		}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void showPhotoDialog() {
		
		List<String> list = new ArrayList<String>();
		list.add("拍照");
		list.add("相册");
		WidgetAlertDialog dialog = new WidgetAlertDialog(this, null, list);
		dialog.init(new WidgetAlertDialog.OnItemClickListner() {
			@Override
			public void onClick(int which) {
				
				String tempPath = App.getInstance().getUserDirectory() + "temp/";
				
				// Choice 0 starts the camera and choice 1 a generic image picker; both reply
				// through onActivityResult.
				switch (which) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						Uri mImageCaptureUri = null;
						String state = Environment.getExternalStorageState();
						// With external storage mounted, the camera is told to write into
						// mFileTemp; otherwise it is given InternalStorageContentProvider's
						// content URI. A missing camera app throws ActivityNotFoundException,
						// which is caught, so the tap then does nothing.
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							mImageCaptureUri = Uri.fromFile(mFileTemp);
						} else {
							mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
					} catch (ActivityNotFoundException e) {
					}
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setType("image/*");
					intent2.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent2,"Select Picture"), REQUEST_CODE_GALLERY);
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, so no copy, crop or upload happens.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
				// The picked image is copied byte for byte into mFileTemp so that the cropper
				// always works on that local file. Any exception ends the flow without cropping.
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {

			}
			break;

		case REQUEST_CODE_TAKE_PICTURE:
			// The camera output already went to the URI set when it was started, so cropping
			// starts directly on mFileTemp.
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:

			// The returned path is only checked for null, as a sign of success. The bitmap is then
			// decoded from mFileTemp, the file the cropper was given.
			String path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			}
			path = mFileTemp.getPath();
			final Bitmap bitmap = BitmapFactory.decodeFile(path);
			
			iv_avatar.setImageBitmap(bitmap);
			iv_avatar.invalidate();
			// Updates both this screen's avatar and the profile fragment on mainActivity before
			// the upload is queued.
			App.getInstance().mainActivity.profileFragment.setImageBitmap(bitmap);
			
			FinishSelectPhoto(path);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	private void FinishSelectPhoto(String szPatch){
		
		// Hashes the file through App's CppLayout, then passes the path and hash to mainActivity
		// with the user-photo file type so the upload is queued.
		String hash = App.getInstance().CppLayout.calcFileHash(szPatch);
		App.getInstance().mainActivity.needUploadObject(szPatch, hash, (short)enum_msg_file_type.MFT_User_Photo.ordinal(), (short)enum_object_data_type.EOT_FF.ordinal(), (short)0, 0, null);
	}

	private void startCropImage() {

		// Asks the cropper for a square result of mFileTemp, with aspect 1:1 and scaling on. The
		// reply arrives as REQUEST_CODE_CROP_IMAGE.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies until read returns -1, writing only the bytes read each time; a 2500-byte stream goes
	 * out as 1024, 1024 and 452 bytes. It closes neither stream, so closing is the caller's job.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		long l = System.currentTimeMillis();
		Date date = new Date(l);
		return dateFormat.format(date);
	}

	private void showSexDialog() {
		
	}
	
	public void back(View view) {
		
		// Sends the name and status now on screen in an update-show packet that marks the user
		// online, then writes them into the cached user node. Nothing is sent when the node is
		// missing, and the screen closes either way.
		tag_user_data tagUserNode = App.getInstance().g_runUserList.FindUserNode(App.getInstance().m_currentUserUID);
		if(tagUserNode != null){
			
			String newname = tv_name.getText()+"";
			String newshow = tv_show.getText()+"";
			
			ptl_imp_update_show updateShow = new ptl_imp_update_show(def_protocol.PTL_CS_UPDATE_SHOW, 1024);
			updateShow.iUserID = App.getInstance().m_currentUserUID;
			updateShow.szName = newname;
			updateShow.szShow = newshow;
			updateShow.iUserState = (short)enum_user_state.EIM_STATE_Online.ordinal();
			// Send is given the buffer and GetPosition, so pack must run first to fill them.
			updateShow.pack();
			App.getInstance().g_netKernel.Send(updateShow.GetBuffer(), updateShow.GetPosition());
			
			tagUserNode.name = newname;
			tagUserNode.show = newshow;
			
		}
		finish();
	}
}
