package com.velravia.codebusters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
 * Registers a new player, opened from CBLoginScreen. The reply logs the new player in. It is also
 * the SAX handler for the server's XML reply.
 */
public class CBRegisterScreen extends Activity implements ContentHandler {

	private ProgressDialog dialog;
	private EditText nameText;
	private EditText passText;
	private EditText verifyText;
	private EditText mailText;
	private String errorString;

	/**
	 * Blocking register call, run on the worker thread started by the register button.
	 */
	private void pressedRegister(String name, String pass, String mail)
	{
		SOAP register = new SOAP("register");
		register.addProperty("username", name);
		register.addProperty("password", pass);
		register.addProperty("email", mail);
		String result = (String) register.getResponse();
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
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBRegisterScreen.this);
					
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
	 * An alert for input that is not sent.
	 */
	private void showInputError(String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBRegisterScreen.this);
		
		alertDialogBuilder.setTitle("Error");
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
		
		setContentView(R.layout.cbregisterscreen);
		
		nameText = (EditText) findViewById(R.id.nameText);
		passText = (EditText) findViewById(R.id.passText);
		verifyText = (EditText) findViewById(R.id.verifyText);
		mailText = (EditText) findViewById(R.id.mailText);
		
		ImageButton _register = (ImageButton) findViewById(R.id.registerButton);
		_register.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				final String _name = nameText.getText().toString();
				final String _pass = passText.getText().toString();
				final String _verify = verifyText.getText().toString();
				final String _mail = mailText.getText().toString();
				
				// Nothing is sent while a field is empty or the two passwords differ.
				if (_name.equalsIgnoreCase("") || _pass.equalsIgnoreCase("") || _verify.equalsIgnoreCase("") || _mail.equalsIgnoreCase(""))
				{
					showInputError("Please fill in all fields");
				}
				else if (!_pass.equals(_verify))
				{
					showInputError("The passwords do not match");
				}
				else
				{
					dialog = ProgressDialog.show(CBRegisterScreen.this, "Registering", "Please wait...", true);
					new Thread() 
					{
						public void run() 
						{
							try
							{
								pressedRegister(_name, _pass, _mail);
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
			CBLoginScreen.storeLogin(this, atts);
		}
		else if (localName.equalsIgnoreCase("Error"))
		{
			errorString = atts.getValue("error");
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBRegisterScreen.this);
					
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
		// Registered and logged in: back to the login screen, which closes itself in onResume.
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
