// Stand-in for the Facebook SDK's AppEventsLogger: not the real library. It logs what it is told.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp " + context.getClass().getName());
    }
}
