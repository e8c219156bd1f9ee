/*
 * Shows a web page in a WebView, taking its title and URL from the launching intent's "title" and
 * "url" extras, with a horizontal progress bar following the load. When the activity is recreated,
 * the WebView's state is saved into the instance bundle and restored, instead of loading the URL
 * again.
 */
package com.bellenor.cd.app.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;

import cz.cd.mujvlak.an.databinding.WebViewActivityBinding;

public class WebViewActivity extends BaseActivityWithDrawer 
{
	private WebViewActivityBinding views;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		views = WebViewActivityBinding.inflate(getLayoutInflater());

		setContentView(views.getRoot());
		setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		views.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		views.webView.getSettings().setJavaScriptEnabled(true);
		
		views.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            	// Values 0 to 99 show the bar with that value. 100, the finished load, hides it.
            	if(progress >= 0 && progress < 100) {
            		views.progressBarHorizontal.setVisibility(ProgressBar.VISIBLE);
            		views.progressBarHorizontal.setProgress(progress);
            	} else {
            		views.progressBarHorizontal.setVisibility(ProgressBar.GONE);
            	}
            }
		});
		
		// The URL is loaded on first creation, or on restore when the saved page state cannot be restored.
		if(savedInstanceState == null || views.webView.restoreState(savedInstanceState) == null)
			views.webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	
	 @Override
	protected void onSaveInstanceState(Bundle saveedInstanceState) {
		 super.onSaveInstanceState(saveedInstanceState);
		 // Writes the WebView's state into the bundle, from which restoreState in onCreate
		 // rebuilds the page.
		 views.webView.saveState(saveedInstanceState);
		 // marks the state as saved, so the page is not loaded again on restore
		 saveedInstanceState.putSerializable("tmp", true);
	}
	
	@Override
	public String getOptTrackScreenName() {
		// The same tracking name is reported whatever URL is shown.
		return "EShopPayment";
	}
}
