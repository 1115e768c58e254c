/*
 * Runs on each connectivity broadcast and stores the current connected state in the static
 * UserContext.isConnectedToInternet flag, so other code can read it without querying the system.
 */
package dravotix.stickerapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dravotix.stickerapp.networking.NetworkUtil;
import dravotix.stickerapp.storage.UserContext;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkUtil.getConnectivityStatusString(context);
        UserContext.isConnectedToInternet = NetworkUtil.isConnected(context);

    }
}
