/*
 * Shows the player's Facebook friends in a list and lets the player challenge or invite one of
 * them. There are two lists, fetched through FacebookConnector with requestFriendsWithApp or
 * requestFriendsWithoutApp. onCreate starts a login when there is no valid session, fetches and
 * stores the player's own Facebook id when none is stored, sends it to the game server through
 * setFBUID, and then loads the with-app list. FriendsRequestListener turns each JSON reply into
 * FBUser rows. Tapping a row either calls the server's createCoupleFacebook on a worker thread,
 * whose XML reply this class parses as its own SAX handler, or posts on the friend's wall. hasGame
 * records which list is loaded and picks the action, and whichever callback ends the work closes
 * the single shared dialog.
 */
package com.velravia.codebusters;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.facebook.android.FacebookError;
import com.fedorvlasov.lazylist.FBLazyAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CBSearchFacebook extends ListActivity implements ContentHandler {
	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] FACEBOOK_PERMISSION = new String[] { 
		"publish_stream"
		};
	
	/**
	 * A row of the list, built either from a Facebook JSON object (uid, name, pic_small) or from a
	 * User element of the server's XML, and drawn by FBLazyAdapter.
	 */
	public class FBUser
	{
		public String userAvatar;
		public String userID;
		public String userName;
	}
	
	/**
	 * Backs the adapter. FriendsRequestListener replaces it outright and SAX User elements append
	 * to it, so setAdapter has to run after either change before the rows appear.
	 */
	public ArrayList<FBUser> userList;
	
	FBLazyAdapter adapter;
	/**
	 * The one progress dialog on show. Whichever callback ends the work dismisses it and clears
	 * the field on the UI thread.
	 */
	private ProgressDialog dialog;
	private EditText searchField;
	/**
	 * Message of the last Error element, kept in a field so the alert Runnable can read it later
	 * on the UI thread.
	 */
	private String errorString;
	private FBUser selectedUser;
	private ImageButton playingButton;
	private ImageButton inviteButton;
	private ImageButton shareButton;
	private FacebookConnector facebookConnector;
	/**
	 * True while the with-app list is the one loaded. It is set by the playing button, by the
	 * stored-id path in onCreate and by MeRequestListener. onListItemClick uses it to choose
	 * between a server challenge and a wall post.
	 */
	private boolean hasGame;
	
	/**
	 * Sends the stored facebookID and the game's own user ID to the server's setFacebookUID call
	 * and does not read the reply. It is called on its own thread from MeRequestListener after
	 * facebookID has been committed, so the id read here is the new one.
	 */
	private void setFBUID()
	{
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
        SOAP fbuid;

		fbuid = new SOAP("setFacebookUID");
        fbuid.addProperty("fbID",p.getString("facebookID", ""));
        fbuid.addProperty("userid",p.getString("ID", ""));
        fbuid.getResponse();
	}
	
	/**
	 * Asks the server's createCoupleFacebook call to pair the player's stored ID with the given
	 * Facebook id, on the thread started by onListItemClick. A null reply shows a connection alert
	 * on the UI thread. Otherwise the XML goes to this activity's SAX callbacks, where an Error
	 * element shows its message and the closing Couple tag closes the dialog and finishes the
	 * activity. A SAXException is only printed.
	 */
	private void pressedInvite(String _fbID)
	{
        SOAP invite = new SOAP("createCoupleFacebook");
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
        invite.addProperty("startuser", p.getString("ID", ""));
        invite.addProperty("fbID", _fbID);
        String result  = (String) invite.getResponse() ;
        if (result == null)
		{
			runOnUiThread(new Runnable() {
		        public void run() {
		    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBSearchFacebook.this);
					
					alertDialogBuilder.setTitle("Server not responding");
					alertDialogBuilder
						.setMessage("Please make sure you're connected to the internet")
						.setCancelable(true)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
		
		            alertDialog.show();
		        }
		    });
		}
		else
		{
			try 
			{
				Xml.parse(result, this);
			} 
			catch (SAXException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cbfbscreen);

        // Created before the buttons and the adapter, since the click handlers and FBLazyAdapter
        // both read it.
        userList = new ArrayList<CBSearchFacebook.FBUser>();
        
        facebookConnector = new FacebookConnector(FACEBOOK_APPID, this, getApplicationContext(), FACEBOOK_PERMISSION);
        
		playingButton = (ImageButton) findViewById(R.id.playingButton);
		// The playing tab starts selected, which matches the with-app list that every start-up
		// path below ends up loading.
		playingButton.setBackgroundResource(R.drawable.bottom_menu_playing);
		playingButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0)
			{
				// Cleared and shown at once, so the other list's rows go while this one loads.
				userList.clear();
				setAdapter();
				hasGame = true;
				dialog = ProgressDialog.show(CBSearchFacebook.this, "Loading", "Getting list from Facebook", true);
				
				playingButton.setBackgroundResource(R.drawable.bottom_menu_playing);
				inviteButton.setBackgroundResource(R.drawable.bottom_menu_invite_unselected);

		        SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);

				// An empty string is sent when no Facebook id has been stored yet.
				facebookConnector.requestFriendsWithApp(p.getString("facebookID",""), new FriendsRequestListener());
			}
		});
		
		inviteButton = (ImageButton) findViewById(R.id.inviteButton);
		inviteButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0)
			{
				userList.clear();
				setAdapter();
				dialog = ProgressDialog.show(CBSearchFacebook.this, "Loading", "Getting list from Facebook", true);
				
				playingButton.setBackgroundResource(R.drawable.bottom_menu_playing_unselected);
				inviteButton.setBackgroundResource(R.drawable.bottom_menu_invite);

		        SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		        hasGame = false;
	            
				facebookConnector.requestFriendsWithoutApp(p.getString("facebookID",""), new FriendsRequestListener());
			}
		});
		
		shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0)
			{
				// WallRequestListener closes this dialog whether the post succeeds or Facebook
				// reports an error.
				dialog = ProgressDialog.show(CBSearchFacebook.this, "Loading", "Sharing on your wall!", true);	
	
		        SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		        WallRequestListener _wall = new WallRequestListener();
		        facebookConnector.postMessageOnWall("I'm busting code after code in CodeBusters, free for iOS and Android! Do you think you've got what it takes to defeat me? Challenge me, my username is " + p.getString("currentName", ""), _wall);
			}
		});
		
        // Bound to the empty list for now; later loads replace the list and the adapter through
        // setAdapter.
        adapter=new FBLazyAdapter(this, userList);
        setListAdapter(adapter);
        searchField = (EditText) findViewById(R.id.searchField);
        
		// With a valid session, the own id is fetched only when none is stored, and an empty
		// string counts as none. Otherwise the stored id goes straight to the with-app friend
		// query.
		if (facebookConnector.getFacebook().isSessionValid())
		{
	        SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
	        if (p.getString("facebookID","").equalsIgnoreCase(""))
	        {
				facebookConnector.requestMe(new MeRequestListener());
	        }
	        else
	        {
	        	hasGame = true;
	        	facebookConnector.requestFriendsWithApp(p.getString("facebookID",""), new FriendsRequestListener());
			}
		}
		else
		{
			// Without a session, login is started and the id fetch waits for the auth callback. A
			// failed login is only logged, so the list stays empty.
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
			{
				@Override
				public void onAuthSucceed()
				{
					facebookConnector.requestMe(new MeRequestListener());
				}

				@Override
				public void onAuthFail(String error)
				{
					Log.i("AUTH",error);
				}
			};
			
			SessionEvents.addAuthListener(listener);
			
			facebookConnector.login();
		}
	}
    
    @Override
	public void onStart()
	{
		super.onStart();
	}
    
	/**
	 * Closes any progress dialog when the activity leaves the foreground. The work behind it goes
	 * on, and its callback then finds the field null and skips the dismissal.
	 */
	public void onPause()
	{
	    super.onPause();

	    runOnUiThread(new Runnable() 
	    {
	        public void run() 
	    	{
	    		if (dialog != null)
	    		{
	    			dialog.dismiss();
		    		dialog = null;
	    		}
	        }
	    });
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Passes each activity result to the Facebook object's authorizeCallback, which is how a login
	 * started through facebookConnector.login() receives its outcome.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// A loaded with-app list means a server challenge; otherwise the tap posts an invite on
    	// the friend's wall.
    	if (hasGame)
    	{
	    	// Kept in a field so the worker thread reads the tapped row.
	    	selectedUser = userList.get(position);
	        dialog = ProgressDialog.show(this, "Inviting", "Please wait...", true);
	        new Thread() 
	        {
	            public void run() 
	            {
	                try
	                {
	                	pressedInvite(selectedUser.userID);
	                } 
	                catch (Exception e)
	                {
	                    Log.e("tag", "" + e.getMessage());
	                }
	                // Also closes the dialog when the reply is missing or unreadable.
	                endDocument();
	            }
	        }.start();
    	}
    	else
    	{
	    	selectedUser = userList.get(position);
			dialog = ProgressDialog.show(this, "Loading", "Sending an invite!", true);
	
	        SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
	        WallRequestListener _wall = new WallRequestListener();
	        
	        // The message names the friend and the player's stored currentName, and is posted to
	        // the friend's userID.
	        facebookConnector.postMessageOnFriend("Hey " + selectedUser.userName + "!\n\nI'm busting code after code in CodeBusters, free for iOS and Android! Do you think you've got what it takes to defeat me? Challenge me, my username is " + p.getString("currentName", ""), _wall, selectedUser.userID);
    	}
	}
    
    /**
     * Turns a friend-query reply, a JSON array of objects, into the list on show and then closes
     * the dialog. Example: [{"uid":5,"name":"A","pic_small":null}] gives one row with userID "5",
     * userName "A" and a null avatar. If the reply is not a JSON array, or any object lacks uid,
     * JSONException drops the whole reply and the rows on show stay as they were.
     */
    public class FriendsRequestListener extends BaseRequestListener 
    {
    	public void onComplete(final String response, final Object state)
    	{
    		try
    		{
				JSONArray json = new JSONArray(response);
				// The rows are gathered in a list of this reply's own, off the list on show.
				final ArrayList<FBUser> friends = new ArrayList<FBUser>();
				
				for (int i=0; i < json.length(); i++)
				{
					JSONObject _obj = json.getJSONObject(i);
					
					FBUser _user = new FBUser();
					// Concatenation turns uid into a String whether it arrives as a number or as
					// text. A name or picture that is null in the reply stays null.
					_user.userID = "" + _obj.get("uid");
					_user.userName = _obj.isNull("name") ? null : _obj.getString("name");
					_user.userAvatar = _obj.isNull("pic_small") ? null : _obj.getString("pic_small");
					
					friends.add(_user);
				}
					
		    	// The list and its adapter are replaced on the UI thread only after every row has
		    	// been added.
		    	runOnUiThread(new Runnable() 
		        {
		            public void run() 
		        	{
		            	userList = friends;
		            	setAdapter();
		            }
		        });
    		}
    		catch (JSONException e)
    		{
    			try
    			{
					JSONObject json = new JSONObject(response);
				} 
    			catch (JSONException e1)
				{
				}
    		}
			
			
			// Posted after the list swap, so the dialog closes once the new rows are bound; it
			// also runs when parsing failed.
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	        	{
		    		if (dialog != null)
		    		{
		    			dialog.dismiss();
		    			dialog = null;
		    		}
	            }
	        });
		}
	    
		/**
		 * Logs the error and closes the dialog; the rows on show are kept.
		 */
		public void onFacebookError(FacebookError error)
		{
			Log.d("Error!?!", error.getMessage());
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	        	{
		    		if (dialog != null)
		    		{
		    			dialog.dismiss();
		    			dialog = null;
		    		}
	            }
	        });
		}
    }
    
    /**
     * Completes both kinds of wall post, the share button and an invite tap: it logs any reply and
     * closes the dialog on success or error.
     */
    public class WallRequestListener extends BaseRequestListener 
    {
    	public void onComplete(final String response, final Object state)
    	{
			if (response != null)
				Log.d("Response", "Response: " + response);
			
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	        	{
		    		if (dialog != null)
		    		{
		    			dialog.dismiss();
		    			dialog = null;
		    		}
	            }
	        });
		}
	    
		public void onFacebookError(FacebookError error)
		{
			Log.d("Error!?!", error.getMessage());
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	        	{
		    		if (dialog != null)
		    		{
		    			dialog.dismiss();
		    			dialog = null;
		    		}
	            }
	        });
		}
    }
    
    /**
     * Handles the reply for the player's own profile. It stores the id under facebookID, sends it
     * to the game server on a new thread, and asks for the with-app friends using that id. If the
     * reply is not a JSON object with an id, nothing is stored and no friend query is sent, so the
     * next onCreate with a valid session asks again.
     */
    public class MeRequestListener extends BaseRequestListener
    {
    	public void onComplete(final String response, final Object state)
    	{
    		Log.d("Friends?!", response);
    		
			try
    		{
				JSONObject json = new JSONObject(response);

				Log.d("ID!", json.getString("id"));
				
		        SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		        SharedPreferences.Editor _edit = p.edit();
		        // Committed before setFBUID's thread starts, because that thread reads the id back
		        // from preferences.
		        _edit.putString("facebookID", json.getString("id"));
		        _edit.commit();
		        
		        // The with-app list is the one that follows, so row taps become server challenges.
		        hasGame = true;
		        
		        new Thread() 
		        {
		            public void run() 
		            {
		                setFBUID();
		            }
		        }.start();
	        	
	    		facebookConnector.requestFriendsWithApp(json.getString("id"), new FriendsRequestListener());
    		}
    		catch (JSONException e)
    		{
    			try
    			{
					JSONArray json = new JSONArray(response);
					
				} 
    			catch (JSONException e1)
				{
					Log.d("Uh oh", e1.getMessage());
				}
    		}
			
			
			// Closes a dialog if one is open; this path opens none itself.
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	        	{
		    		if (dialog != null)
		    		{
		    			dialog.dismiss();
		    			dialog = null;
		    		}
	            }
	        });
		}
	    
		public void onFacebookError(FacebookError error)
		{
			Log.d("Error!?!", error.getMessage());
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	        	{
		    		if (dialog != null)
		    		{
		    			dialog.dismiss();
		    			dialog = null;
		    		}
	            }
	        });
		}
    }
    
	/**
	 * A new adapter over userList makes the ListView show its current contents.
	 */
	private void setAdapter()
	{
		adapter = new FBLazyAdapter(this, userList);
        setListAdapter(adapter);
	}
    
    public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	/**
	 * Called by the parser at the end of a reply and again by the invite thread after
	 * pressedInvite returns or throws; the null check turns the second call into a no-op.
	 */
	public void endDocument() {
		runOnUiThread(new Runnable() 
        {
            public void run() 
        	{
	    		if (dialog != null)
	    		{
	    			dialog.dismiss();
	    			dialog = null;
	    		}
            }
        });
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	/**
	 * Tag names are matched ignoring case, and other elements are ignored. A User element appends
	 * a row from its userid, username and avatarurl attributes, each null when absent. An Error
	 * element shows its error attribute in an alert.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("User"))
		{
			FBUser _user = new FBUser();
			_user.userID = atts.getValue("userid");
			_user.userName = atts.getValue("username");
			_user.userAvatar = atts.getValue("avatarurl");
			
			userList.add(_user);
		}
		else if (localName.equalsIgnoreCase("Error"))
		{
			errorString = atts.getValue("error");
		
			runOnUiThread(new Runnable()
			{
				public void run()
				{
			
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBSearchFacebook.this);
					
					alertDialogBuilder.setTitle("Error");
					alertDialogBuilder
						.setMessage(errorString)
						.setCancelable(true)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
		
					alertDialog.show();
				}
			});
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (localName.equalsIgnoreCase("Users"))
		{
			runOnUiThread(new Runnable() 
            {
                public void run() 
            	{
    	    		if (dialog != null)
    	    		{
    	    			dialog.dismiss();
    	    			dialog = null;
    	    		}
    	    		
    	        	// Rebinds the adapter so the rows that startElement appended become visible.
    	        	setAdapter();
                }
            });
		}
		else if (localName.equalsIgnoreCase("Couple"))
		{
			runOnUiThread(new Runnable() 
            {
                public void run() 
            	{
    	    		if (dialog != null)
    	    		{
    	    			dialog.dismiss();
    	    			dialog = null;
    	    		}
                }
            });
			
			// Called on the parser's thread, after the dismissal has been posted to the UI thread.
			finish();
		}
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}
}
