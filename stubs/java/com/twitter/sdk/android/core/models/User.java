// Stand-in for Twitter Kit's User model: not the real library.
package com.twitter.sdk.android.core.models;

public class User {
    public String name;
    public String profileBannerUrl;
    public String profileImageUrl;
}
