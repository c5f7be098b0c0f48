/*
 * Shows the bundled privacy.html page from the app's assets inside the WebView of the privacy
 * layout, opened from the main screen's options menu.
 */
package com.pelvotix.volume.booster.max;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.privacy);
		
		WebView webView = findViewById(R.id.simpleWebView);
		 webView.loadUrl("file:///android_asset/privacy.html");
	}

}
