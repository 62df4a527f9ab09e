// Stand-in for the Sina Weibo SDK's WeiboShareSDK factory; not the real SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Creates {@link IWeiboShareAPI} instances.
 */
public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareApiImpl(appKey);
    }

    private static final class WeiboShareApiImpl implements IWeiboShareAPI {

        private final String appKey;

        WeiboShareApiImpl(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            // Only a non-null key is checked, while the Weibo SDK also registers the key with the
            // Weibo client.
            return appKey != null;
        }

        @Override
        public boolean shareText(Activity activity, String text) {
            if (activity == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
