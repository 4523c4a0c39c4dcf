/*
 * Shows one web page in a WebView, taking "url" and "title" from the extras of the Intent that
 * started it. JavaScript, wide viewport, overview mode and zoom are enabled, and links tapped in
 * the page load in the same WebView. When no "url" extra is present, nothing loads and the title
 * button keeps its layout text.
 */
package com.garleto.garleto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Activity_ChannelView extends FragmentActivity 
{
    
	Button btn_title;
    WebView myWebView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//加载界面资源
		setContentView(R.layout.activity_channelview);
		
		btn_title = (Button)findViewById(R.id.tv_title);
		myWebView = (WebView) findViewById(R.id.ch_webview);
        
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        
        myWebView.setWebViewClient(new WebViewClient() 
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
         
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();    
        String url=bundle.getString("url");
        
        //需要打开链接的不为空
        if (url != null)
        {  
           // The title is set only together with a URL, so a missing URL leaves both the title and
           // the page untouched.
           String title = bundle.getString("title");
           btn_title.setText(title);
           myWebView.loadUrl(url);
        }
    }
	
	//界面背景下返回键
	public void back(View view)
	{
		finish();
	}
}
