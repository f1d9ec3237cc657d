// Stand-in for the sharing SDK's SessionState, the state a Session.StatusCallback is told about.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED
}
