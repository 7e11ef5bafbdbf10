package com.velravia.codebusters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * The settings screen: the player's avatar and the remove-ads section.
 */
public class CBOptionsScreen extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cboptionscreen);
		
		ImageButton _adButton = (ImageButton) findViewById(R.id.adButton);
		_adButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				MenuMarket.pressedRemove = true;
				Intent i = new Intent(CBOptionsScreen.this, MenuMarket.class);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
	}
	
	/**
	 * Runs again after MenuMarket closes, so a finished purchase hides the remove-ads section.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		
		// The games list caches the player's own avatar under "currentAvatar". The default
		// avatar stays when nothing with that URL is cached or its decode failed.
		ImageView _avatar = (ImageView) findViewById(R.id.avatar);
		_avatar.setImageResource(R.drawable.default_avatar);
		
		String _url = p.getString("currentAvatar", "");
		if (CodeBustersActivity.avatarList != null)
		{
			for (int i=0;i<CodeBustersActivity.avatarList.size();i++)
			{
				CodeBustersActivity.AvatarObject _obj = CodeBustersActivity.avatarList.get(i);
				Bitmap _bm = _obj.avatarBitmap;
				if (_obj.avatarURL.equalsIgnoreCase(_url) && _bm != null)
				{
					_avatar.setImageBitmap(_bm);
					break;
				}
			}
		}
		
		if (p.getBoolean("remove_ads", false))
		{
			// Only its visibility changes, so it is not cast to a layout class.
			View _adLayout = findViewById(R.id.adMainLayout);
			_adLayout.setVisibility(View.GONE);
		}
	}
}
