// Stand-in for the Weixin (WeChat) open SDK's base request type; not the real SDK.
package com.tencent.mm.sdk.openapi;

/**
 * Base of every request handed to {@link IWXAPI#sendReq(BaseReq)}.
 */
public abstract class BaseReq {

    /** Caller-chosen id that identifies this request. */
    public String transaction;
}
