// Stand-in for the sharing SDK's FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException() {
	}

	public FacebookException(String message) {
		super(message);
	}
}
