/*
 * Cordova plugin that handles a JavaScript "shareURL" call by filling a single ShareInfo with
 * title, description, thumbnail URL, link and platform names, then opening PopWindowDialog.
 * showOptionDialog registers the WeChat, Weibo and Tencent SDK clients on every call. It builds
 * the dialog and ShareUtil only once and wires each dialog callback to a ShareUtil method run in
 * an AsyncTask. The same ShareInfo instance is overwritten by each call. execute keeps the
 * JavaScript callback open with NO_RESULT, and returns false for other actions or when the URL or
 * platform list is empty.
 */
package com.renvimex.plugins.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNS extends CordovaPlugin {

    /**
     * Holds the callback context of the most recent execute call, replaced on each call.
     */
    public CallbackContext callbackContext;

    private Activity mActivity;
    private ShareInfo shareInfo = new ShareInfo();

    private PopWindowDialog popWindowDialog;
    private ShareUtil shareUtil;
    /**
     * Lowest value of getWXAppSupportAPI() at which shareToWeixin allows a timeline share.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Static and created lazily in showOptionDialog, so one instance is shared by every SNS
	 * instance in the process.
	 */
	public static Tencent mTencent;
	
	public static final String WEIXIN_LOGIN_SUCCESS = "weixin.login.success";

    private static final int KAIXIN_REQUEST_CODE = 3565;
    private static final int DOUBAN_REQUEST_CODE = 3566;
	

    /**
     * 认证信息
     */
    private AuthInfo mAuthInfo;

    /**
     * 微博分享类
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private SsoHandler mSsoHandler;

    /**
     * 当前 Token 信息
     */
    private Oauth2AccessToken accessToken;

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mActivity = cordova.getActivity();
		boolean methodFound = false;
		JSONObject jsonObj = new JSONObject();
		if (action.equals("shareURL")) {
			// Arguments are positional: title, description, thumbnail URL, link, then an array of
			// platform names at index 4. JSONArray.getString throws JSONException if an index is
			// missing. For example, ["T","D","thumb","link",["weixin","QQ"]] yields platforms
			// [weixin, QQ].
			String shareTitle = args.getString(0);
			String shareDescription = args.getString(1);
			String shareThumbURL = args.getString(2);
			String shareUrl = args.getString(3);
			JSONArray sharePlatforms = args.getJSONArray(4);
			List<String> platforms = new ArrayList<String>();
			// An empty platform array leaves the list empty, which fails the check below.
			if (sharePlatforms!=null&&sharePlatforms.length()>0) {
				for (int i = 0; i < sharePlatforms.length(); i++) {
					platforms.add(sharePlatforms.getString(i));
				}
			}
			shareInfo.setShareTitle(shareTitle);
			shareInfo.setShareDescription(shareDescription);
			shareInfo.setShareThumbURL(shareThumbURL);
			shareInfo.setShareUrl(shareUrl);
			shareInfo.setSharePlatforms(platforms);
			// The dialog opens only with a non-empty URL and at least one platform; otherwise
			// methodFound stays false and execute returns false.
			if (!TextUtils.isEmpty(shareInfo.getShareUrl())&&(shareInfo.getSharePlatforms()!=null&&shareInfo.getSharePlatforms().size()!=0)) {
				showOptionDialog(cordova.getActivity());
	            // NO_RESULT with keepCallback keeps the JavaScript callback registered so a later
	            // result can still be sent through it.
	            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
	            r.setKeepCallback(true);
	            callbackContext.sendPluginResult(r);
			    methodFound = true;
			}
		} 
		return methodFound;
	}
	
	
	/**
	 * SDK registration repeats on every call, but the dialog, ShareUtil and listener are built
	 * only on the first call. The listener closures therefore keep the weixinApi and context from
	 * that first call. mWeiboShareAPI is read from the field, so Sina sharing uses the latest
	 * instance.
	 */
	public void showOptionDialog(final Context context){
		// 通过WXAPIFactory工厂获取IWXApI的示例
		final IWXAPI weixinApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WEIXIN_APP_ID");
		// 将应用的appId注册到微信
				weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");

        // 注册第三方应用到新浪微博客户端中
        mWeiboShareAPI.registerApp();
        if (mTencent == null) mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		if (popWindowDialog == null) {
			popWindowDialog = new PopWindowDialog(context, shareInfo);
			shareUtil = new ShareUtil(cordova.getActivity(),shareInfo);
			popWindowDialog
					.setmActionListener(new PopWindowDialog.OnActionClickListener() {

						@Override
						public void onWeixinShare() {
							// Type 0 is a chat share and type 1 a timeline share; shareToWeixin
							// version-checks only type 1.
							shareToWeixin(weixinApi, context, 0);
						}

						@Override
						public void onWeiXinTimeLine() {
							shareToWeixin(weixinApi, context, 1);
						}

                        @Override
                        public void onSmSShare() {
                            // Each share runs in doInBackground, off the main thread; Sms and Sina
                            // do not check the title here.
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    shareUtil.shareSms();
                                    return null;
                                }
                            }.execute();

                        }

                        @Override
                        public void onSinaShare() {
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    shareUtil.shareSina(mWeiboShareAPI);
                                    return null;
                                }
                            }.execute();

                        }

                        @Override
                        public void onQZoneShare() {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // QZone and QQ are skipped when the title is empty, which
                                    // matches the dialog staying open in that case.
                                    if(!TextUtils.isEmpty(shareInfo.getShareTitle())){
                                        shareUtil.shareQZone();
                                    }
                                    return null;
                                }
                            }.execute();
                        }

                    @Override
						public void onQQShare() {
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									if(!TextUtils.isEmpty(shareInfo.getShareTitle())){
										shareUtil.shareQQ();
									}
									return null;
								}
							}.execute();
						}

						@Override
						public void onKaiXinShare() {

						}

						@Override
						public void onDouBanShare() {

						}

						@Override
						public void OnActionCancel() {

						}

					});
		}
		popWindowDialog.show();
	}

	/**
	 * Does nothing when the title is empty. If WeChat is not installed, it shows a prompt whose
	 * confirm opens the download address through ACTION_VIEW and then returns. A timeline share on
	 * a client below TIMELINE_SUPPORTED_VERSION shows a toast instead. Otherwise
	 * ShareUtil.shareWeixin runs in the background with the given type.
	 */
	private void shareToWeixin(final IWXAPI weixinApi,
			final Context context,final int type) {
		if(!TextUtils.isEmpty(shareInfo.getShareTitle())){
			/**判断是否安装微信客户端*/
			if(!weixinApi.isWXAppInstalled()){
				Dialog.showSelectDialog(context, "", "未安装微信", 0, 0, new Dialog.DialogClickListener() {
					
					@Override
					public void confirm() {
						Uri uri = Uri.parse("http://dldir1.qq.com/weixin/android/weixin610android540.apk");
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						context.startActivity(intent);
					}
					@Override
					public void cancel() {
					}
				});
				
				return;
			}else{
                /*判断微信版本是否支持分享到朋友圈*/
				if(type==1&&weixinApi.getWXAppSupportAPI()<TIMELINE_SUPPORTED_VERSION){
					Toast.makeText(context, "当前微信版本不支持分享到朋友圈",Toast.LENGTH_LONG).show();
					return;
				}else{
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							shareUtil.shareWeixin(type,weixinApi);
							return null;
						}
					}.execute();
				}
			}
		}
	}


}
