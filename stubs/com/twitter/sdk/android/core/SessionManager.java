// Stand-in for Twitter Kit (com.twitter.sdk.android): keeps the active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        // Nothing in this stub ever sets the session, so this always returns null; Twitter Kit
        // returns the signed-in user's session, or null when nobody is signed in.
        return activeSession;
    }
}
