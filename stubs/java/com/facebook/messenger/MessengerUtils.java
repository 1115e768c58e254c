// Stand-in for the Facebook Messenger SDK's MessengerUtils: not the real library. It hands the
// content to the Messenger app the way Android does, with an ACTION_SEND intent.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

public class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(PACKAGE_NAME)
                .setType(params.mimeType)
                .putExtra(Intent.EXTRA_STREAM, params.uri)
                .putExtra(EXTRA_METADATA, params.metaData)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Answers Messenger's reply flow: the content goes back as the activity's result.
     */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent()
                .setDataAndType(params.uri, params.mimeType)
                .putExtra(EXTRA_METADATA, params.metaData)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
