// Stand-in for the Facebook SDK's FacebookSdk: not the real library. It only keeps the
// application context it is given; there is no Facebook app or network behind it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
