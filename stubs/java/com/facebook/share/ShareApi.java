// Stand-in for the Facebook SDK's ShareApi: not the real library. Posting needs a token with
// publish_actions and the Graph API; neither is reachable here, so it reports onError.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getPermissions().contains("publish_actions")) {
            callback.onError(new FacebookException("Insufficient permissions for sharing content via Api."));
        } else {
            callback.onError(new FacebookException("The Graph API cannot be reached."));
        }
    }
}
