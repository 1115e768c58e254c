// Stand-in for the old WeChat SDK's WXAPIFactory: not the real library. WeChat is not installed
// here: registering and sending fail (false), and no intent is one of WeChat's, so handleIntent
// hands nothing to the handler and returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi();
    }

    private static class NotInstalledApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            Log.i("WXAPI", "registerApp " + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "sendReq type " + req.getType() + " (" + req.transaction + "): WeChat is not installed");
            return false;
        }
    }
}
