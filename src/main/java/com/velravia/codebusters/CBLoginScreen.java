package com.velravia.codebusters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Logs a player in. CodeBustersActivity opens it while "LoggedIn" is not set. It is also the SAX
 * handler for the server's XML reply.
 */
public class CBLoginScreen extends Activity implements ContentHandler {

	private ProgressDialog dialog;
	private EditText nameText;
	private EditText passText;
	private String errorString;

	/**
	 * Stores the player of a Login element as the logged in player. Shared with CBRegisterScreen,
	 * whose reply is the same Login element.
	 */
	static void storeLogin(Context context, Attributes atts)
	{
		SharedPreferences p = context.getSharedPreferences("CodeBusters", MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("ID", atts.getValue("id"));
		editor.putString("currentName", atts.getValue("username"));
		editor.putString("currentAvatar", atts.getValue("avatarurl"));
		editor.putBoolean("LoggedIn", true);
		editor.commit();
	}

	/**
	 * Blocking login call, run on the worker thread started by the play button.
	 */
	private void pressedLogin(String name, String pass)
	{
		SOAP login = new SOAP("login");
		login.addProperty("username", name);
		login.addProperty("password", pass);
		String result = (String) login.getResponse();
		if (result == null)
		{
			runOnUiThread(new Runnable() {
				public void run() {
					// Nothing is parsed, so endDocument does not close the progress dialog.
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBLoginScreen.this);
					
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
		
		setContentView(R.layout.cbloginscreen);
		
		nameText = (EditText) findViewById(R.id.nameText);
		passText = (EditText) findViewById(R.id.passText);
		
		ImageButton _play = (ImageButton) findViewById(R.id.playButton);
		_play.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				final String _name = nameText.getText().toString();
				final String _pass = passText.getText().toString();
				
				// An empty field sends nothing.
				if (_name.equalsIgnoreCase("") || _pass.equalsIgnoreCase(""))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBLoginScreen.this);
					
					alertDialogBuilder.setTitle("Error");
					alertDialogBuilder
						.setMessage("Please enter your username and password")
						.setCancelable(true)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					
					alertDialog.show();
				}
				else
				{
					dialog = ProgressDialog.show(CBLoginScreen.this, "Logging in", "Please wait...", true);
					new Thread() 
					{
						public void run() 
						{
							try
							{
								pressedLogin(_name, _pass);
							} 
							catch (Exception e)
							{
								Log.e("tag", e.getMessage());
							}
						}
					}.start();
				}
			}
		});
		
		ImageButton _register = (ImageButton) findViewById(R.id.registerButton);
		_register.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				Intent i = new Intent(CBLoginScreen.this, CBRegisterScreen.class);
				startActivity(i);
			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Back from a successful registration: the player is logged in, so the games list shows.
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
		if (p.getBoolean("LoggedIn", false))
			finish();
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	public void endDocument() throws SAXException {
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

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("Login"))
		{
			storeLogin(this, atts);
		}
		else if (localName.equalsIgnoreCase("Error"))
		{
			errorString = atts.getValue("error");
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBLoginScreen.this);
					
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
		// Logged in: back to the games list, which loads the player's games in its onStart.
		if (localName.equalsIgnoreCase("Login"))
		{
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					finish();
				}
			});
		}
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}
}
