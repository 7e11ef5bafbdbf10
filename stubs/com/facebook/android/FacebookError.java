// Stand-in for the Facebook SDK's FacebookError: a request the stand-in Facebook could not answer.
// Not the real library.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message)
	{
		super(message);
	}
}
