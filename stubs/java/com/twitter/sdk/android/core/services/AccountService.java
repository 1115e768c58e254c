// Stand-in for Twitter Kit's AccountService: not the real library. With no signed-in session and
// no Twitter API here, verifying credentials fails.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        callback.failure(new TwitterException("No active Twitter session."));
    }
}
