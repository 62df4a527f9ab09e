// Stand-in for the Weixin (WeChat) open SDK's web-page message object; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share: just its URL.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
