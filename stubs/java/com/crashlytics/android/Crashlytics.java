// Stand-in for Crashlytics: not the real library. It keeps the user fields it is given and logs
// them; nothing is reported anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "user identifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.i("Crashlytics", "user email: " + email);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i("Crashlytics", "user name: " + name);
    }
}
