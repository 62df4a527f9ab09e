// Stand-in for the Weixin (WeChat) open SDK's media message; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shown in Weixin: title, description, optional JPEG thumbnail and the web page.
 */
public class WXMediaMessage {

    public String title;
    public String description;
    /** JPEG bytes of the thumbnail, or null for none. */
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
