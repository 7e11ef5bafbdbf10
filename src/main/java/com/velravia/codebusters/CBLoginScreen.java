package com.velravia.codebusters;

import android.app.Activity;
import android.app.AlertDialog;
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

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Logs a player in. CodeBustersActivity opens it while "LoggedIn" is not set. It is also the SAX
 * handler for the server's XML reply, which CBRegisterScreen shares.
 */
public class CBLoginScreen extends Activity implements ContentHandler {

	private ProgressDialog dialog;
	private String errorString;

	/**
	 * Sends the request on a worker thread behind a progress dialog, and parses the reply with this
	 * screen as handler.
	 */
	protected void send(final SOAP request, String title)
	{
		dialog = ProgressDialog.show(this, title, "Please wait...", true);
		new Thread() 
		{
			public void run() 
			{
				try
				{
					String result = (String) request.getResponse();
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
								showAlert("Server not responding", "Please make sure you're connected to the internet");
							}
						});
					}
					else
					{
						Xml.parse(result, CBLoginScreen.this);
					}
				} 
				catch (Exception e)
				{
					Log.e("tag", "" + e.getMessage());
				}
			}
		}.start();
	}
	
	protected void showAlert(String title, String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(true)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		alertDialog.show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen();
	}
	
	/**
	 * Sets the layout and its buttons; CBRegisterScreen sets up its own.
	 */
	protected void setUpScreen()
	{
		setContentView(R.layout.cbloginscreen);
		
		final EditText nameText = (EditText) findViewById(R.id.nameText);
		final EditText passText = (EditText) findViewById(R.id.passText);
		
		ImageButton _play = (ImageButton) findViewById(R.id.playButton);
		_play.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				String _name = nameText.getText().toString();
				String _pass = passText.getText().toString();
				
				// An empty field sends nothing.
				if (_name.equalsIgnoreCase("") || _pass.equalsIgnoreCase(""))
				{
					showAlert("Error", "Please enter your username and password");
				}
				else
				{
					SOAP login = new SOAP("login");
					login.addProperty("username", _name);
					login.addProperty("password", _pass);
					send(login, "Logging in");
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
			SharedPreferences pref = getSharedPreferences("CodeBusters", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("ID", atts.getValue("id"));
			editor.putString("currentName", atts.getValue("username"));
			editor.putString("currentAvatar", atts.getValue("avatarurl"));
			editor.putBoolean("LoggedIn", true);
			editor.commit();
		}
		else if (localName.equalsIgnoreCase("Error"))
		{
			errorString = atts.getValue("error");
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showAlert("Error", errorString);
				}
			});
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Logged in: back to the games list, which loads the player's games in onStart.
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
