// Stand-in for Twitter Kit's Twitter kit: not the real library. No sign-in happens here, so
// there is never a session to clear.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private final TwitterCore core;

    public Twitter(TwitterAuthConfig authConfig) {
        core = new TwitterCore(authConfig);
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static void logOut() {
        sessionManager.clearActiveSession();
    }
}
