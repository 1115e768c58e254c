// Stand-in for the old WeChat SDK's IWXAPIEventHandler: not the real library.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
