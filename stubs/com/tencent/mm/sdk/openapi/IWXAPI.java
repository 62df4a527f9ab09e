// Stand-in for the Weixin (WeChat) open SDK's IWXAPI interface; not the real SDK.
package com.tencent.mm.sdk.openapi;

/**
 * The members of the Weixin API that this app uses. Obtain one through
 * {@link WXAPIFactory#createWXAPI(android.content.Context, String)}.
 */
public interface IWXAPI {

    /** Package name of the Weixin client. */
    String WEIXIN_PACKAGE = "com.tencent.mm";

    /** Action of the Intent that {@link #sendReq(BaseReq)} starts. */
    String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.action.SEND_MESSAGE";

    /** Extras of that Intent. */
    String EXTRA_APP_ID = "wx_app_id";
    String EXTRA_TRANSACTION = "wx_transaction";
    String EXTRA_TITLE = "wx_title";
    String EXTRA_DESCRIPTION = "wx_description";
    String EXTRA_WEBPAGE_URL = "wx_webpage_url";
    String EXTRA_THUMB_DATA = "wx_thumb_data";
    String EXTRA_SCENE = "wx_scene";

    /** Records the app id that later requests carry. Always returns true. */
    boolean registerApp(String appId);

    /** True only when the package "com.tencent.mm" is installed. */
    boolean isWXAppInstalled();

    /** versionCode of the installed Weixin client, 0 when it is not installed. */
    int getWXAppSupportAPI();

    /**
     * Hands the request to the Weixin client by starting an Intent addressed to its package.
     * Returns false when the client is not installed, the request is not understood, or the
     * Intent cannot be started.
     */
    boolean sendReq(BaseReq req);
}
