package com.velravia.codebusters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * A full screen ad between games, opened by CBSolutionBoard and CBGameBoard. Leaving it returns
 * to the games list.
 */
public class CBAdActivity extends Activity {

	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.adscreen);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onBackPressed()
	{
		backToGames();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			backToGames();
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Brings the games list back to the top and closes the boards above it. SINGLE_TOP keeps the
	 * list's instance (and its avatar cache); it reloads the games in its onStart.
	 */
	private void backToGames()
	{
		Intent i = new Intent(CBAdActivity.this, CodeBustersActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
}
