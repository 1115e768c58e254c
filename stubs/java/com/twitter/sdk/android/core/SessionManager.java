// Stand-in for Twitter Kit's SessionManager: not the real library. No session is ever made here,
// so there is none to clear.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
