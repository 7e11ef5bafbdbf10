/*
 * Runs the game's main screen. It lists the signed-in user's games, opens overlay panels for new
 * games, email invites, rematches and forfeits, and sends each server request as a SOAP call on a
 * background thread. The activity is also the SAX ContentHandler for every reply. startElement
 * builds Couple objects, endElement sorts each one into a bucket list, and the closing Games tag
 * merges the buckets and header entries into a new list. The UI thread then adopts that list as
 * coupleList and draws it in reloadTable. The dialog, requestRematch and currentCouple fields are
 * shared between the UI thread and the request threads.
 */
package com.velravia.codebusters;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Implementing ContentHandler lets Xml.parse deliver reply events straight into this activity's
 * fields, and the two listener interfaces serve the game rows that reloadTable builds.
 */
public class CodeBustersActivity extends ListActivity implements ContentHandler, View.OnClickListener, View.OnLongClickListener {
	/**
	 * The table on show: game couples plus header, tutorial and new-game entries, in display
	 * order. Row tags hold indexes into this list. It is only ever replaced as a whole, on the UI
	 * thread, never changed in place.
	 */
	public ArrayList<Couple> coupleList;
	// The list a games reply is parsed into; the UI thread then takes it over as coupleList.
	private ArrayList<Couple> newCoupleList;
	/**
	 * Cache of downloaded avatar bitmaps, matched by URL ignoring case. Being static, it is shared
	 * by every instance, and each onCreate replaces it with an empty list.
	 */
	public static ArrayList<AvatarObject> avatarList;
	/**
	 * Sorting buckets, filled in endElement as each Couple closes and cleared at each Games start.
	 * confirmList holds invites the user received, invitePendingList invites the user sent,
	 * activeList games where the user must move, pendingList games waiting on the other player,
	 * and finishedList games past round 10.
	 */
	public ArrayList<Couple> confirmList;
	public ArrayList<Couple> pendingList;
	public ArrayList<Couple> invitePendingList;
	public ArrayList<Couple> activeList;
	public ArrayList<Couple> finishedList;
	/**
	 * The one progress dialog this screen tracks. Whoever shows it stores it here, and endDocument
	 * or onPause dismisses it and sets the field back to null.
	 */
	private ProgressDialog dialog;
	/**
	 * The Couple being parsed. It is created at a Couple start tag and filled by the startuser,
	 * opponent, activegame and inactivegame tags that follow, so those tags must come after a
	 * Couple.
	 */
	private Couple currentCouple;
	/**
	 * Holds the Error text for the alert, which is posted to the UI thread and so runs after
	 * startElement has returned.
	 */
	private String errorString;
	/**
	 * The whole table as one inflated view, rebuilt by reloadTable. LogAdapter hands it out as its
	 * only row, and updateRSS reads its views, so it must be inflated before either runs.
	 */
	private View gameView;
	/**
	 * True while a rematch reply is parsed, so Couple tags in that reply create no new
	 * currentCouple. When a reply arrives it is cleared before getGames parses the full list.
	 */
	private boolean requestRematch;
	public static ArrayList<View> tableViewList;
	private PullToRefreshListView listView;
	/**
	 * Set by a pull to refresh so that reloadTable ends the pull animation. Nothing in the shown
	 * code clears it again.
	 */
	private boolean loadFromList;
	/**
	 * Created on the first onStart that shows ads and kept afterwards, so the banner is added to
	 * the layout only once.
	 */
	private AdView adView;
	/**
	 * Set when onLongClick opens the forfeit panel. onLongClick returns false, so the click from
	 * the same press still arrives; onClick skips that one click and resets the flag.
	 */
	private boolean longClicked;
	/**
	 * The couple that the forfeit or rematch panel refers to. It is set on the UI thread and read
	 * by those buttons' request threads.
	 */
	private Couple selectedCouple;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
                
        // Every list is created before any listener or parse can run, because the handlers,
        // endElement and reloadTable read them without null checks.
        coupleList = new ArrayList<Couple>();
        avatarList = new ArrayList<AvatarObject>();
        confirmList = new ArrayList<Couple>();
        pendingList = new ArrayList<Couple>();
        invitePendingList = new ArrayList<Couple>();
        activeList = new ArrayList<Couple>();
        finishedList = new ArrayList<Couple>();
        tableViewList = new ArrayList<View>();
        
        // Passes the default display's width and height to ScreenSize.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ScreenSize.setScreen(width, height);
        
        // The listeners below switch the new-game, mail, rematch and forfeit overlay panels on and
        // off by visibility within this one layout. They open no separate dialogs.
        ImageButton _close = (ImageButton)findViewById(R.id.newCloseButton);
        _close.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     	    	 RelativeLayout _mainLayout = (RelativeLayout)findViewById(R.id.newGameLayout);
     	    	 _mainLayout.setVisibility(View.GONE);
     	   }
     	});
        
        // Swaps the new-game panel for the mail form; no request is sent until the invite button
        // is pressed.
        ImageButton _mailButton = (ImageButton)findViewById(R.id.newEmailButton);
        _mailButton.setOnClickListener(new View.OnClickListener() {
      	   @Override
      	   public void onClick(View view) 
      	   { 
      	    	 RelativeLayout _mainLayout = (RelativeLayout)findViewById(R.id.newGameLayout);
      	    	 _mainLayout.setVisibility(View.GONE);
      	    	 
      	    	 RelativeLayout _mail = (RelativeLayout)findViewById(R.id.mailLayout);
      	    	 _mail.setVisibility(View.VISIBLE);
      	   }
      	});
        
        ImageButton _mailclose = (ImageButton)findViewById(R.id.mailCloseButton);
        _mailclose.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     	    	 RelativeLayout _mailLayout = (RelativeLayout)findViewById(R.id.mailLayout);
     	    	 _mailLayout.setVisibility(View.GONE);
     	   }
     	});
        
        ImageButton _invite = (ImageButton)findViewById(R.id.mailInviteButton);
        _invite.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   	// Only a non-empty address starts a request; an empty field leaves the form open
     		   	// and does nothing.
     		   	EditText _mail = (EditText)findViewById(R.id.mailAddress);
     		   	if(!_mail.getText().toString().equalsIgnoreCase(""))
     		   	{
	     		   	// The dialog is stored before the thread starts, so the endDocument call at
	     		   	// the end of that thread has a dialog to close.
	     		   	dialog = ProgressDialog.show(CodeBustersActivity.this, "Inviting", "Inviting your friend!", true);
						
						new Thread() {
							public void run() {
								try{
									// inviteByEmail blocks on the network. An Email element in its
									// reply makes endElement redraw the current table.
									inviteByEmail();
								}
								catch (Exception e) {
									Log.e("tag", "" + e.getMessage());
								}
								// Also closes the dialog when the reply is missing or unreadable.
								endDocument();
							}
						}.start(); 
						
						// The form is hidden at once, without waiting for the server's answer.
						RelativeLayout _mailLayout = (RelativeLayout)findViewById(R.id.mailLayout);
						_mailLayout.setVisibility(View.GONE);
     		   	}
     	   }
     	});
        
        ImageButton _random = (ImageButton)findViewById(R.id.newRandomButton);
        _random.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   	// A Random element in the reply shows a toast from endElement; the games list is
     		   	// not refetched by this path.
     		   	dialog = ProgressDialog.show(CodeBustersActivity.this, "Random Game", "Looking for a random game...", true);
				
				new Thread() {
					public void run() {
						inviteByRandom();
						// Also closes the dialog when the reply is missing or unreadable.
						endDocument();
					}
				}.start(); 
				
				RelativeLayout _mainLayout = (RelativeLayout)findViewById(R.id.newGameLayout);
 	    	 	_mainLayout.setVisibility(View.GONE);
     	   }
     	});
        
        ImageButton _searchPlayers = (ImageButton)findViewById(R.id.newUsernameButton);
        _searchPlayers.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   // The panel is hidden before the search screen opens, so it is not still showing
     		   // when the user comes back and onStart reloads the list.
     		   RelativeLayout _mainLayout = (RelativeLayout)findViewById(R.id.newGameLayout);
	    	   _mainLayout.setVisibility(View.GONE);
	   	    	 
     		   Intent i = new Intent(CodeBustersActivity.this, CBSearchPlayer.class);
     		   startActivity(i);
     	   }
     	});
        
        ImageButton _searchFacebook = (ImageButton)findViewById(R.id.newFBButton);
        _searchFacebook.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   RelativeLayout _mainLayout = (RelativeLayout)findViewById(R.id.newGameLayout);
	    	   _mainLayout.setVisibility(View.GONE);
	   	    	 
     		   Intent i = new Intent(CodeBustersActivity.this, CBSearchFacebook.class);
     		   startActivity(i);
     	   }
     	});
        
        ImageButton _settings = (ImageButton)findViewById(R.id.settingsButton);
        _settings.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   Intent i = new Intent(CodeBustersActivity.this, CBOptionsScreen.class);
     		   startActivity(i);
     	   }
     	});
        
        ImageButton _help = (ImageButton)findViewById(R.id.helpButton);
        _help.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   Intent i = new Intent(CodeBustersActivity.this, CBFAQScreen.class);
     		   startActivity(i);
     	   }
     	});
        
        // The rematch and forfeit close buttons only hide their panel; selectedCouple keeps its
        // value until the next row is chosen.
        ImageButton _rematchClose = (ImageButton)findViewById(R.id.rematchCloseButton);
        _rematchClose.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   {
     		   RelativeLayout _rematchScreen = (RelativeLayout)findViewById(R.id.rematchScreen);
 	    	   _rematchScreen.setVisibility(View.GONE);
     	   }
     	});
        
        ImageButton _forfeitClose = (ImageButton)findViewById(R.id.forfeitCloseButton);
        _forfeitClose.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   {
     		   RelativeLayout _forfeitScreen = (RelativeLayout)findViewById(R.id.forfeitScreen);
 	    	   _forfeitScreen.setVisibility(View.GONE);
     	   }
     	});
        
        ImageButton _rematch = (ImageButton)findViewById(R.id.rematchButton);
        _rematch.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   // Asks the server to create a new couple between the user and whichever side of
     		   // selectedCouple is not the user, then reloads the list.
     		   dialog = ProgressDialog.show(CodeBustersActivity.this, "Loading", "Requesting rematch", true);
				
				new Thread() {
					public void run() {
						try{
							// The stored ID is the user's own. Example: with ID 7, a couple
							// started by 7 against 12 sends opponent 12, and a couple started by
							// 12 against 7 also sends opponent 12.
							SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
							
							// Set before the request so the Couple tags in the reply do not
							// overwrite currentCouple while that reply is parsed.
							requestRematch = true;
							  
				    		SOAP invite = new SOAP("createCouple");
				    		invite.addProperty("startuser", p.getString("ID", ""));
				    		if(selectedCouple.startUser.userID.equalsIgnoreCase(p.getString("ID", "")))
				    		{
				    			invite.addProperty("opponent", selectedCouple.opponentUser.userID);
				    		}
				    		else
				    		{
				    			invite.addProperty("opponent", selectedCouple.startUser.userID);
				    		}
				    		// getResponse blocks this thread; a null result is treated as the
				    		// server giving no reply.
				    		String result = (String) invite.getResponse();
					  		
				    		if (result == null) 
				    		{
				    			runOnUiThread(new Runnable() {
					  				@Override
					  				public void run() {
					  					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
							  	    	alertDialogBuilder.setTitle("Server not responding");
							  	    	alertDialogBuilder
							  	    		.setMessage("Please make sure you're connected to the internet")
							  	    		.setCancelable(true)
							  	    		.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
				    			try {
				    	            // The parse ends with endDocument, which already closes the
				    	            // progress dialog, so the getGames that follows runs with no
				    	            // dialog shown.
				    	            Xml.parse(result, CodeBustersActivity.this);
				    	            
				    	        } catch (SAXException e) {
				    	            e.printStackTrace();
				    	        }
				    			
				    			requestRematch = false;
				    			
				    			getGames();
				    		}
						}
						catch (Exception e) {}
						// Also closes the dialog when the reply is missing or unreadable.
						endDocument();
					}
				}.start(); 
				// This is posted from the UI thread itself, so it runs after the click handler
				// returns. The panel is hidden whether or not the request succeeds.
				runOnUiThread(new Runnable() {
	  				@Override
	  				public void run() {
	  					RelativeLayout _rematchScreen = (RelativeLayout)findViewById(R.id.rematchScreen);
			    		_rematchScreen.setVisibility(View.GONE);
	  				}
	  			});
     	   }
     	});
        
        ImageButton _forfeit = (ImageButton)findViewById(R.id.forfeitButton);
        _forfeit.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View view) 
     	   { 
     		   // Sends forfeitGame for selectedCouple with the user's ID, then reloads the list
     		   // once a reply has been parsed.
     		   dialog = ProgressDialog.show(CodeBustersActivity.this, "Loading", "Forfeiting game...", true);
				
				new Thread() {
					public void run() {
						try{
							SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
							
				    		SOAP forfeit = new SOAP("forfeitGame");
				    		forfeit.addProperty("userID", p.getString("ID", ""));
				    		forfeit.addProperty("coupleID", selectedCouple.coupleID);
				    		String result = (String) forfeit.getResponse();
					  		
				    		if (result == null) 
				    		{
				    			runOnUiThread(new Runnable() {
					  				@Override
					  				public void run() {
					  					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
							  	    	alertDialogBuilder.setTitle("Server not responding");
							  	    	alertDialogBuilder
							  	    		.setMessage("Please make sure you're connected to the internet")
							  	    		.setCancelable(true)
							  	    		.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
				    			try {
				    	            Xml.parse(result, CodeBustersActivity.this);
				    	            
				    	        } catch (SAXException e) {
				    	            e.printStackTrace();
				    	        }
				    			
				    			getGames();
				    		}
						}
						catch (Exception e) {}
						// Also closes the dialog when the reply is missing or unreadable.
						endDocument();
					}
				}.start(); 
				// Hidden straight away; the request thread carries on in the background.
				RelativeLayout _forfeitScreen = (RelativeLayout)findViewById(R.id.forfeitScreen);
				_forfeitScreen.setVisibility(View.GONE);
     	   }
     	});
        
        // setShowIndicator(false) turns off the library's pull indicator. The list shows only the
        // single layout built by reloadTable.
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
					// Each pull shows its own dialog and sets loadFromList. reloadTable then ends
					// the pull animation, and endDocument also ends it when no table gets built.
					dialog = ProgressDialog.show(CodeBustersActivity.this, "Loading", "Loading game data", true);
					loadFromList = true;
					new Thread() {
						
						public void run() {
							try{
								getGames();
							}
							catch (Exception e) {
								Log.e("tag", "" + e.getMessage());
							}
							// Also closes the dialog when the reply is missing or unreadable.
							endDocument();
						}
					}.start();
				}

			});
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	// Dismissing here keeps the dialog from outliving the window when another screen covers
    	// this one. Setting the field to null lets the next onStart show a new dialog.
    	if(dialog != null)
    	{
	    	dialog.dismiss();
	    	dialog = null;
    	}
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	// onStart runs on every return to this screen, so the list is fetched again after each
    	// game, search or settings screen the user comes back from.
    	SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
    	
    	// Without the LoggedIn flag, the only thing that happens is the login screen opening.
    	if(p.getBoolean("LoggedIn", false))
    	{
    		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
    		
    		// When remove_ads is set, the ad layout is hidden. Otherwise a banner is added once
    		// and the remove-ads button opens MenuMarket.
    		if(!p.getBoolean("remove_ads", false))
    		{
		    	if(adView == null)
		    	{
			        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			        
			        if(layout != null)
			        {
			        	layout.addView(adView);
			        	adView.loadAd(new AdRequest());
			        }
		    	}
		    	
		    	// The listener is set again on every onStart; each call replaces the previous
		    	// listener rather than adding another.
		    	ImageButton _adButton = (ImageButton)findViewById(R.id.removeAdsButton);
		    	_adButton.setOnClickListener(new View.OnClickListener() {
		         	   @Override
		         	   public void onClick(View view) 
		         	   { 
		         		  MenuMarket.pressedRemove = true;
		         		  Intent i = new Intent(CodeBustersActivity.this, MenuMarket.class);
		         		  startActivity(i);
		         		  overridePendingTransition(0, 0);
		         	   }
		         	});
    		}
    		else
    		{
    			layout.setVisibility(View.GONE);
    		}
	    	
	    	// A dialog is shown only if the field holds none, so a dialog still tracked from a
	    	// pull is kept instead of being replaced.
	    	if(dialog == null)
				dialog = ProgressDialog.show(this, "Loading", "Loading game data", true);
	    	
	    		// The first logged-in start only sets sawTutorial and opens the tutorial. The
	    		// dialog shown above is then closed by onPause, and the games load on the next
	    		// onStart.
	    		if(p.getBoolean("sawTutorial", false))
				{
					new Thread() {
						public void run() {
							try{
								getGames();
							}
							catch (Exception e) {
								Log.e("tag", "" + e.getMessage());
							}
							// Also closes the dialog when the reply is missing or unreadable.
							endDocument();
						}
					}.start();
				}
				else
				{
					SharedPreferences.Editor _edit = p.edit();
					_edit.putBoolean("sawTutorial", true);
					// The flag is committed before the tutorial opens, so the tutorial is shown
					// only once even if the app stops while it is open.
					_edit.commit();
					
					Intent i = new Intent(CodeBustersActivity.this, CBTutorial.class);
					startActivity(i);
				}
    	}
    	else
    	{
    		Intent i = new Intent(CodeBustersActivity.this, CBLoginScreen.class);
    		startActivity(i);
    	}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Downloads a player's avatar the first time its URL is seen and caches it in avatarList. It
     * is called from startElement, so each new avatar adds a blocking download to the parse on the
     * parsing thread.
     */
    private void lookupAvatar(Player _player)
    {
    	boolean foundURL = false;
    	for(int i=0;i<avatarList.size();i++)
    	{
    		AvatarObject _obj = avatarList.get(i);
    		// The loop keeps going after a match; all it needs to know is whether any cached entry
    		// has the URL, ignoring case.
    		if(_obj.avatarURL.equalsIgnoreCase(_player.avatarURL))
    			foundURL = true;
    	}
    	
    	if(!foundURL)
    	{
	    	try {
				// The avatar value is appended as a path after /avatar/ on a server base read from
				// a system property, with a built-in default.
				URL url = new URL(System.getProperty("codebusters.server", "http://game-server.example") + "/avatar/" + _player.avatarURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data it cannot decode. That null is cached as
				// well, so getBitmap returns null and the row keeps its layout's image.
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				
				AvatarObject newObj = new AvatarObject();
				newObj.avatarURL = _player.avatarURL;
				newObj.avatarBitmap = myBitmap;
				
				avatarList.add(newObj);
				Log.d("Added", "Added an avatar for url: " + newObj.avatarURL);
			 } catch (MalformedURLException e) {
				e.printStackTrace();
			 } catch (IOException e) {
				e.printStackTrace();
			 }
    	}
    }
    
    /**
     * Does the same lookup and download as lookupAvatar for the user's own stored avatar URL. It
     * is called when each Games list closes, so that image is in the shared cache.
     */
    private void lookupOwnAvatar(String _url)
    {
    	boolean foundURL = false;
    	for(int i=0;i<avatarList.size();i++)
    	{
    		AvatarObject _obj = avatarList.get(i);
    		if(_obj.avatarURL.equalsIgnoreCase(_url))
    			foundURL = true;
    	}
    	
    	if(!foundURL)
    	{
	    	try {
				URL url = new URL(System.getProperty("codebusters.server", "http://game-server.example") + "/avatar/" + _url);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				
				AvatarObject newObj = new AvatarObject();
				newObj.avatarURL = _url;
				newObj.avatarBitmap = myBitmap;
				
				avatarList.add(newObj);
				Log.d("Added", "Added an avatar for url: " + newObj.avatarURL);
			 } catch (MalformedURLException e) {
				e.printStackTrace();
			 } catch (IOException e) {
				e.printStackTrace();
			 }
    	}
    }
    
    /**
     * Returns the first cached bitmap whose URL matches ignoring case, or null when nothing is
     * cached for it or the download could not be decoded.
     */
    private Bitmap getBitmap(String _url)
    {
    	Bitmap avatarBitmap = null;
    	for(int i=0;i<avatarList.size();i++)
    	{
    		AvatarObject _obj = avatarList.get(i);
    		if(_obj.avatarURL.equalsIgnoreCase(_url))
    		{
    			avatarBitmap = _obj.avatarBitmap;
    			break;
    		}
    	}
    	
    	return avatarBitmap;
    }
    
    /**
     * Opens the forfeit panel only for an accepted game row of 10 rounds or fewer; other rows are
     * ignored. It always returns false, so the click from the same press is still delivered.
     */
    @Override
	public boolean onLongClick(View v) 
    {
    	Log.d("Long Clicked:", "Long Clicked view: " + v.getTag());
    	// Tags are the couple's index in coupleList as a String, set in reloadTable. Only rows
    	// built from the item layout have this listener.
    	Couple _couple = coupleList.get(Integer.parseInt((String)v.getTag()));
    	
    	// State 0 marks a game row, accepted "0" marks an unanswered invite, and a round count
    	// above 10 marks a finished game, the same tests endElement uses to sort.
    	if(_couple.currentState == 0 && !_couple.accepted.equalsIgnoreCase("0") && Integer.parseInt(_couple.currentRound) <= 10)
        {
    		longClicked = true;
    		selectedCouple = _couple;
    		
    		TextView _text = (TextView)findViewById(R.id.forfeitText);
	    	
    		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
    		String _id = p.getString("ID", "-1");
    		
	    	// The prompt names whichever player is not the user, comparing the start user's ID
	    	// with the stored ID.
	    	if(!_couple.startUser.userID.equalsIgnoreCase(_id))
	    		_text.setText("Forfeit your game with " + _couple.startUser.userName + "?");
	    	else
	    		_text.setText("Forfeit your game with " + _couple.opponentUser.userName + "?");
	    	
	    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.forfeitScreen);
	    	layout.setVisibility(View.VISIBLE);
        }
    	
		return false;
	}

	/**
	 * Routes a row click by its entry. Game rows open the game board, game viewer or solution
	 * board, or else the rematch panel. State 5 shows the new-game panel and state 6 opens the
	 * tutorial. Headers match no branch, so clicking one does nothing.
	 */
	@Override
    public void onClick(View v) {
		Log.d("Clicked:", "Clicked view: " + v.getTag());
		if(!longClicked)
		{
	    	// Tags are read at click time against the coupleList on show, which reloadTable
	    	// matched when it set them.
	    	Couple _couple = coupleList.get(Integer.parseInt((String)v.getTag()));
	    	
	    	if(_couple.currentState == 0)
	        {
	            // Clicking an unanswered invite does nothing; received invites are answered with
	            // the accept and deny buttons instead.
	            if(!_couple.accepted.equalsIgnoreCase("0"))
	            {
	            	if(Integer.parseInt(_couple.currentRound) <= 10)
	            	{
		            	// A non-empty solution means the code for this game is already set. The
		            	// player named by userTurn then plays on CBGameBoard, and the other player
		            	// opens CBGameViewer.
		            	if(_couple.activeGame.solution != null && !_couple.activeGame.solution.equalsIgnoreCase(""))
		            	{
		            		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		            		if(p != null)
		            		{
		            			String _id = p.getString("ID", "-1");
		            			
		            			if(!_couple.activeGame.solution.equalsIgnoreCase("") && _couple.activeGame.userTurn.equalsIgnoreCase(_id))
		            			{
		            				// The target screens read these static fields, so they must be
		            				// set before startActivity.
		            				CBGameBoard.gameID = _couple.activeGame.gameID;
		            				CBGameBoard.solution = _couple.activeGame.solution;
		            				CBGameBoard.currentCouple = _couple;
		        	    			Intent i = new Intent(CodeBustersActivity.this, CBGameBoard.class);
		        	    			startActivity(i);
		            			}
		            			else if(!_couple.activeGame.userTurn.equalsIgnoreCase(_id))
		            			{
		            				// View game state
		            				CBGameViewer.gameID = _couple.activeGame.gameID;
		            				CBGameViewer.solution = _couple.activeGame.solution;
		            				CBGameViewer.currentCouple = _couple;
		        	    			Intent i = new Intent(CodeBustersActivity.this, CBGameViewer.class);
		        	    			startActivity(i);
		            			}
		            		}
		            	}
		            	else
		            	{
		            		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		            		if(p != null)
		            		{
		            			// Start new game					
		            			String _id = p.getString("ID", "-1");
		                			
	            				// With no solution yet, CBSolutionBoard opens only when userTurn
	            				// names the other player. reloadTable labels this same case "It's
	            				// your turn!", and the opposite case does nothing on click.
	            				if(!_couple.activeGame.userTurn.equalsIgnoreCase(_id))
	            				{
	            					CBSolutionBoard.gameID = _couple.activeGame.gameID;
	            					CBSolutionBoard.currentCouple = _couple;
	        	    				Intent i = new Intent(CodeBustersActivity.this, CBSolutionBoard.class);
	        	    				startActivity(i);
	            				}
		            		}
		            	}
	            	}
	            	else
	            	{
	            		// Past round 10 the game is over, and the click offers a rematch against
	            		// the other player instead.
	            		selectedCouple = _couple;
		            	
		            	TextView _text = (TextView)findViewById(R.id.rematchText);
				    	
			    		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
			    		String _id = p.getString("ID", "-1");
			    		
				    	if(!_couple.startUser.userID.equalsIgnoreCase(_id))
				    		_text.setText("Invite " + _couple.startUser.userName + " for a rematch?");
				    	else
				    		_text.setText("Invite " + _couple.opponentUser.userName + " for a rematch?");
				    	
				    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.rematchScreen);
				    	layout.setVisibility(View.VISIBLE);
	            	}
	            }
	        }
	    	else if(_couple.currentState == 5)
	        {
	    		// The new-game entry, always last in the list, shows the panel of new-game
	    		// options.
	    		RelativeLayout layout = (RelativeLayout)findViewById(R.id.newGameLayout);
	    		layout.setVisibility(View.VISIBLE);
	        }
	    	else if(_couple.currentState == 6)
	        {
	    		Intent i = new Intent(CodeBustersActivity.this, CBTutorial.class);
    			startActivity(i);
	        }
		}
		else
			longClicked = false;
    }
    
    /**
     * Builds the whole list as one view. It walks coupleList in order, adding a bar for each
     * non-game entry and a row for each game, then installs LogAdapter, which returns that view as
     * its single row. It touches views, so it must run on the UI thread.
     */
    private void reloadTable()
    {
    	gameView = getLayoutInflater().inflate(R.layout.itemlist, null);
    	
    	// Set by each bar so the next game row keeps its bottom spacing; every other game row
    	// hides it.
    	boolean afterHeader = false;
    	// True while rows follow an invites bar (state 1). Those rows get accept and deny buttons
    	// instead of row click listeners, and any other bar turns the flag off.
    	boolean isInviteCell = false;
    	LinearLayout _scrollLayout = (LinearLayout)gameView.findViewById(R.id.itemLayout);
    	
    	for(int i=0;i<coupleList.size();i++)
    	{
    		if(coupleList.get(i).currentState == 0)
    		{
    			View child;
    			
    			if(isInviteCell)
    			{
    				child = getLayoutInflater().inflate(R.layout.invitecell, null);
    				
    				ImageButton _accept = (ImageButton)child.findViewById(R.id.acceptButton);
    	    		ImageButton _deny = (ImageButton)child.findViewById(R.id.denyButton);
    	    		
    	    		// Buttons carry the index as an Integer tag, while rows carry a String one,
    	    		// and each handler casts to match.
    	    		_accept.setTag(i);
    	    		_accept.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	         	   public void onClick(View v) 
    	         	   { 
    	         		   // The couple is looked up when the button is pressed and captured as
    	         		   // final for the request thread.
    	         		   final Couple _couple = coupleList.get((Integer)v.getTag());
    	         		   
    	         		   // The call blocks, so it runs on a thread of its own, as does the reload
    	         		   // that its reply starts.
    	         		   new Thread() {
    	         			   public void run() {
    	         		   Log.d("Couple ID", "ID: " + _couple.coupleID);
    	         		   
    	         	       SOAP accept = new SOAP("acceptCouple");
    	         		   // accepted "1" accepts the invite, and userturn is set to the couple's
    	         		   // opponent user.
    	         		   accept.addProperty("accepted", "1");  
    	         		   accept.addProperty("coupleid", _couple.coupleID);
    	    	    	   accept.addProperty("userturn", _couple.opponentUser.userID);

    	    	    	   String result = (String) accept.getResponse();
    	 	  		
    	    	    	   if (result == null) 
    	    	    	   {
    	    	    		   runOnUiThread(new Runnable() {
    	    	    			   @Override
    	    	    			   public void run() {
    	    	    				   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
					    	    	    alertDialogBuilder.setTitle("Server not responding");
					    	    	    alertDialogBuilder
					    	    	    	.setMessage("Please make sure you're connected to the internet")
					    	    	    	.setCancelable(true)
					    	    	    	.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
    	    	    		   // Parse the data:
    	    	    		   try {
    	    	    			   // An AcceptCouple element in the reply makes endElement show a
    	    	    			   // dialog and reload the games on this same thread.
    	    	    			   Xml.parse(result, CodeBustersActivity.this);
    	    	    			   
    	    	    		   } catch (SAXException e) {
    	    	    			   e.printStackTrace();
    	    	    		   }
    	    	    	   }
    	         			   }
    	         		   }.start();
    	         	   }
    	         	});
    	    		
    	    		_deny.setTag(i);
    	    		_deny.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	         	   public void onClick(View v) 
    	         	   { 
    	    				final Couple _couple = coupleList.get((Integer)v.getTag());
    	         		   
    	         		   new Thread() {
    	         			   public void run() {
    	         		   Log.d("Couple ID", "ID: " + _couple.coupleID);
    	         		   
    	         	       SOAP accept = new SOAP("acceptCouple");
    	         		   // Denying sends the same call with accepted "0". The reply handling is
    	         		   // the same, so a denial also reloads the list through the AcceptCouple
    	         		   // element.
    	         		   accept.addProperty("accepted", "0");  
    	         		   accept.addProperty("coupleid", _couple.coupleID);
    	    	    	   accept.addProperty("userturn", _couple.opponentUser.userID);
    	    	    	   
    	    	    	   String result = (String) accept.getResponse();
    	 	  		
    	    	    	   if (result == null) 
    	    	    	   {
    	    	    		   runOnUiThread(new Runnable() {
    	    	    			   @Override
    	    	    			   public void run() {
    	    	    				   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
					    	    	    alertDialogBuilder.setTitle("Server not responding");
					    	    	    alertDialogBuilder
					    	    	    	.setMessage("Please make sure you're connected to the internet")
					    	    	    	.setCancelable(true)
					    	    	    	.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
    	    	    		   // Parse the data:
    	    	    		   try {
    	    	    			   Xml.parse(result, CodeBustersActivity.this);
    	    	    			   
    	    	    		   } catch (SAXException e) {
    	    	    			   e.printStackTrace();
    	    	    		   }
    	    	    	   }
    	         			   }
    	         		   }.start();
    	         	   }
    	         	});
    			}
    			else
    			{
		    		// Ordinary game rows send both clicks and long clicks to this activity's
		    		// onClick and onLongClick.
		    		child = getLayoutInflater().inflate(R.layout.item, null);
		    		child.setOnClickListener(this);
		    		child.setOnLongClickListener(this);
    			}
	    		
	    		// The index as a String is what onClick and onLongClick parse back with
	    		// Integer.parseInt.
	    		child.setTag(i + "");
	    		child.setFocusable(true);
	    		
	    		Couple _couple = coupleList.get(i);
	    		
	    		ImageView avatar = (ImageView)child.findViewById(R.id.avatarImage);
	    		ImageView statusImage = (ImageView)child.findViewById(R.id.stateImage);
	    		TextView nameText = (TextView)child.findViewById(R.id.nameText);
	    		TextView roundText = (TextView)child.findViewById(R.id.roundText);
	    		TextView statusText = (TextView)child.findViewById(R.id.statusText);
	    		TextView turnText = (TextView)child.findViewById(R.id.turnText);
	    		TextView timeText = (TextView)child.findViewById(R.id.timeText);
	    		TextView opponentScore = (TextView)child.findViewById(R.id.opponentScore);
	    		TextView yourScore = (TextView)child.findViewById(R.id.yourScore);
	    		RelativeLayout spacing = (RelativeLayout)child.findViewById(R.id.bottomEmpty);
	    		
	    		if(afterHeader)
	    		{
	    			afterHeader = false;
	    		}
	    		else
	    		{
	    			spacing.setVisibility(View.GONE);
	    		}
	    		
	    		// Without a stored ID none of the texts below are filled, and the row keeps its
	    		// layout defaults.
	    		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
	    		if(p != null)
	    		{
	    			String _id = p.getString("ID", "");
	    			if(!_id.equalsIgnoreCase(""))
	    			{
	    				// The avatar and name always show the other player: the opponent when the
	    				// user started the couple, otherwise the starter.
	    				if(_couple.startUser.userID.equalsIgnoreCase(_id))
	    				{
	    					Bitmap _bm = getBitmap(_couple.opponentUser.avatarURL);
	    					if(_bm != null)
	    						avatar.setImageBitmap(_bm);
	    					nameText.setText(_couple.opponentUser.userName);
	    				}
	    				else 
	    				{
	    					Bitmap _bm = getBitmap(_couple.startUser.avatarURL);
	    					if(_bm != null)
	    						avatar.setImageBitmap(_bm);
	    					nameText.setText(_couple.startUser.userName);
	    				}
	    				
	    				// An unaccepted couple the user sent shows a waiting text and the time
	    				// left, while a received one shows only the prompt text.
	    				if(_couple.accepted.equalsIgnoreCase("0"))
	    				{
	    					if(_couple.startUser.userID.equalsIgnoreCase(_id))
	    					{
	    						roundText.setText("Waiting...");
	    						
	    						yourScore.setVisibility(View.GONE);
								opponentScore.setVisibility(View.GONE);
	    						turnText.setVisibility(View.GONE);
	    						
				    			statusText.setText("");
				                
				                // lastActivity is treated as seconds and subtracted from 172800
				                // (48 hours). Example: 7200 leaves 165600, which is above 3600, so
				                // "46 hours left"; 171000 leaves 1800, so "30 minutes left".
				                int _time = Integer.parseInt(_couple.lastActivity);
				                _time = 172800 - _time;
				                
				                if(_time > 3600)
				                {
				                    int _hour = (_time / 60) / 60;
				                    timeText.setText(_hour + " hours left");
				                }
				                else
				                {
				                    int _min = (_time / 60);
				                    timeText.setText(_min + " minutes left");
				                }
				                
				                statusImage.setImageResource(R.drawable.state_unactive);
	    					}
	    					else
	    						statusText.setText("wants to play CB");
	    				}
	    				else
	    				{
	    					// Scores follow the user's side. As starter, yourScore is startScore;
	    					// otherwise it is opponentScore, and statusText shows the name on the
	    					// user's side.
	    					if(_couple.startUser.userID.equalsIgnoreCase(_id))
	    					{
	    						statusText.setText(_couple.startUser.userName);
	    						opponentScore.setText(_couple.opponentScore + "");
	    						yourScore.setText(_couple.startScore + "");
	    						
	    						// Past round 10 the game is finished. The round, time and turn
	    						// texts are hidden, and the image shows won, lost or draw from the
	    						// user's side by comparing the parsed scores.
	    						if(Integer.parseInt(_couple.currentRound) > 10)
	    						{
	    							roundText.setVisibility(View.GONE);
		    		        		timeText.setVisibility(View.GONE);
		    		        		turnText.setVisibility(View.GONE);
					        		if(Integer.parseInt(_couple.startScore) > Integer.parseInt(_couple.opponentScore))
					        		{
					        			statusImage.setImageResource(R.drawable.game_won);
					        		}
					        		else if(Integer.parseInt(_couple.startScore) < Integer.parseInt(_couple.opponentScore))
					        		{
					        			statusImage.setImageResource(R.drawable.game_lost);
					        		}
					        		else
					        		{
					        			statusImage.setImageResource(R.drawable.game_draw);
		    		        		}
	    						}
	    					}
	    					else
	    					{
	    						statusText.setText(_couple.opponentUser.userName);
	    						opponentScore.setText(_couple.startScore + "");
	    						yourScore.setText(_couple.opponentScore + "");
	    						
	    						if(Integer.parseInt(_couple.currentRound) > 10)
	    						{
	    							roundText.setVisibility(View.GONE);
		    		        		timeText.setVisibility(View.GONE);
		    		        		turnText.setVisibility(View.GONE);
					        		if(Integer.parseInt(_couple.startScore) < Integer.parseInt(_couple.opponentScore))
					        		{
					        			statusImage.setImageResource(R.drawable.game_won);
					        		}
					        		else if(Integer.parseInt(_couple.startScore) > Integer.parseInt(_couple.opponentScore))
					        		{
					        			statusImage.setImageResource(R.drawable.game_lost);
					        		}
					        		else
					        		{
					        			statusImage.setImageResource(R.drawable.game_draw);
		    		        		}
	    						}
	    					}
	    					
	    					Log.d("Current Rounds", "Rounds " + _couple.currentRound);
	    					
	    					// currentRound counts turns, two to a shown round. Example: 5 gives
	    					// ((5 - 1) / 2) + 1 = 3, so "Round 3 of 5"; any value above 8 shows
	    					// "Last round!". Finished rows get this text too, but it stays hidden.
	    					if(Integer.parseInt(_couple.currentRound) > 8)
	    						roundText.setText("Last round!");
	    					else
	    					{
	    						int _round = ((Integer.parseInt(_couple.currentRound) - 1) / 2) + 1;
	    						roundText.setText("Round " + _round + " of 5");
	    					}
	    					
	    					int _time = Integer.parseInt(_couple.lastActivity);
			                _time = 172800 - _time;
			                
			                if(_time > 3600)
			                {
			                    int _hour = (_time / 60) / 60;
			                    timeText.setText(_hour + " hours left");
			                }
			                else
			                {
			                    int _min = (_time / 60);
			                    timeText.setText(_min + " minutes left");
			                }
	    					
	    					// When userTurn is the user, it is the user's move only if a solution
	    					// is set. When userTurn names the other player, it is the user's move
	    					// if the solution is empty or missing. One colour marks the user's
	    					// move and another the opponent's.
	    					int _textColor = 0;
	    					
				            if(_couple.activeGame.userTurn.equalsIgnoreCase(_id))
				            {
				            	if(_couple.activeGame.solution != null)
				            	{
				            		if(_couple.activeGame.solution.equalsIgnoreCase(""))
				            		{
				            			turnText.setText("Opponent's turn");
				            			// The state image is set only for rounds up to 10, so a
				            			// finished game keeps its won, lost or draw image.
				            			if(Integer.parseInt(_couple.currentRound) < 11)
				            				statusImage.setImageResource(R.drawable.state_unactive);
				            			_textColor = Color.parseColor("#DA7815");
				            		}
				            		else
				            		{
				            			turnText.setText("It's your turn!");
				            			if(Integer.parseInt(_couple.currentRound) < 11)
					            			statusImage.setImageResource(R.drawable.state_active);
				            			_textColor = Color.parseColor("#146F08");
				            		}	
				            	}
				            	else
				            	{
				            		turnText.setText("Opponent's turn");
				            		if(Integer.parseInt(_couple.currentRound) < 11)
				            			statusImage.setImageResource(R.drawable.state_unactive);
				            		_textColor = Color.parseColor("#DA7815");
				            	}
				            }
				            else
				            {
				            	if(_couple.activeGame.solution != null)
				            	{
				            		if(_couple.activeGame.solution.equalsIgnoreCase(""))
				            		{
				            			turnText.setText("It's your turn!");
				            			if(Integer.parseInt(_couple.currentRound) < 11)
				            				statusImage.setImageResource(R.drawable.state_active);
				            			_textColor = Color.parseColor("#146F08");
				            		}
				            		else
				            		{
				            			turnText.setText("Opponent's turn");
				            			if(Integer.parseInt(_couple.currentRound) < 11)
					            			statusImage.setImageResource(R.drawable.state_unactive);
				            			_textColor = Color.parseColor("#DA7815");
				            		}	
				            	}
				            	else
				            	{
				            		turnText.setText("It's your turn!");
				            		if(Integer.parseInt(_couple.currentRound) < 11)
				            			statusImage.setImageResource(R.drawable.state_active);
				            		_textColor = Color.parseColor("#146F08");
				            	}
				            }
				            
				            // The same colour is applied to the round, turn and time texts so the
				            // whole row reads at a glance.
				            roundText.setTextColor(_textColor);
				            turnText.setTextColor(_textColor);
				            timeText.setTextColor(_textColor);
	    				}
	    			}
	    		}
	    		
	    		_scrollLayout.addView(child);
    		}
    		else
    		{
    			// Non-game entries, including the new-game and tutorial entries, use the header
    			// layout with a bar image chosen by state.
    			View child = getLayoutInflater().inflate(R.layout.itemheader, null);
    			
    			Couple _couple = coupleList.get(i);
    			ImageView _view = (ImageView)child.findViewById(R.id.barImage);
    			
    			// Bars get the row click listener too, which is how the new-game (5) and tutorial
    			// (6) entries reach onClick.
    			child.setTag(i + "");
    			child.setOnClickListener(this);
    			
    			afterHeader = true;
    			
    			switch (_couple.currentState) {
					case 1:
						_view.setBackgroundResource(R.drawable.titel_invite);
						isInviteCell = true; 
						break;
					case 2:
						_view.setBackgroundResource(R.drawable.titel_activegames);
						isInviteCell = false;
						break;
					case 3:
						_view.setBackgroundResource(R.drawable.titel_invitesend);
						isInviteCell = false;
						break;
					case 4:
						_view.setBackgroundResource(R.drawable.titel_finished);
						isInviteCell = false;
						break;
					case 6:
						_view.setBackgroundResource(R.drawable.tut_bar);
						isInviteCell = false;
						break;
					default:
						_view.setBackgroundResource(R.drawable.start_game);
						isInviteCell = false;
						break;
				}
    			
    			_scrollLayout.addView(child);
    		}
    	}
    	
    	// The adapter is given coupleList, but it reports one row and returns gameView, so the
    	// ListView shows the single built layout.
    	LogAdapter adapter = new LogAdapter(CodeBustersActivity.this, R.layout.item, coupleList);
		CodeBustersActivity.this.setListAdapter(adapter);
		
		// Ends the pull animation when a pull started this load.
		if(loadFromList)
			listView.onRefreshComplete();
        // After both calls, the vertical scroll bar is left turned off.
        listView.setVerticalScrollBarEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        
        // The RSS views are filled from whatever RSSReader holds now, and then RSSReader.ParseXML
        // is called with this activity.
        updateRSS();
       
        RSSReader.ParseXML(this);
    }
    
    /**
     * Copies RSSReader's static text and image into the table's RSS views. Before parsedXML is
     * set, the text is cleared and the image is left as the layout has it.
     */
    void updateRSS()
    {
    	TextView rssMsg = (TextView)gameView.findViewById(R.id.rssText);
		ImageView rssImage = (ImageView)gameView.findViewById(R.id.rssImg);
		
		if(RSSReader.parsedXML)
		{
			rssMsg.setText(RSSReader.rssMsg);
			rssImage.setImageBitmap(RSSReader.rssImage);
		}
		else
		{
			rssMsg.setText("");
		}
    }
 
    /**
     * Adapter whose only row is the prebuilt gameView. getCount fixes the count at 1 whatever the
     * list size, and getView returns convertView when the ListView offers one, otherwise gameView.
     */
    private class LogAdapter extends ArrayAdapter<Couple>{

        ArrayList<Couple> coupleList = new ArrayList<Couple>();
        boolean isInviteCell;

        public LogAdapter(Context context, int textViewResourceId, ArrayList<Couple> items) 
        {
                super(context, textViewResourceId, items);
        }
        
        /**
         * Does the same case-insensitive lookup in the shared avatarList as the activity's
         * getBitmap.
         */
        private Bitmap getBitmap(String _url)
        {
        	Bitmap avatarBitmap = null;
        	for(int i=0;i<avatarList.size();i++)
        	{
        		AvatarObject _obj = avatarList.get(i);
        		if(_obj.avatarURL.equalsIgnoreCase(_url))
        		{
        			avatarBitmap = _obj.avatarBitmap;
        			break;
        		}
        	}
        	
        	return avatarBitmap;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) 
                {
                	v = gameView;
                }
                return v;
        }
        
        @Override
        public int getCount() 
        { 
        	return 1; 
        }

	}

    /**
     * The SAX callbacks left empty ignore locators, prefixes and processing instructions, because
     * every value is read from attributes in startElement.
     */
    @Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * Every parsed response closes the progress dialog, whichever call produced it, and so does
	 * every request thread when it ends. Handler methods run on the thread that called Xml.parse,
	 * so UI work is posted.
	 */
	@Override
	public void endDocument() {
		
		// This runs later on the UI thread, so it closes whatever dialog the field holds at that
		// time, and ends any pull still running.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog != null)
		    	{
			    	dialog.dismiss();
			    	dialog = null;
		    	}
				// A pull whose refresh got no table, as with no reply, ends here too, so the list
				// can be pulled again.
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/**
	 * Matches element names ignoring case. Login stores the user ID, Games resets the buckets,
	 * Couple and its nested tags fill currentCouple, and Error posts an alert; any other element
	 * is ignored.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException 
	{
		if(!localName.equalsIgnoreCase("categories"))
		{
			if(localName.equalsIgnoreCase("Login"))
			{
				SharedPreferences pref = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		        SharedPreferences.Editor editor = pref.edit();
		        // The id attribute becomes the ID preference that every request and every turn
		        // check on this screen uses.
		        editor.putString("ID", atts.getValue("id"));
		        editor.commit();
			}
			else if(localName.equalsIgnoreCase("Games"))
			{
				// A Games element starts a full refresh, so a new list is started and the others
				// are emptied before the new Couple elements are added.
				newCoupleList = new ArrayList<Couple>();
				// Clearing here means a refresh rebuilds every bucket from scratch, and no couple
				// carries over from the previous list.
				confirmList.clear();
				pendingList.clear();
				invitePendingList.clear();
				activeList.clear();
				finishedList.clear();
			}
			else if(localName.equalsIgnoreCase("Couple"))
			{
				if(!requestRematch)
				{
					currentCouple = new Couple();
					// Values are stored as the strings sent. rounds and lastactivity must be
					// numeric, because reloadTable and endElement pass them to Integer.parseInt,
					// which throws on null or non-numeric text.
					currentCouple.coupleID = atts.getValue("id");
					currentCouple.mode = atts.getValue("mode");
					currentCouple.startScore = atts.getValue("startscore");
					currentCouple.opponentScore = atts.getValue("opponentscore");
					currentCouple.lastActivity = atts.getValue("lastactivity");
					currentCouple.accepted = atts.getValue("accepted");
					currentCouple.currentRound = atts.getValue("rounds");
				}
			}
			else if(localName.equalsIgnoreCase("startuser"))
			{
				Player _player = new Player();
				_player.userID = atts.getValue("userid");
				_player.userName = atts.getValue("username");
				_player.avatarURL = atts.getValue("avatarurl");
				
				// Only a non-empty avatar URL starts a download, and that download runs here,
				// during the parse.
				if(_player.avatarURL != null)
				{
					if(!_player.avatarURL.equalsIgnoreCase(""))
						lookupAvatar(_player);
				}
				
				// Attaches the player to the Couple opened most recently, so this tag must follow
				// a Couple start tag.
				currentCouple.startUser = _player;
			}
			else if(localName.equalsIgnoreCase("opponent"))
			{
				Player _player = new Player();
				_player.userID = atts.getValue("userid");
				_player.userName = atts.getValue("username");
				_player.avatarURL = atts.getValue("avatarurl");
				
				if(_player.avatarURL != null)
				{
					if(!_player.avatarURL.equalsIgnoreCase(""))
						lookupAvatar(_player);
				}
				
				currentCouple.opponentUser = _player;
			}
			else if(localName.equalsIgnoreCase("activegame"))
			{
				GameObject _game = new GameObject();
				// These attribute names are capitalised, unlike the other elements', and
				// Attributes.getValue matches names exactly.
				_game.gameID = atts.getValue("GameID");
				_game.solution = atts.getValue("Solution");
				_game.userTurn = atts.getValue("UserTurn");
				
				currentCouple.activeGame = _game;
			}
			else if(localName.equalsIgnoreCase("inactivegame"))
			{
				GameObject _game = new GameObject();
				_game.gameID = atts.getValue("GameID");
				_game.solution = atts.getValue("Solution");
				_game.userTurn = atts.getValue("UserTurn");
				// Only the inactive game carries a turn count; nothing on this screen reads
				// inactiveGame.
				_game.amountTurns = atts.getValue("AmountTurns");
				
				currentCouple.inactiveGame = _game;
			}
			else if(localName.equalsIgnoreCase("Error"))
			{
				errorString = atts.getValue("error");
				runOnUiThread(new Runnable() {
	  				@Override
	  				public void run() {
	  					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
			  	    	alertDialogBuilder.setTitle("Error");
			  	    	alertDialogBuilder
			  	    		.setMessage(errorString)
			  	    		.setCancelable(true)
			  	    		.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Shows a new progress dialog and reloads synchronously on the thread doing the parse, the
		// accept or deny thread, so the dialog is shown on the UI thread.
		if(localName.equalsIgnoreCase("AcceptCouple"))
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = ProgressDialog.show(CodeBustersActivity.this, "Loading", "Loading game data", true);
				}
			});
			
			// getGames is synchronized and runs a new parse into this same handler, nested inside
			// the current one; the outer parse carries on after it returns.
			getGames();
		}
		
		// Rebuilds the list in a fixed order: invites, active games, sent invites, finished,
		// then an optional tutorial entry and always a new-game entry last. Each section is
		// preceded by a header entry that has only currentState set.
		if(localName.equalsIgnoreCase("Games"))
		{
			// At this point, we've parsed the entire list
			// Add it to the new list from the subLists:
			boolean hasActiveHeader = false;
			
			if(confirmList.size() > 0)
			{
				Couple _header = new Couple();
				_header.currentState = 1;
				newCoupleList.add(_header);
				
				for(Couple _couple : confirmList)
				{
					newCoupleList.add(_couple);
				}
			}
			
			// Active games come before pending ones under the same header, so rows where the user
			// must move are listed first.
			if(activeList.size() > 0)
			{
				Couple _header = new Couple();
				_header.currentState = 2;
				newCoupleList.add(_header);
				hasActiveHeader = true;
				
				for(Couple _couple : activeList)
				{
					newCoupleList.add(_couple);
				}
			}
			
			if(pendingList.size() > 0)
			{
				// Pending games share the active header, which is added here only if no active
				// games added it already.
				if(!hasActiveHeader)
				{
					Couple _header = new Couple();
					_header.currentState = 2;
					newCoupleList.add(_header);
				}
				
				for(Couple _couple : pendingList)
				{
					newCoupleList.add(_couple);
				}
			}
			
			if(invitePendingList.size() > 0)
			{
				Couple _header = new Couple();
				_header.currentState = 3;
				newCoupleList.add(_header);
				
				for(Couple _couple : invitePendingList)
				{
					newCoupleList.add(_couple);
				}
			}
			
			if(finishedList.size() > 0)
			{
				Couple _header = new Couple();
				_header.currentState = 4;
				newCoupleList.add(_header);

				for(Couple _couple : finishedList)
				{
					newCoupleList.add(_couple);
				}
			}
			
			// The tutorial entry appears only when no bucket had any couple, because only then is
			// the list still empty.
			if(newCoupleList.size() == 0)
			{
				Couple _tutorial = new Couple();
				_tutorial.currentState = 6;
				newCoupleList.add(_tutorial);
			}
			
			// The new-game entry is added on every refresh, so the list always has at least one
			// row to click.
			Couple _newGame = new Couple();
			_newGame.currentState = 5;
			newCoupleList.add(_newGame);
			
			SharedPreferences _p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
			// Caches the user's own avatar on the parsing thread, before the table swap is posted.
			if(!_p.getString("currentAvatar", "").equalsIgnoreCase(""))
				lookupOwnAvatar(_p.getString("currentAvatar", ""));
			
			// The table on show changes only on the UI thread, which reads it.
			final ArrayList<Couple> table = newCoupleList;
			runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  					coupleList = table;
  					reloadTable();
  				}
  			});
		}
		
		// Redraws the current coupleList without fetching it again.
		if(localName.equalsIgnoreCase("Email"))
		{
			runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  					CodeBustersActivity.this.reloadTable();
  				}
  			});
		}
		
		if(localName.equalsIgnoreCase("Random"))
		{
			runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  					Toast.makeText(getApplicationContext(), "Looking for an opponent!\nThis may take a few minutes!", Toast.LENGTH_LONG).show();
  				}
  			});
		}
		
		// Sorts the closed couple into one bucket. Without a stored ID, an invite or an unfinished
		// game goes into none and is not listed.
		if(localName.equalsIgnoreCase("Couple"))
		{
			if(currentCouple.accepted.equalsIgnoreCase("0"))
			{
				SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
				if(p != null)
				{
					String _id = p.getString("ID", "");
					if(!_id.equalsIgnoreCase(""))
					{
						if(currentCouple.startUser.userID.equalsIgnoreCase(_id))
							invitePendingList.add(currentCouple);
						else
							confirmList.add(currentCouple);
					}
				}
			}
			else
			{
				// Finished games are sorted before the turn check, so they need no activeGame
				// element.
				if(Integer.parseInt(currentCouple.currentRound) > 10)
					finishedList.add(currentCouple);
				else
				{
					SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
					if(p != null)
					{
						String _id = p.getString("ID", "");
						if(!_id.equalsIgnoreCase(""))
						{
							// Uses the same turn rule as reloadTable. A couple goes to activeList
							// exactly when its row will read "It's your turn!", and to pendingList
							// when it will read "Opponent's turn".
							if(currentCouple.activeGame.userTurn.equalsIgnoreCase(_id))
							{
								if(currentCouple.activeGame.solution != null)
								{
									if(currentCouple.activeGame.solution.equalsIgnoreCase(""))
										pendingList.add(currentCouple);
									else
										activeList.add(currentCouple);
								}
								else
									pendingList.add(currentCouple);
							}
							else
							{
								if(currentCouple.activeGame.solution != null)
								{
									if(currentCouple.activeGame.solution.equalsIgnoreCase(""))
										activeList.add(currentCouple);
					            	else
					            		pendingList.add(currentCouple);
								}
								else
									activeList.add(currentCouple);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Element text is never read; every value comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}
	
	/**
	 * Requests the user's couples and parses the reply into this activity, which rebuilds and
	 * redraws the list. Does nothing without a stored ID. Blocks, so callers run it off the UI
	 * thread. Synchronized, so two refreshes never parse into the lists at once.
	 */
	private synchronized void getGames()
	{
		// Stays true only when a non-empty ID is stored; otherwise no request is sent at all.
		boolean validID = true;
		
		SOAP games = new SOAP("getCouples");
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		if(p != null)
		{
			String _id = p.getString("ID", "");
			if(!_id.equalsIgnoreCase(""))
				games.addProperty("id", _id);	
			else
				validID = false;
		}
		else
		{
			validID = false;
		}
		
	  	if(validID)
	  	{
	  		// Blocks this thread until the server replies or getResponse returns null.
	  		String result = (String) games.getResponse();
	
	    	// A null response means the server gave no reply. An alert is shown, and with no parse
	    	// the calling thread closes the progress dialog when it ends.
	    	if (result == null) 
	    	{
	    		runOnUiThread(new Runnable() {
	  				@Override
	  				public void run() {
	  					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
			  	    	alertDialogBuilder.setTitle("Server not responding");
			  	    	alertDialogBuilder
			  	    		.setMessage("Please make sure you're connected to the internet")
			  	    		.setCancelable(true)
			  	    		.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
	    		// Parse the data:
	    		try {
	    			// Every handler callback runs on this thread during the parse; the Games end
	    			// tag posts the table swap to the UI thread.
	    			Xml.parse(result, CodeBustersActivity.this);
	    			
	    		} catch (SAXException e) {
	    			e.printStackTrace();
	    		}
	    	}
	  	}
	}
	
	/**
	 * Asks the server for a random opponent using the stored ID, or an empty string if none is
	 * stored, and parses the reply, whose Random element shows a toast. It blocks, so it is called
	 * from a background thread.
	 */
	private void inviteByRandom()
	{
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		
		SOAP _random = new SOAP("createRandomGame");
		_random.addProperty("userid", p.getString("ID", ""));
		
		String result = (String) _random.getResponse();
		
		if (result == null) 
    	{
    		runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
		  	    	alertDialogBuilder.setTitle("Server not responding");
		  	    	alertDialogBuilder
		  	    		.setMessage("Please make sure you're connected to the internet")
		  	    		.setCancelable(true)
		  	    		.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
    		// Parse the data:
    		try {
    			Xml.parse(result, CodeBustersActivity.this);
    			
    		} catch (SAXException e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * Sends the mail field's current text and the stored user ID, then parses the reply; an Email
	 * element in it redraws the table. It blocks and is called from a background thread.
	 */
	private void inviteByEmail()
	{
		SOAP invite = new SOAP("inviteByEmail");
		
		EditText _mail = (EditText)findViewById(R.id.mailAddress);
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		
		invite.addProperty("email", _mail.getText().toString());
		invite.addProperty("userid", p.getString("ID", ""));
		
		String result = (String) invite.getResponse();
		
		if (result == null) 
    	{
    		runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CodeBustersActivity.this);
		  	    	alertDialogBuilder.setTitle("Server not responding");
		  	    	alertDialogBuilder
		  	    		.setMessage("Please make sure you're connected to the internet")
		  	    		.setCancelable(true)
		  	    		.setPositiveButton("Ok",new DialogInterface.OnClickListener()	{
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
    		// Parse the data:
    		try {
    			Xml.parse(result, CodeBustersActivity.this);
    			
    		} catch (SAXException e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * One list entry: either a couple from the server or, with only currentState set, a bar,
	 * tutorial or new-game entry. Fields stay null on the entries that only carry a state.
	 */
	public class Couple
	{
		public int currentState; // 0 = game, 1 = invites header, 2 = active games header, 3 = sent invites header, 4 = finished header, 5 = new game, 6 = tutorial
		public String coupleID;
		public String mode;
		public String startScore;
		public String opponentScore;
		public String lastActivity;
		/**
		 * "0" marks an invite that has not been accepted; any other value counts as accepted.
		 */
		public String accepted;
		/**
		 * The turn count, which goes above 10 once the game is finished.
		 */
		public String currentRound;
		public Player startUser;
		public Player opponentUser;
		public GameObject activeGame;
		public GameObject inactiveGame;
	}
	
	/**
	 * userID is compared, ignoring case, with the stored ID to tell which side of a couple is the
	 * user.
	 */
	public class Player
	{
		public String userID;
		public String userName;
		public String avatarURL;
	}
	
	/**
	 * One avatarList entry. avatarBitmap is null when the downloaded data could not be decoded.
	 */
	public class AvatarObject
	{
		String avatarURL;
		Bitmap avatarBitmap;
	}

}
