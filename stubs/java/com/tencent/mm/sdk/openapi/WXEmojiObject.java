// Stand-in for the old WeChat SDK's WXEmojiObject: not the real library.
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public byte[] emojiData;
}
