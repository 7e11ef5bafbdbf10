package com.velravia.codebusters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * The help screen: the FAQ page shipped in the assets and a button to the tutorial.
 */
public class CBFAQScreen extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cbfaqscreen);
		
		WebView _webView = (WebView) findViewById(R.id.webview);
		_webView.loadUrl("file:///android_asset/faq.html");
		
		ImageButton _tutorial = (ImageButton) findViewById(R.id.tutButton);
		_tutorial.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent i = new Intent(CBFAQScreen.this, CBTutorial.class);
				startActivity(i);
			}
		});
	}
}
