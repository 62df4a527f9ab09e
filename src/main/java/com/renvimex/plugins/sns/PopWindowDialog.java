/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a grid of share targets taken
 * from a ShareInfo, and reports the chosen target to an OnActionClickListener. onCreate inflates
 * the layout and binds a ShareGridAdapter to the ShareInfo's platform list. It maps each clicked
 * platform string, compared case-insensitively, to one listener callback. onAttachedToWindow then
 * sizes and places the window. The listener comes from setmActionListener and may be absent, so
 * every callback is guarded by a null check; the share title is read from ShareInfo at click time.
 */
package com.renvimex.plugins.sns;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvimex.cloudcourse.R;
import com.tendcloud.tenddata.TCAgent;

public class PopWindowDialog extends android.app.Dialog {

	private Context mContext;
	private TextView cancel;
	private ShareInfo mShareInfo;
	private OnActionClickListener mActionListener;
	private GridView gridView;
	private ShareGridAdapter adapter;

	/**
	 * Applies R.style.DialogStyle, and a touch outside the dialog cancels it.
	 */
	public PopWindowDialog(Context context, ShareInfo shareInfo) {
		// 设置默认样式
		super(context, R.style.DialogStyle);
		mShareInfo = shareInfo;
		mContext = context;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_grid);

		gridView = (GridView) findViewById(R.id.share_gird);
		adapter = new ShareGridAdapter(mContext, mShareInfo.getSharePlatforms());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's getItem returns the platform name itself, so this cast holds; an
				// empty or null entry is ignored.
				String item = (String) parent.getItemAtPosition(position);
				if (TextUtils.isEmpty(item)) {
					return;
				}
				if (("weixin").equalsIgnoreCase(item)) {
					if (null != mActionListener) {
						mActionListener.onWeixinShare();
					}
					// For weixin, WeixinTimeline, QQ and Qzone the dialog stays open when the
					// share title is empty, because the matching paths in SNS do nothing without a
					// title; Sina and Sms dismiss in every case.
					if (!TextUtils.isEmpty(mShareInfo.getShareTitle())) {
						dismiss();
					}
				} else if (("WeixinTimeline").equalsIgnoreCase(item)) {
					if (null != mActionListener) {
						mActionListener.onWeiXinTimeLine();
					}
					if (!TextUtils.isEmpty(mShareInfo.getShareTitle())) {
						dismiss();
					}
				} else if (("QQ").equalsIgnoreCase(item)) {
					if (null != mActionListener) {
						mActionListener.onQQShare();
					}
					if (!TextUtils.isEmpty(mShareInfo.getShareTitle())) {
						dismiss();
					}
				} else if (("Qzone").equalsIgnoreCase(item)) {
					if (null != mActionListener) {
						mActionListener.onQZoneShare();
					}
					if (!TextUtils.isEmpty(mShareInfo.getShareTitle())) {
						dismiss();
					}
				} else if (("Sina").equalsIgnoreCase(item)) {
					if (null != mActionListener) {
						mActionListener.onSinaShare();
					}
					dismiss();
				} else if (("Sms").equalsIgnoreCase(item)) {
					if (null != mActionListener) {
						mActionListener.onSmSShare();
					}
					dismiss();
				}
			}
		});
		// Cancel notifies the listener, dismisses the dialog, then reports a cancel event and the
		// end of the same page to TCAgent.
		cancel = (TextView) findViewById(R.id.cancel);
		android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the cancel id is handled; any other view that shares this listener falls
				// through to default and does nothing.
				switch (v.getId()) {
				case R.id.cancel: {
					if (null != mActionListener) {
						mActionListener.OnActionCancel();
					}
					dismiss();
					TCAgent.onEvent(mContext, "推盘", "取消");
					TCAgent.onPageEnd(mContext, "推盘");
				}
					break;
				default:
					break;
				}
			}
		};
		cancel.setOnClickListener(clickListener);
	}

	// 设置背景充满
	@Override
	public void onAttachedToWindow() {
		// Runs once the window exists, so getWindow() has attributes to change. Width is set to
		// the display width in pixels and height wraps the grid; on a display 1080 pixels wide the
		// dialog is 1080 pixels wide. Gravity is set on both the window and the params before
		// setAttributes applies them.
		super.onAttachedToWindow();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		params.width = displayMetrics.widthPixels;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogAnim);// 设置窗口动画
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}

	/**
	 * Has one callback per share target plus OnActionCancel for the cancel button; onItemClick
	 * chooses the callback by platform name.
	 */
	public interface OnActionClickListener {
		void onWeixinShare();

		void onWeiXinTimeLine();

		void onQQShare();

		void onQZoneShare();

		void onSinaShare();

		void onSmSShare();

		void onKaiXinShare();

		void onDouBanShare();

		void OnActionCancel();
	}

	/**
	 * The click handlers read this field on each click, so a listener set after show() still
	 * receives later taps.
	 */
	public void setmActionListener(OnActionClickListener mActionListener) {
		this.mActionListener = mActionListener;
	}
}
