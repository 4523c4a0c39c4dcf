/*
 * Tests the connection to the configured server and writes each step as a line in a list view. A
 * test first sends a port request through net_import, and the port it reports back is used to
 * start a net_testing run. Progress states from that run come to Interface_TestServerResult, which
 * adds message lines and re-enables the test button once a run ends. Only one net_testing object
 * is kept; it is stopped before being replaced, when the user confirms and when the activity is
 * destroyed.
 */
package com.garleto.garleto.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.define.def_common;
import com.garleto.garleto.interf.Interface_Import;
import com.garleto.garleto.interf.Interface_TestServer;
import com.garleto.garleto.net.net_import;
import com.garleto.garleto.net.net_testing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Test extends Activity implements Interface_TestServer, Interface_Import {
	//对象
	private net_testing m_test_socket = null;
	
    //UI控制数据
	private Button btn_test;
	private ListView lvw_results;
	
	//测试服务器的结果
	private List<Map<String, Object>> m_tipsResults;
	private SimpleAdapter m_adapter;    
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//载入布局文件
        setContentView(R.layout.activity_test);
        
        //取得UI对象
        btn_test = (Button)findViewById(R.id.btn_test);
        lvw_results = (ListView)findViewById(R.id.lvw_results);
        
        //显示程序版本
        LoadAppVersionCaption();
    	
    	//创建新的列表对象，方法三:SimpleAdapter适配ListView
    	createListView();
    	 
    	//放入登录服务器
    	PrepareLoginServer();
	}
    
    //取得测试端口，返回后开始测试
    public void PrepareLoginServer() {
    	// Each test run starts by writing a first line to the log.
    	addTipsText(getString(R.string.testnet_memo_tip00));
    	
		String server = (String)App.getInstance().g_Config.loadAppConfig("config", "serverip");
        // The port request is sent to the configured address and port, and the answer comes back
        // in Interface_Import_Return.
        int port = App.getInstance().g_Config.GetServerPort();
    	net_import queue = new net_import(this, port);

        queue.SendPortProtocol(server, port);
    }
    
    /**
     * The test uses the port from this callback; reachedPort does not change that.
     */
    @Override
	public void Interface_Import_Return(int port, boolean reachedPort) {
    	//用返回的端口开始测试
		beginTestServer(port);
	}
    
    //显示程序版本信息
	public void LoadAppVersionCaption(){   	
    	TextView nameCaption = (TextView)findViewById(R.id.tv_full_version);//版本说明UI组建
        nameCaption.setText(App.getInstance().getFullVersionText());//设定组建的说明文字
    }
    
    /**
     * 开始测试服务器连接
     */
    public void beginTestServer(int port) {   	
    	//禁用测试连接按钮
    	btn_test.setEnabled(false);
    	
    	//连接服务器
		String server = (String)App.getInstance().g_Config.loadAppConfig("config", "serverip");
        
        // Stop any earlier run before replacing it, so two tests do not report into the same list.
        if (m_test_socket != null) {
        	m_test_socket.StopTest();
        }        
        //创建TestSocket对象
        m_test_socket = new net_testing(server, port, this);
        m_test_socket.StartTest();
    }
    
    /**
     * 方法三：SimpleAdapter + ListView
     */
    public void createListView() {
    	//在ArrayList中放入Map数据(title, img)
    	m_tipsResults = new ArrayList<Map<String, Object>>();
    	
    	//创建SimpleAdapter
    	m_adapter = new SimpleAdapter(this, m_tipsResults, R.drawable.lvw_testresults, new String[] {"title", "img"}, new int[] {R.id.test_title, R.id.test_icon});
    	
    	//为ListView添加Adapter
    	lvw_results.setAdapter(m_adapter);
    	//设置ListView的分隔线
    	lvw_results.setDividerHeight(0);
    }
    //向ListView列表中增加一行文字
    public void addTipsText(String szTips) {
    	// Only the "title" key is set, so the "img" column in each row stays unfilled.
    	Map<String, Object> item = new HashMap<String, Object>();
    	
    	item.put("title", szTips);//文字设定
    	m_tipsResults.add(item);
    	
    	//当Adapter中的数据发生变化时，调用此方法即可刷新ListView的界面
        m_adapter.notifyDataSetChanged();
        // Selecting the position equal to the count, one past the last row, scrolls the list to
        // its end.
        lvw_results.setSelection(m_adapter.getCount());
    }
    
    @Override
	public void Interface_TestServerResult(int state, boolean testConnected, String ipset) {   			
		// CONNECT_DOMAIN_IP and CONNECT_SUCCESS add lines but leave the test button disabled; the
		// domain failure, close, connect failure and message-buffer states end the run and enable
		// the button again.
		if (state == def_common.WM_CONNECT_DOMAIN_IP) {
			addTipsText(getString(R.string.testnet_memo_tip15));
			addTipsText(ipset);
		} else if (state == def_common.WM_CONNECT_DOMAIN_IS_FAILD) {
			addTipsText(getString(R.string.testnet_memo_tip14));
			//启用测试连接按钮
			btn_test.setEnabled(true);
		} else if (state == def_common.WM_CONNECT_CLOSE) {
			//显示错误
			addTipsText(getString(R.string.testnet_memo_tip11));
			//启用测试连接按钮
			btn_test.setEnabled(true);
		} else if (state == def_common.WM_CONNECT_FAILD) {
			//显示错误
			addTipsText(getString(R.string.testnet_memo_tip07));
			addTipsText(getString(R.string.testnet_memo_tip09));
			//启用测试连接按钮
			btn_test.setEnabled(true);
		} else if (state == def_common.WM_CONNECT_SUCCESS) {
			//测试中
			addTipsText(getString(R.string.testnet_memo_tip02));
			addTipsText(getString(R.string.testnet_memo_tip03));
			addTipsText(getString(R.string.testnet_memo_tip16));
		} else if (state == def_common.WM_SOCKETS_MSGBUF) {
			//测试完毕
			addTipsText(getString(R.string.testnet_memo_tip04));
			addTipsText(getString(R.string.testnet_memo_tip05));
			
			//显示测试结果
			if (testConnected) {
				// testConnected only matters for the buffer state, where it picks the pass or fail
				// line.
				addTipsText(getString(R.string.testnet_memo_tip051));
			} else {
				addTipsText(getString(R.string.testnet_memo_tip052));
			}
			
			addTipsText(getString(R.string.testnet_memo_tip06));

			//启用测试连接按钮
			btn_test.setEnabled(true);
		}
		
		// addTipsText already refreshes after each line; this extra refresh also runs for states
		// not handled above.
		m_adapter.notifyDataSetChanged();
    	lvw_results.setSelection(m_adapter.getCount());
    	lvw_results.invalidate();//invalidate()是用来刷新View的，必须在UI线程中使用
	}
    
    //用户点击测试按钮时调用
    public void testButtonClick(View v) {
    	// A blank line separates the new run's log from the previous one.
    	addTipsText("");
    	
    	//创建测试
    	PrepareLoginServer();
    }
    
    //用户点击确认按钮时调用
    public void confirmButtonClick(View v) {
    	// Stop the running test before leaving, so it does not keep reporting to a finished
    	// activity.
    	if (m_test_socket != null) {
    		m_test_socket.StopTest();
    	}
    	finish();
    }
    
    @Override
    protected void onDestroy() {
    	// Also stops the test when the activity is destroyed without the confirm button, for
    	// example by Back.
    	if (m_test_socket != null) {
    		m_test_socket.StopTest();
    	}
    	super.onDestroy();
    }
}
