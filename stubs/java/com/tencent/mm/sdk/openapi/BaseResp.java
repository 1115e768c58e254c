// Stand-in for the old WeChat SDK's BaseResp: not the real library.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();
}
