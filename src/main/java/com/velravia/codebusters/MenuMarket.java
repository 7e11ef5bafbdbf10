package com.velravia.codebusters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import billing.Billing;

/**
 * Buys the remove-ads product through the app store's billing service. It has no layout: the
 * remove-ads buttons set pressedRemove and open it, and it closes as soon as the purchase is
 * answered.
 */
public class MenuMarket extends Activity {

	public static boolean pressedRemove;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (pressedRemove)
		{
			pressedRemove = false;
			
			if (Billing.purchase(this, "remove_ads"))
			{
				// The screens hide their ads once this is set.
				SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
				SharedPreferences.Editor editor = p.edit();
				editor.putBoolean("remove_ads", true);
				editor.commit();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "The purchase was not completed.\nThe ads stay!", Toast.LENGTH_LONG).show();
			}
		}
		
		finish();
		overridePendingTransition(0, 0);
	}
}
