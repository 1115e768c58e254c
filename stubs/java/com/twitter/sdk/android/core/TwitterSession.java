// Stand-in for Twitter Kit's TwitterSession: not the real library. Sign-in through the stand-in
// always fails, so no session is ever made.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
