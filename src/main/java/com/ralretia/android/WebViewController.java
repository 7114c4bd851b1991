/*
 * Wraps an Android WebView for a native owner identified by a long handle, and forwards the view's
 * page events to native methods along with that handle. Load and script requests are captured in
 * small Runnable blocks and handed to the base class's asyncExecute, so the WebView is only
 * touched when those blocks run. A cached URL lets getUrl answer without touching the WebView.
 * loadUrl sets it to the requested URL, loadHTML clears it, and the client's page-start and
 * page-finish callbacks overwrite it with the URL the WebView reports. setupView must run before
 * any page events reach native code, because it installs the client and enables JavaScript.
 */
package com.ralretia.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

public class WebViewController extends NativeViewController
{
	/**
	 * Prefix for bundled files; convertUrl swaps it for the WebView's own asset scheme before
	 * loading.
	 */
	private static String kLocalUrlPrefix = "file://assets/";
	
    public static NativeViewController newInstance(long iOwner)
    {
        return new WebViewController(iOwner);
    }
    
    protected WebViewController(long iOwner)
    {
        super(iOwner);
    }
    
    public WebView webView()
    {
        return (WebView)fView;
    }
    
	/**
	 * Shared between the public load methods and the WebViewClient callbacks, so it is only read
	 * and written through the synchronized accessors below.
	 */
	private String fCachedUrl;
	
	
	private synchronized String getCachedUrl()
	{
		return fCachedUrl;
	}
	
	
	private synchronized void setCachedUrl(String iUrl)
	{
		fCachedUrl = iUrl;
		
	}
	
	public View _createView(Context iContext)
	{
		return new WebView(iContext);
	}
    
    protected void setupView()
    {
    	super.setupView();
    	WebView w = webView();
    	
    	// Without this client the page events would never reach the native owner, and links would
    	// be followed by the WebView itself.
    	w.setWebViewClient(new Client());
    	
        w.getSettings().setJavaScriptEnabled(true);
    }
    
    public void loadHTML(String iHTMLCode)
    {
    	// Inline HTML has no URL, so getUrl returns null until the page-start callback reports
    	// one.
    	setCachedUrl(null);
    	class Block implements Runnable
    	{
    		private String fHTMLCode;
    		
    		Block(String iHTMLCode)
    		{
    			fHTMLCode = iHTMLCode;
    		}
    		
    		@Override
			public void run()
    		{
    			WebView w = webView();
    			// Base64 keeps '#' and '%' in the HTML from being read as URL syntax.
    			w.loadData(Base64.encodeToString(fHTMLCode.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");    			
    		} 
    	}
        Block block = new Block(iHTMLCode);
        // The HTML is captured in the block so the load happens later, when asyncExecute runs it.
        asyncExecute(block);
    }
    
    
    private String convertUrl(String iUrl)
    {
    	String result = iUrl;
    	
    	if (iUrl.startsWith(kLocalUrlPrefix))
    	{
    		String suffix = iUrl.substring(kLocalUrlPrefix.length());
    		result = "file:///android_asset/"+suffix;
    	}
    	
    	return result;
    }

    public void loadUrl(String iUrl)
    {
    	// Set before the load is queued, so getUrl returns the requested URL at once, even before
    	// the page starts.
    	setCachedUrl(iUrl);
    	class Block implements Runnable
    	{
    		private String fUrl;
    		
    		Block(String iUrl)
    		{
    			fUrl = iUrl;
    		}
    		
    		@Override
			public void run()
    		{
    			WebView w = webView();
    			
				// Conversion happens only at load time; the cache keeps the caller's unconverted
				// URL until a page callback replaces it.
				String url = convertUrl(fUrl);
    			
    			w.loadUrl(url);    			
    		} 
    	}
        Block block = new Block(iUrl);
        asyncExecute(block);
    }
    
    public String getUrl()
    {
    	return getCachedUrl();
    }

    /**
     * WebView.evaluateJavascript is available only from API level 19 (KitKat).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void evaluateJavascript(String iJSScript)
    {
    	class Block implements Runnable
    	{
    		private String fJSScript;
    		
    		Block(String iJSScript)
    		{
    			fJSScript = iJSScript;
    		}
    		
    		@Override
			public void run()
    		{
    			WebView w = webView();
    			
    	        w.evaluateJavascript( fJSScript, new ValueCallback<String>() {

    	            @Override
    	            public void onReceiveValue( String s )
    	            {
    	            	// The script's result is only logged; nothing is passed back to the caller
    	            	// or to native code.
    	            	Log.i( "WebView evaluateJavascript returned :", s );
    	            }
    	        } );
    		} 
    	}
    	
        Block block = new Block(iJSScript);
        asyncExecute(block);
    }
    
    public class Client extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon)
        {
        	// The URL the WebView reports replaces the cached one, so after a redirect getUrl
        	// shows the final address.
        	setCachedUrl(url);
        	WebViewController.this.onPageStarted(fOwner);
        }
        
        @Override
        public void onPageFinished(WebView webView, String url)
        {
        	setCachedUrl(url);
        	WebViewController.this.onPageFinished(fOwner);
        }
         
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	WebViewController.this.shouldOverrideUrlLoading(fOwner, url);
        	// Returning true stops the WebView from navigating by itself; the native owner
        	// receives the URL and decides what to load.
        	return true;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        	WebViewController.this.onReceivedError(fOwner, errorCode, description, failingUrl);
        }            	
    }
    
    /**
     * Each native callback gets the owner handle so the native side can find the object it belongs
     * to.
     */
    protected native void shouldOverrideUrlLoading(long iOwner, String iUrl);
    protected native void onPageStarted(long iOwner);
    protected native void onPageFinished(long iOwner);
    protected native void onReceivedError(long iOwner, int iErrorCode, String iDescription, String iFailingUrl);
}
