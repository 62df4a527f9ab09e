// Stand-in for the Weixin (WeChat) open SDK's WXAPIFactory; not the real SDK.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Creates {@link IWXAPI} instances.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context, appId);
    }

    private static final class WXApiImpl implements IWXAPI {

        private final Context context;
        private String appId;

        WXApiImpl(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only stores the id, whereas the Weixin SDK also checks the client's signature and
            // registers the id with it.
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return getWeixinPackage() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = getWeixinPackage();
            // Returns versionCode, whereas the Weixin SDK returns the open-API level the client
            // declares in its package metadata, a different number.
            return info == null ? 0 : info.versionCode;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
            Intent intent = new Intent(ACTION_SEND_MESSAGE);
            intent.setPackage(WEIXIN_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_TRANSACTION, sendReq.transaction);
            intent.putExtra(EXTRA_SCENE, sendReq.scene);
            WXMediaMessage message = sendReq.message;
            if (message != null) {
                intent.putExtra(EXTRA_TITLE, message.title);
                intent.putExtra(EXTRA_DESCRIPTION, message.description);
                if (message.thumbData != null) {
                    intent.putExtra(EXTRA_THUMB_DATA, message.thumbData);
                }
                WXWebpageObject webpage = message.mediaObject;
                if (webpage != null) {
                    intent.putExtra(EXTRA_WEBPAGE_URL, webpage.webpageUrl);
                }
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        private PackageInfo getWeixinPackage() {
            if (context == null) {
                return null;
            }
            try {
                return context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
