// Stand-in for the Tencent QQ SDK's Tencent entry class; not the real SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares to QQ and Qzone by handing the Bundle to the QQ client.
 */
public class Tencent {

    /** Package name of the QQ client. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Keys of the share Bundle. */
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";
    public static final String SHARE_TARGET_URL = "targetUrl";
    public static final String SHARE_IMAGE_URL = "imageUrl";

    /** Action of the Intent that the shares start. */
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";

    /** Extras added by the shares besides the Bundle's own entries. */
    public static final String EXTRA_APP_ID = "tencent_app_id";
    /** Either {@link #TARGET_QQ} or {@link #TARGET_QZONE}. */
    public static final String EXTRA_SHARE_TARGET = "tencent_share_target";
    public static final String TARGET_QQ = "qq";
    public static final String TARGET_QZONE = "qzone";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, TARGET_QQ);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, TARGET_QZONE);
    }

    /**
     * Starts an Intent addressed to "com.tencent.mobileqq" whose extras are the Bundle plus the
     * app id and the target. The listener hears onComplete(null) when the Intent was started,
     * onCancel() when it could not be.
     */
    private void share(Activity activity, Bundle params, IUiListener listener, String target) {
        if (activity == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SHARE_TARGET, target);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(null);
        }
    }
}
