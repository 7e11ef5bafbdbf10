package com.velravia.codebusters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * The Facebook calls CBSearchFacebook makes. Every answer reaches its listener on a worker
 * thread; the listeners move to the UI thread themselves.
 */
public class FacebookConnector {
	private Facebook facebook;
	private Activity activity;
	private String[] permissions;
	
	/** The context is not needed: the session is kept by the Facebook object, not stored. */
	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions)
	{
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.permissions = permissions;
	}
	
	public Facebook getFacebook()
	{
		return facebook;
	}
	
	/** Signs in with the permissions; the outcome goes to SessionEvents' listeners. */
	public void login()
	{
		facebook.authorize(activity, permissions, new Facebook.DialogListener() 
		{
			public void onComplete()
			{
				SessionEvents.onLoginSuccess();
			}
			
			public void onFacebookError(FacebookError e)
			{
				SessionEvents.onLoginError(e.getMessage());
			}
		});
	}
	
	/** Answers the user as a JSON object with id and name. */
	public void requestMe(Facebook.RequestListener listener)
	{
		facebook.request("me", new Bundle(), "GET", listener);
	}
	
	/** Answers a JSON array of {uid, name, pic_small}. */
	public void requestFriendsWithApp(String fbID, Facebook.RequestListener listener)
	{
		requestFriends(fbID, "true", listener);
	}
	
	/** Answers a JSON array of {uid, name, pic_small}. */
	public void requestFriendsWithoutApp(String fbID, Facebook.RequestListener listener)
	{
		requestFriends(fbID, "false", listener);
	}
	
	public void postMessageOnWall(String message, Facebook.RequestListener listener)
	{
		postMessage("me", message, listener);
	}
	
	public void postMessageOnFriend(String message, Facebook.RequestListener listener, String friendId)
	{
		postMessage(friendId, message, listener);
	}
	
	private void requestFriends(String fbID, String hasApp, Facebook.RequestListener listener)
	{
		Bundle params = new Bundle();
		params.putString("has_app", hasApp);
		facebook.request(fbID + "/friends", params, "GET", listener);
	}
	
	private void postMessage(String target, String message, Facebook.RequestListener listener)
	{
		Bundle params = new Bundle();
		params.putString("message", message);
		facebook.request(target + "/feed", params, "POST", listener);
	}
}
