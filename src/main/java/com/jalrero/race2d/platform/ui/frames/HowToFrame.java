/*
 * Shows the bundled HTML play guide in a WebView with zoom controls, plus a button that closes the
 * screen.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrero.race2d.R;

/*
 * Helps user to play the game.
 */
public class HowToFrame extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_frame);
		init();
	}

	private void init()
	{
		WebView webView = findViewById(R.id.how_to_html_content);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/docs/basic_guide/src/driftinsane_bg_en.html");

		findViewById(R.id.how_to_return_button).setOnClickListener(
				view -> finish()
		);
	}
}
