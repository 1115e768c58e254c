// Stand-in for Twitter Kit's TwitterCore kit: not the real library. getInstance() is the last
// one made (the Twitter kit makes one).
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final TwitterApiClient apiClient = new TwitterApiClient();

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        instance = this;
    }

    public static TwitterCore getInstance() {
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
