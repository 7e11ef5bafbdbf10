// Stand-in for the app store's in-app billing service, which MenuMarket asks to buy "remove_ads".
// Not the real service: no store is contacted and nothing is charged. A purchase answers unpaid,
// unless a test has made it answer paid with its own call to setPaidForTest(true).
package billing;

import android.content.Context;
import android.util.Log;

public class Billing {

	private static boolean paidForTest;

	/**
	 * Asks to buy a product. Answers whether it was paid.
	 */
	public static boolean purchase(Context context, String productId)
	{
		Log.d("Billing", "Purchase of " + productId + ": " + (paidForTest ? "paid" : "not paid"));
		return paidForTest;
	}

	/**
	 * For tests only: the answer of every later purchase.
	 */
	public static void setPaidForTest(boolean paid)
	{
		paidForTest = paid;
	}
}
