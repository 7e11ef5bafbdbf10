package com.velravia.codebusters;

import java.util.ArrayList;

/**
 * Tells the screens how a Facebook login went. A listener waits for the next login only: it is
 * dropped once that login has succeeded or failed, so a screen that registers before each login()
 * is not called again for later ones.
 */
public class SessionEvents {
	private static ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();
	
	public interface AuthListener
	{
		void onAuthSucceed();
		void onAuthFail(String error);
	}
	
	public static synchronized void addAuthListener(AuthListener listener)
	{
		authListeners.add(listener);
	}
	
	static void onLoginSuccess()
	{
		for (AuthListener listener : takeListeners())
			listener.onAuthSucceed();
	}
	
	static void onLoginError(String error)
	{
		for (AuthListener listener : takeListeners())
			listener.onAuthFail(error);
	}
	
	private static synchronized ArrayList<AuthListener> takeListeners()
	{
		ArrayList<AuthListener> listeners = authListeners;
		authListeners = new ArrayList<AuthListener>();
		return listeners;
	}
}
