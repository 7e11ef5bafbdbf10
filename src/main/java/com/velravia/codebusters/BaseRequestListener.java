package com.velravia.codebusters;

import android.util.Log;

import com.facebook.android.Facebook;

import java.io.IOException;

/**
 * The screens' Facebook request listeners start from this; they answer onComplete and
 * onFacebookError themselves, and the rest is only logged.
 */
public abstract class BaseRequestListener implements Facebook.RequestListener {
	public void onIOException(IOException e)
	{
		Log.e("Facebook", "Request failed", e);
	}
}
