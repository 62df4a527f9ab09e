/*
 * Each share method reads the ShareInfo it was given at the time of the call and hands it to one
 * platform. WeChat gets a webpage message with a downloaded JPEG thumbnail. QQ and QZone get a
 * bundle with title, summary, link and image URL. Weibo and SMS get plain text from buildText. The
 * WeChat and Weibo APIs are passed in, and QQ uses SNS.mTencent. Thumbnail failures only drop the
 * thumbnail, and a device with no SMS app does nothing.
 */
package com.renvimex.plugins.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Sends the current ShareInfo to one platform. The methods do network work and are called off
 * the UI thread (from AsyncTask.doInBackground).
 */
public class ShareUtil {

	/** 缩略图最大边长 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Applied to the connect timeout and, separately, to the read timeout of the thumbnail
	 * download.
	 */
	private static final int TIMEOUT_MS = 10000;

	private Activity mActivity;
	private ShareInfo mShareInfo;

	public ShareUtil(Activity activity, ShareInfo shareInfo) {
		mActivity = activity;
		mShareInfo = shareInfo;
	}

	/**
	 * 分享网页到微信。type 1 shares to the timeline, anything else to a chat.
	 */
	public void shareWeixin(int type, IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareInfo.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mShareInfo.getShareTitle();
		msg.description = mShareInfo.getShareDescription();
		// May be null, and then the message is sent without a thumbnail.
		msg.thumbData = loadThumb(mShareInfo.getShareThumbURL());

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A fresh random transaction id for each request, prefixed with the object type.
		req.transaction = "webpage" + UUID.randomUUID().toString();
		req.message = msg;
		req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 分享到QQ好友
	 */
	public void shareQQ() {
		// Uses the same bundle and the same result listener as shareQZone.
		SNS.mTencent.shareToQQ(mActivity, buildTencentParams(), mTencentListener);
	}

	/**
	 * 分享到QQ空间
	 */
	public void shareQZone() {
		SNS.mTencent.shareToQzone(mActivity, buildTencentParams(), mTencentListener);
	}

	/**
	 * 分享到新浪微博: the text is the title and the link.
	 */
	public void shareSina(IWeiboShareAPI api) {
		api.shareText(mActivity, buildText());
	}

	/**
	 * 短信分享: opens the SMS composer with the title and the link.
	 */
	public void shareSms() {
		// smsto: with no number opens the composer with no recipient, and sms_body fills in the
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", buildText());
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有可发送短信的应用
		}
	}

	private Bundle buildTencentParams() {
		Bundle params = new Bundle();
		params.putString(Tencent.SHARE_TITLE, mShareInfo.getShareTitle());
		params.putString(Tencent.SHARE_SUMMARY, mShareInfo.getShareDescription());
		params.putString(Tencent.SHARE_TARGET_URL, mShareInfo.getShareUrl());
		// The thumbnail goes as a URL here, not downloaded into bytes as for WeChat.
		params.putString(Tencent.SHARE_IMAGE_URL, mShareInfo.getShareThumbURL());
		return params;
	}

	/**
	 * Results of QQ and QZone shares are received and ignored.
	 */
	private final IUiListener mTencentListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * "title url", or just the url when the title is empty.
	 */
	private String buildText() {
		String title = mShareInfo.getShareTitle();
		String url = mShareInfo.getShareUrl();
		if (TextUtils.isEmpty(title)) {
			return url == null ? "" : url;
		}
		if (TextUtils.isEmpty(url)) {
			return title;
		}
		return title + " " + url;
	}

	/**
	 * Fetches the thumbnail, scales it to fit 150x150 and returns it as JPEG bytes; null when the
	 * URL is empty or fetching/decoding fails.
	 */
	private byte[] loadThumb(String thumbUrl) {
		if (TextUtils.isEmpty(thumbUrl)) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		Bitmap bitmap = null;
		Bitmap thumb = null;
		try {
			conn = (HttpURLConnection) new URL(thumbUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200 gives no thumbnail.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Only shrinks. For 600x300, min(150/600, 150/300) = 0.25, giving 150x75; a 100x80
			// image keeps scale 1.
			float scale = Math.min(1f, Math.min((float) THUMB_SIZE / width, (float) THUMB_SIZE / height));
			// Floors each side at one pixel: a 3000x5 image scales by 0.05, so 5 × 0.05 = 0.25
			// rounds to 0 and becomes 1.
			int thumbWidth = Math.max(1, Math.round(width * scale));
			int thumbHeight = Math.max(1, Math.round(height * scale));
			// createScaledBitmap can return the source itself when the size doesn't change, which
			// is why the finally block compares thumb with bitmap.
			thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return out.toByteArray();
		} catch (Exception e) {
			// Catches any exception, from the network or from decoding, so the share goes on
			// without a thumbnail.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Skipping thumb when it is the same object as bitmap keeps that one bitmap from being
			// recycled twice.
			if (thumb != null && thumb != bitmap) {
				thumb.recycle();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
}
