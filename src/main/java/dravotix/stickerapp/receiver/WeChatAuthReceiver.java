/*
 * Receives broadcasts and passes each intent to the WeChat SDK, which calls back onReq or onResp
 * on this receiver for any request or response the intent carries. The app id is registered on one
 * API instance before a second instance parses the intent.
 */
package dravotix.stickerapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import dravotix.stickerapp.other.Constants;

public class WeChatAuthReceiver extends BroadcastReceiver implements IWXAPIEventHandler {

    @Override
    public void onReceive(Context context, Intent intent) {

        final IWXAPI weixinAPI = WXAPIFactory.createWXAPI(context, null);
        weixinAPI.registerApp(Constants.WECHAT_APP_ID);
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        if (wxApi.handleIntent(intent, this)) {

        }


    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        switch (baseResp.getType()) {
            default:
                return;
        }


    }
}
