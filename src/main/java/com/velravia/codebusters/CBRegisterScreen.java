package com.velravia.codebusters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Creates an account. CBLoginScreen's register button opens it; the reply is the same Login
 * element as a login's, handled as the login screen does: the player is stored as logged in and
 * this screen closes, and so does the login screen beneath.
 */
public class CBRegisterScreen extends CBLoginScreen {

	@Override
	protected void setUpScreen()
	{
		setContentView(R.layout.cbregisterscreen);
		
		final EditText nameText = (EditText) findViewById(R.id.nameText);
		final EditText passText = (EditText) findViewById(R.id.passText);
		final EditText verifyText = (EditText) findViewById(R.id.verifyText);
		final EditText mailText = (EditText) findViewById(R.id.mailText);
		
		ImageButton _register = (ImageButton) findViewById(R.id.registerButton);
		_register.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				String _name = nameText.getText().toString();
				String _pass = passText.getText().toString();
				String _verify = verifyText.getText().toString();
				String _mail = mailText.getText().toString();
				
				// Nothing is sent while a field is empty or the two passwords differ.
				if (_name.equalsIgnoreCase("") || _pass.equalsIgnoreCase("") || _verify.equalsIgnoreCase("") || _mail.equalsIgnoreCase(""))
				{
					showAlert("Error", "Please fill in all fields");
				}
				else if (!_pass.equals(_verify))
				{
					showAlert("Error", "The passwords do not match");
				}
				else
				{
					SOAP register = new SOAP("register");
					register.addProperty("username", _name);
					register.addProperty("password", _pass);
					register.addProperty("email", _mail);
					send(register, "Registering");
				}
			}
		});
	}
}
