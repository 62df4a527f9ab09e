// Stand-in for the Weixin (WeChat) open SDK's SendMessageToWX request; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.openapi.BaseReq;

/**
 * Holder of the "send a message to Weixin" request.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** Share into a chat. */
        public static final int WXSceneSession = 0;
        /** Share to the timeline (朋友圈). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
