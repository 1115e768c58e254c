// Stand-in for the old WeChat SDK's SendAuth: not the real library. Type 1 is the SDK's
// sign-in command.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String state;
        public String token;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
