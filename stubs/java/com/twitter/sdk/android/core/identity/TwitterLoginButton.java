// Stand-in for Twitter Kit's TwitterLoginButton: not the real library. The app only declares a
// field of this type, so it has no members.
package com.twitter.sdk.android.core.identity;

public class TwitterLoginButton {
}
