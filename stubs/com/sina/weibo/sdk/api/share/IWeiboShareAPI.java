// Stand-in for the Sina Weibo SDK's IWeiboShareAPI interface; not the real SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * The members of the Weibo share API that this app uses. Obtain one through
 * {@link WeiboShareSDK#createWeiboAPI(android.content.Context, String)}.
 */
public interface IWeiboShareAPI {

    /** Package name of the Weibo client. */
    String WEIBO_PACKAGE = "com.sina.weibo";

    /** Registers the app key with the Weibo client. Returns false only when the key is null. */
    boolean registerApp();

    /**
     * Hands the text to the Weibo client: an ACTION_SEND Intent of type "text/plain" with the
     * text in Intent.EXTRA_TEXT, addressed to package "com.sina.weibo". Returns false when that
     * Intent cannot be started.
     */
    boolean shareText(Activity activity, String text);
}
