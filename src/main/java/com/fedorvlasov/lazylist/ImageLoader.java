package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.velravia.codebusters.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the search lists' avatars off the UI thread, one worker Thread per picture, and keeps
 * every picture it got in memory, so a row shown again needs no second download.
 */
class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Shows the picture at url in imageView: at once when it is cached, otherwise default_avatar
	 * until a worker thread has fetched it. A null or empty url, or a failed download, keeps
	 * default_avatar. The view is tagged with its url, so a recycled row that shows another user
	 * by the time the picture arrives is left alone.
	 */
	static void displayImage(final Activity activity, final String url, final ImageView imageView)
	{
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null)
		{
			imageView.setImageBitmap(cached);
			return;
		}
		
		imageView.setImageResource(R.drawable.default_avatar);
		if (url == null || url.equals(""))
			return;
		
		new Thread() 
		{
			public void run() 
			{
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				
				cache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Blocks on the network. Gives null when the picture can't be fetched or decoded.
	 */
	private static Bitmap download(String url)
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (IOException e) {
			Log.d("ImageLoader", "No avatar at " + url + ": " + e);
			return null;
		}
	}
}
