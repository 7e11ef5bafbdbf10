// Stand-in for the Facebook SDK's Facebook class: sign-in and graph requests, with no network and
// no account. Not the real library.
//
// authorize() succeeds at once. Requests are answered on a new Thread from a JSON file whose path
// the system property facebook.graph names:
//   {"me": {"id": "100", "name": "Ann"},
//    "friends": [{"uid": "101", "name": "Bob", "pic_small": "http://host/bob.png", "has_app": true},
//                {"uid": "102", "name": "Cid", "pic_small": "", "has_app": false}]}
// The file is read again for every request, so a run may change it between requests.
//   GET  "me"            the "me" object as written.
//   GET  "<id>/friends"  parameter has_app "true" or "false": a JSON array of {uid, name, pic_small}
//                        as written (null included) of the friends whose has_app matches (missing
//                        has_app counts as false).
//                        <id> must be me's id, else a FacebookError.
//   POST "<id>/feed"     parameter message: adds {id, message} to posts ("me" for the own wall, a
//                        friend's uid for theirs) and answers {"id": "<id>_<number of posts>"}.
// Anything else answers a FacebookError; a missing or unreadable file an IOException.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	/** Every post made, oldest first: {target id, message}. */
	public static final List<String[]> posts = Collections.synchronizedList(new ArrayList<String[]>());

	public interface DialogListener {
		void onComplete();
		void onFacebookError(FacebookError e);
	}

	public interface RequestListener {
		/** state is always null: callers keep none with a request. */
		void onComplete(String response, Object state);
		void onFacebookError(FacebookError e);
		void onIOException(IOException e);
	}

	private final String appId;
	private boolean sessionValid;

	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public boolean isSessionValid()
	{
		return sessionValid;
	}

	/** Signs in at once; the session then stays valid for this object. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		Log.d("Facebook", "Authorized app " + appId + " for " + String.join(",", permissions));
		sessionValid = true;
		listener.onComplete();
	}

	/** No sign-in activity is started, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	/** Answers graphPath on a new Thread; the listener is called there. */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener)
	{
		new Thread() 
		{
			public void run() 
			{
				String response;
				try {
					response = answer(graphPath, parameters, httpMethod);
				} catch (FacebookError e) {
					listener.onFacebookError(e);
					return;
				} catch (IOException e) {
					listener.onIOException(e);
					return;
				}
				listener.onComplete(response, null);
			}
		}.start();
	}

	private String answer(String graphPath, Bundle parameters, String httpMethod) throws IOException
	{
		String[] path = graphPath.split("/");
		if (httpMethod.equals("POST") && path.length == 2 && path[1].equals("feed"))
		{
			posts.add(new String[] { path[0], parameters.getString("message") });
			return "{\"id\":\"" + path[0] + "_" + posts.size() + "\"}";
		}

		try {
			JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("facebook.graph", ""))), StandardCharsets.UTF_8));
			JSONObject me = graph.getJSONObject("me");
			if (httpMethod.equals("GET") && graphPath.equals("me"))
				return me.toString();

			if (httpMethod.equals("GET") && path.length == 2 && path[1].equals("friends"))
			{
				if (!path[0].equals(me.getString("id")))
					throw new FacebookError("Unknown user " + path[0]);

				boolean hasApp = parameters.getString("has_app").equals("true");
				JSONArray friends = graph.getJSONArray("friends");
				JSONArray result = new JSONArray();
				for (int i = 0; i < friends.length(); i++)
				{
					JSONObject friend = friends.getJSONObject(i);
					if (friend.optBoolean("has_app") == hasApp)
					{
						JSONObject row = new JSONObject();
						row.put("uid", friend.get("uid"));
						row.put("name", friend.get("name"));
						row.put("pic_small", friend.opt("pic_small"));
						result.put(row);
					}
				}
				return result.toString();
			}
		} catch (JSONException e) {
			throw new IOException("Bad graph file: " + e.getMessage(), e);
		}

		throw new FacebookError("Unknown request " + httpMethod + " " + graphPath);
	}
}
