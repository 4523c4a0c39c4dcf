/*
 * Runs the account registration screen: it connects to the configured server to fetch the
 * department list, then checks the form and submits a registration request over the same
 * net_register object. The activity is that object's listener, so results come back through the
 * two Interface_Memory_DownloadEvent methods. Those callbacks set m_gotSwitch, m_gotError and
 * m_regSwitch, and nextButtonClick reads them to decide whether a submission may go ahead. The
 * department spinner is built only after a download result arrives, because its adapter reads
 * m_socket.m_deptList. The sex spinner has fixed entries and is built in onCreate.
 */
package com.garleto.garleto.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.net.net_register;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_registry_info;
import com.garleto.garleto.struct.tag_registry_dept_node;
import com.garleto.garleto.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the listener to net_register, so connection failures and department data arrive
 * through the Interface_Memory_DownloadEvent methods below.
 */
public class Activity_Register extends Activity implements Interface_MemoryDownloadEvent {
	//对象
	private net_register m_socket;
	
	//用户自定义数据
	private boolean m_gotSwitch = false;
	/**
	 * Becomes true only when DeptMenuListAdapter is built from a non-empty department list;
	 * nextButtonClick refuses to submit while it is false.
	 */
	private boolean m_regSwitch = false;
	/**
	 * Set when the connection fails before any download result arrives, so nextButtonClick can
	 * show the failure message instead of the "still waiting" one.
	 */
	private boolean m_gotError = false;
	/**
	 * Position in the department spinner, which is also the index into m_socket.m_deptList because
	 * the adapter builds its entries in list order; it stays 0 until the user picks.
	 */
	private int m_dept_selected_index = 0;
	/**
	 * Spinner position of the chosen sex; it is turned into a boolean only when the request is
	 * built.
	 */
	private int m_sex_selected_index = 0;
	
	//UI控制
	private Spinner deptSpinner;
	private DeptMenuListAdapter deptMenuAdapter;
	private Spinner sexSpinner;
	private SexMenuListAdapter sexMenuAdapter;

	private TextView tv_regidaccounttips = null;
    private EditText et_regidaccount = null;
	private EditText et_regidname = null;
	private EditText et_regidpswd1 = null;
	private EditText et_regidpswd2 = null;
	
    /**
     * The connection starts before the department spinner exists; that spinner is created later,
     * in the download callback, once m_deptList has been filled.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                	
		//载入布局文件
        setContentView(R.layout.activity_register);
        
		//显示版本信息
    	LoadAppVersionCaption();	
    	
    	//连接服务器
    	beginToConnectServer();
    	
    	//载入性别列表
    	SetupSexMenu();
    	
    	//取得各个界面组件
        tv_regidaccounttips = (TextView)findViewById(R.id.tv_regidaccounttips);
        et_regidaccount = (EditText)findViewById(R.id.et_regidaccount);
    	et_regidname = (EditText)findViewById(R.id.et_regidname);
    	et_regidpswd1 = (EditText)findViewById(R.id.et_regidpswd1);
    	et_regidpswd2 = (EditText)findViewById(R.id.et_regidpswd2);   	
    	    	
    	//提示
		App.getInstance().ShowMsgBox(R.string.regidmsgbox9, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    //部门信息下载回调 Interface_MemoryDownloadEvent
	@Override
	public void Interface_Memory_DownloadEvent_ConnectFaild(int msgType, int err) {
		// A failure counts only while no download result has arrived yet; a connect failure after
		// the list was received leaves the flags unchanged.
		if (!m_gotSwitch) {
			//没法抓取部门信息
			m_gotError = true;
			
			//显示信息窗口并退出程序
			App.getInstance().ShowMsgBox(R.string.regidloginer, true);
		}
	}
	
	@Override
	public void Interface_Memory_DownloadEvent(int msgType, boolean bstatus, byte[] data, int dataLen) {
		// Mark the result as received, then clear m_regSwitch before SetupDeptMenu; the adapter
		// constructor sets it back to true for a non-empty list, so clearing it after that call
		// would block every submission.
		m_gotSwitch = true;
		m_regSwitch = false;
		
		// The error box appears only when the status is false and there is no data. A true status
		// with zero departments builds an empty menu and leaves m_regSwitch false, which
		// nextButtonClick rejects.
		if (!bstatus && dataLen<=0) {
			//没法抓取部门信息
			App.getInstance().ShowMsgBox(R.string.regidmsgbox7, true);
		} else {
			//部门菜单
			SetupDeptMenu();
		}
	}
    
    ///////////////////////////////////////////////////////////////////////////////////
    //主要程序段落
	
	//开始连接服务器
    public void beginToConnectServer() { 
    	// Clear both flags before a new socket is created, so results from an earlier attempt are
    	// not counted.
    	m_gotSwitch = false;
    	m_gotError = false;
		String serverip = (String)App.getInstance().g_Config.loadAppConfig("config", "serverip");
		String serverport = (String)App.getInstance().g_Config.loadAppConfig("config", "serverport");
		// A null value means the server was never configured; the user is told to set it, and
		// m_socket stays unset.
		if (serverip==null || serverport==null) {
			App.getInstance().ShowMsgBox(R.string.set_server_tips, true);
        	return;
		}
		
		serverip = serverip.isEmpty() ? "" : serverip;
    	//端口为空时使用默认端口
    	int port = Integer.valueOf(serverport.isEmpty() ? AppDefine.DEF_SERVER_PORT_STR : serverport);
    	
    	// The port computed above falls back to AppDefine.DEF_SERVER_PORT_STR when the saved value
    	// is empty; a non-numeric value makes Integer.valueOf throw NumberFormatException.
    	m_socket = new net_register(serverip, port, this);
    }
        
    //显示程序版本信息
	public void LoadAppVersionCaption(){   	
    	TextView nameCaption = (TextView)findViewById(R.id.tv_full_version);//版本说明UI组建
        nameCaption.setText(App.getInstance().getFullVersionText());//设定组建的说明文字
    }
    
	//用户下一步事件处理
    public void nextButtonClick(View v) {
    	//是否处理了服务器返回的信息
    	if (!m_gotSwitch) {
    		// No result yet: tell apart a failed connection from one that is still waiting for the
    		// list.
    		if (m_gotError)
    			App.getInstance().ShowMsgBox(R.string.regidloginer, true);
    		else
    			App.getInstance().ShowMsgBox(R.string.regidmsgbox9, true);
    		return;
    	}
    	
    	//是否取得了部门列表
    	if (!m_regSwitch) {
    		// A result arrived but no usable department list was built from it.
    		App.getInstance().ShowMsgBox(R.string.regidmsgbox7, true);
			return;
    	}
    	
    	//是否选择部门
    	tag_registry_dept_node dept = m_socket.m_deptList.get(m_dept_selected_index);
    	// Reads the department at the spinner's current position in m_socket.m_deptList.
    	if (dept == null) return;
    	// Departments closed to registration still appear in the menu, greyed out, so choosing one
    	// has to stop here.
    	if (!dept.RegSwitch) {
    		App.getInstance().ShowMsgBox(R.string.regidmsgbox1, false);
    		return;
    	}
    	
    	//检验帐号
    	String account = "";
    	// Range-type departments (RegType 2) show the range in a disabled field, so the account is
    	// not read and stays empty.
    	if (dept.RegType != 2) {
        	account = et_regidaccount.getText().toString();
        	if (account.trim().length() <= 0) {
        		App.getInstance().ShowMsgBox(R.string.regidmsgbox2, false);
        		return;
        	}    		
    	}
    	
    	//检验帐号是否含有非法字符
    	if (CommonUtils.checkInvalidString(account)) {
    		App.getInstance().ShowMsgBox(R.string.regidmsgbox10, false);
    		return;
    	}
    	
    	//检验姓名
    	String name = et_regidname.getText().toString();
    	// Only whitespace is rejected; the name is sent untrimmed.
    	if (name.trim().length() <= 0) {
    		App.getInstance().ShowMsgBox(R.string.regidmsgbox3, false);
    		return;
    	}
    	
    	//检验密码
    	String passwd1 = et_regidpswd1.getText().toString();
    	String passwd2 = et_regidpswd2.getText().toString();    	
    	// Length is checked after trimming, but the raw text is what gets compared and hashed; for
    	// example "  ab  " trims to length 2 and is rejected.
    	if (passwd1.trim().length()<4 || passwd2.trim().length()<4) {
    		App.getInstance().ShowMsgBox(R.string.regidmsgbox4, false);
    		return;
    	}    	
    	// Compares the raw texts, so leading or trailing spaces count as differences.
    	if (!CommonUtils.compareString(passwd1, passwd2)) {
    		App.getInstance().ShowMsgBox(R.string.regidmsgbox5, false);
    		return;
    	}
    	
    	//设置注册信息并提交注册请求
		ptl_imp_registry_info registry = new ptl_imp_registry_info(def_protocol.PTL_REGISTRY_INFO, 1024);
		// Registration type, department ID and the begin and end of the range are copied from the
		// selected department for every type, not only the range type.
		registry.iRegType = dept.RegType;
		registry.iDeptID = dept.DeptID;
		registry.szAccount = account;
		registry.szName = name;
		// Position 0, the first sex entry (regidsex1), maps to true; any other position maps to
		// false.
		registry.bSex = m_sex_selected_index==0 ? true : false;
		// The packed record carries the MD5 of the first password, not the plain text.
		registry.szPassword = App.getInstance().getMD5(passwd1);//这里写密码MD5
		registry.iRegBegin = dept.RegBegin;
		registry.iRegEnd = dept.RegEnd;
		// pack() is called only after every field has been set.
		registry.pack();		
		
		// The plain password is passed alongside the packed record, and this happens before
		// connectServer is called on the same socket.
		m_socket.SetRegisterInfo(registry, passwd1);//用于提交的不是MD5
		m_socket.connectServer();
    }
    
    //取消按钮被点击
    public void cancelButtonClick(View v) {
    	finish();
    }
    
    //根据注册类型填写注册信息界面
    private void RefreshDeptAccountInfo() {
    	// Runs on each department selection to change the account field to suit that department's
    	// type.
    	tag_registry_dept_node dept = m_socket.m_deptList.get(m_dept_selected_index);
    	// For a closed department the account field and tip are left as they were.
    	if (dept.RegSwitch) {
    		String tips = "";
        	// Types 0 and 1 clear and enable the account field (type 1 adds RegPrefix to the tip);
        	// type 2 shows the range read-only. Any other type changes no field and sets the tip
        	// to an empty string.
        	switch(dept.RegType) {
        	case 0://自由申请
        		tips = App.getInstance().getString(R.string.regididtips1);
        		et_regidaccount.setEnabled(true);
                et_regidaccount.setText("");
                et_regidaccount.setTextColor(0xFF000000);
        		tv_regidaccounttips.setTextColor(0xFF666666);
        		break;
        	case 1://指定申请
        		tips = App.getInstance().getString(R.string.regididtips2) + dept.RegPrefix;
        		et_regidaccount.setEnabled(true);
                et_regidaccount.setText("");
                et_regidaccount.setTextColor(0xFF000000);
        		tv_regidaccounttips.setTextColor(0xFF006600);
        		break;
        	case 2://范围号
        		tips = App.getInstance().getString(R.string.regididtips3);
        		// For example, RegBegin 1000 and RegEnd 1999 show as "1000 - 1999". The field is
        		// disabled, and nextButtonClick does not read it for this type.
        		String sz = String.format("%d - %d", dept.RegBegin, dept.RegEnd);
        		et_regidaccount.setText(sz);
                et_regidaccount.setEnabled(false);
                et_regidaccount.setTextColor(0xFF006600);
        		tv_regidaccounttips.setTextColor(0xFF006600);
        		break;
        	}
        	// The tip view is already used above for its colour; this check guards only the text.
        	if (tv_regidaccounttips != null) {
        		tv_regidaccounttips.setText(tips);
        	}
    	}
    }
    
    //建立部门菜单
    private void SetupDeptMenu() {
    	// Called only from the download callback, once m_deptList has been filled.
    	deptSpinner = (Spinner)findViewById(R.id.spn_deptlist);
        deptMenuAdapter = new DeptMenuListAdapter(this);
        deptSpinner.setAdapter(deptMenuAdapter);
        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {
				// pos indexes both the adapter entries and m_deptList, since both are in the same
				// order.
				m_dept_selected_index = pos;
				RefreshDeptAccountInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// No selection changes nothing else; the spinner is kept visible.
				arg0.setVisibility(View.VISIBLE);
			}
        });
    }
    
    /**
     * Sex entries are fixed, so this menu is built in onCreate, unlike the department menu.
     */
    private void SetupSexMenu() {
    	sexSpinner = (Spinner)findViewById(R.id.spn_sexlist);
        sexMenuAdapter = new SexMenuListAdapter(this);
        sexSpinner.setAdapter(sexMenuAdapter);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {
				m_sex_selected_index = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //(性别)菜单列表类
    class SexTypeMenuItemUINode {
        public TextView disk_name;
        public ImageView disk_avatar;
    }

	/**
	 * Two fixed entries, in the order regidsex1 then regidsex2; position 0 is treated as male both
	 * here and in nextButtonClick.
	 */
	class SexMenuListAdapter extends BaseAdapter implements SpinnerAdapter {
		private Context context;
    	private List<String> menuList = new ArrayList<String>();
    	
    	public SexMenuListAdapter(Context cxt) {
    		context = cxt;
    		
    		String men = App.getInstance().getString(R.string.regidsex1);
    		String lady = App.getInstance().getString(R.string.regidsex2);
    	
        	menuList.add(men);
        	menuList.add(lady);
    	}
    	
		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SexTypeMenuItemUINode uinode;
			int iconid;
			// Recycled rows keep their view holder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sub_disk_typemenu, null);
				uinode = new SexTypeMenuItemUINode();
				uinode.disk_name = (TextView)convertView.findViewById(R.id.disktype_name);
				uinode.disk_avatar = (ImageView)convertView.findViewById(R.id.disktype_icon);
				convertView.setTag(uinode);
			} else {
				uinode = (SexTypeMenuItemUINode)convertView.getTag();
			}
			// Position 0 shows the male avatar; any other position shows the female avatar.
			iconid = (position==0)?(R.drawable.avatar_male):(R.drawable.avatar_female);
			// Clears the foreground image so only the background resource set next is visible.
			uinode.disk_avatar.setImageDrawable(null);
			uinode.disk_avatar.setBackgroundResource(iconid);
			uinode.disk_name.setText(menuList.get(position));
			return convertView;
		}
	}
        
    ///////////////////////////////////////////////////////////////////////////
    //(部门)菜单列表类
    class DeptTypeMenuItemUINode {
        public TextView disk_name;
    }

	/**
	 * Lists departments with indentation that follows their level; rows for closed departments are
	 * greyed and given a suffix.
	 */
	class DeptMenuListAdapter extends BaseAdapter implements SpinnerAdapter {
    	private Context context;
    	private List<String> menuList = new ArrayList<String>();
    	
    	public DeptMenuListAdapter(Context cxt) {
    		context = cxt;
    		
    		// The display strings are built once here from m_socket.m_deptList, in list order.
    		int nlen = m_socket.m_deptList.size();
    		// This is the only place where m_regSwitch becomes true, which is why the download
    		// callback clears it before building this adapter.
    		if (nlen > 0) m_regSwitch = true;
        	for(int i=0; i<nlen; i++) {
        		tag_registry_dept_node dept = m_socket.m_deptList.get(i);
        		
        		String level = "";
        		// Four spaces per level; for example, a department with Level 2 gets an
        		// eight-space prefix.
        		for(int j=0; j<dept.Level; j++) {
        			level += "    ";
        		}
        		menuList.add(level + dept.Name);
        	}  		
    	}

		@Override
		public int getCount() {
            return menuList.size();
		}

		@Override
		public Object getItem(int position) {
            return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeptTypeMenuItemUINode uinode;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sub_register_dept, null);
				uinode = new DeptTypeMenuItemUINode();
				uinode.disk_name = (TextView)convertView.findViewById(R.id.dept_name);
				convertView.setTag(uinode);
			} else {
				uinode = (DeptTypeMenuItemUINode)convertView.getTag();
			}
			
			String dname = menuList.get(position);
			// position indexes m_deptList directly, matching the order used when menuList was
			// built.
			if (m_socket.m_deptList.get(position).RegSwitch) {
				uinode.disk_name.setTextColor(0xFF000000);
			} else {
				//如果是不可申请的部门则改变颜色和提示文字
				dname += App.getInstance().getString(R.string.regidnopur);
				uinode.disk_name.setTextColor(0xFF999999);
			}
			
			uinode.disk_name.setText(dname);
			return convertView;
		}
	}
}
