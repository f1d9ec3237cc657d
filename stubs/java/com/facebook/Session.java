// Stand-in for the sharing SDK's Session. There is no sign-in here, so no session is ever active.
package com.facebook;

public class Session {
	private static Session activeSession;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
