/*
 * Shows a full-screen WebView for a membership page and keeps browsing inside it. onCreate
 * inflates a layout found by name, turns on JavaScript, file access and zoom, loads the page with
 * the phone's IMSI in the query and attaches two inner helpers. Link clicks stay in the view
 * through the client, and downloads go to another app through an ACTION_VIEW intent. The Back key
 * first steps back through page history and closes the activity only when no history is left.
 */
package com.daltelix.kbk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KBKWebWiew extends Activity {
	
	private WebView webview ;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at runtime, so they only need to exist as
		// resources in the host app's package.
		setContentView(getResources().getIdentifier("activity_webview", "layout", getPackageName()));
		webview = (WebView) findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
		WebSettings webSettings = webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setAllowFileAccess(true); 
		webSettings.setBuiltInZoomControls(true); 

		// The static Phone.IMSI value is added unencoded as the imsi query parameter.
		webview.loadUrl("https://game.example/index.php/Index/kemikumember?imsi="+Phone.IMSI);
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebViewClient(new webViewClient());
		
	}

	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. The activity finishes only when no page is left to go
        // back to. Any other key returns false so default handling still runs.
        if((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {   
        	webview.goBack(); 
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
        	finish();
        }
        return false;
    }
	
	private  class MyWebViewDownLoadListener implements DownloadListener {  
		  
        @Override  
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {  
        	Log.e("tag", "url="+url); 
        	Log.e("tag", "userAgent="+userAgent); 
        	Log.e("tag", "contentDisposition="+contentDisposition); 
        	Log.e("tag", "mimetype="+mimetype); 
        	Log.e("tag", "contentLength="+contentLength); 
        	// The download URL is handed to whatever app handles ACTION_VIEW for it, and nothing
        	// is saved here.
        	Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
            startActivity(intent);  
            
            if(url.contains(".apk")){
                
            }
        }  
    } 
	
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Loading every URL in this same view and returning true keeps navigation out of an
			// external browser.
			view.loadUrl(url);
			return true;
		}

	}
}
