/*
 * Lets the player search the game's users by name and challenge one of the results. The search
 * button and a row tap each show a progress dialog and start a worker thread. That thread sends a
 * SOAP request, searchUsers or createCouple, and hands the XML reply to this activity's own SAX
 * callbacks. startElement collects User rows into userList and shows Error messages. endElement
 * binds the list when Users closes and finishes the activity when Couple closes. Both worker
 * threads end by calling endDocument, which closes the shared dialog on the UI thread.
 */
package com.velravia.codebusters;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fedorvlasov.lazylist.LazyAdapter;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CBSearchPlayer extends ListActivity implements ContentHandler {

	/**
	 * A row built from a User element's userid, username and avatarurl attributes, any of which
	 * may be null.
	 */
	public class CBUser
	{
		public String userAvatar;
		public String userID;
		public String userName;
	}
	
	/**
	 * Replaced by a new list at the start of each search and filled by startElement; LazyAdapter
	 * only sees it once setAdapter rebinds.
	 */
	public ArrayList<CBUser> userList;
	
	LazyAdapter adapter;
	/**
	 * Shared by search and invite; endDocument or endElement closes it and clears the field on the
	 * UI thread.
	 */
	private ProgressDialog dialog;
	private EditText searchField;
	private String errorString;
	private CBUser selectedUser;

	/**
	 * Blocking search call, run on the worker thread started by the search button. The results go
	 * into a new list so two searches never mix, and the rows on show keep theirs until the closing
	 * Users tag shows the new list. A null reply means no answer.
	 */
	private void pressedSearch()
	{
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
        SOAP search;
		String result;

		search = new SOAP("searchUsers");
        search.addProperty("username",searchField.getText().toString());
        search.addProperty("startsearch","0");
        // An empty string is sent if no ID has been stored.
        search.addProperty("userid",p.getString("ID", ""));
        userList = new ArrayList<CBSearchPlayer.CBUser>();
        result  = (String) search.getResponse() ;
        // Only an alert is shown here; the dialog is closed by the endDocument call in the search
        // thread.
        if (result == null)
		{
			runOnUiThread(new Runnable() {
		        public void run() {
		    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBSearchPlayer.this);
					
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
	
	/**
	 * Asks the server's createCouple call to pair the player's stored ID with selectedUser, on the
	 * thread started by onListItemClick. The reply goes through the same SAX callbacks as a
	 * search: an Error element is shown in an alert, and the closing Couple tag finishes the
	 * activity. A null reply shows the connection alert instead.
	 */
	private void pressedInvite()
	{
        SOAP invite = new SOAP("createCouple");
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
        invite.addProperty("startuser", p.getString("ID", ""));
        invite.addProperty("opponent", selectedUser.userID);
        String result  = (String) invite.getResponse() ;
        if (result == null)
		{
			runOnUiThread(new Runnable() {
		        public void run() {
		    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBSearchPlayer.this);
					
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
        
        setContentView(R.layout.cbsearchscreen);

        // Created before the adapter, so the list starts empty but bound.
        userList = new ArrayList<CBSearchPlayer.CBUser>();
        
        ImageButton _search = (ImageButton) findViewById(R.id.searchButton);
    	 _search.setOnClickListener(new View.OnClickListener() 
         {
            public void onClick(View arg0) 
            {
            	dialog = ProgressDialog.show(CBSearchPlayer.this, "Searching", "Please wait...", true);
                new Thread() 
                {
                    public void run() 
                    {
                        try
                        {
                        	pressedSearch();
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
         });
    	 
        // Bound to the empty list; each finished search rebinds through setAdapter.
        adapter=new LazyAdapter(this, userList);
        setListAdapter(adapter);
        searchField = (EditText) findViewById(R.id.searchField);
    }
    
    @Override
	public void onStart()
	{
		super.onStart();
	}
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// Stored in a field so the worker thread can read the tapped user. It is taken from the
    	// rows on show, which a search that is under way or failed has not replaced.
    	selectedUser = (CBUser) l.getItemAtPosition(position);
        dialog = ProgressDialog.show(this, "Inviting", "Please wait...", true);
        new Thread() 
        {
            public void run() 
            {
                try
                {
                	pressedInvite();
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
    
	/**
	 * Binds a new LazyAdapter to the current userList. It runs on the UI thread when the Users tag
	 * closes, after pressedSearch has replaced the list.
	 */
	private void setAdapter()
	{
		adapter = new LazyAdapter(this, userList);
        setListAdapter(adapter);
	}
    
    public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	/**
	 * Runs twice for each parsed reply, once from the parser and once from the worker thread; the
	 * null check makes the second call a no-op.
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
	 * Tag names are matched ignoring case. A User element adds a row, which stays off screen until
	 * the closing Users tag. An Error element shows its error attribute in an alert.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("User"))
		{
			CBUser _user = new CBUser();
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
			
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBSearchPlayer.this);
					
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

	/**
	 * The closing Users tag shows the gathered rows, and the closing Couple tag ends the invite by
	 * closing the dialog and finishing the activity.
	 */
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
			
			finish();
		}
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}
}
