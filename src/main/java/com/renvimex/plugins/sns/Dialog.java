package com.renvimex.plugins.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Simple confirm/cancel dialog.
 */
public class Dialog {

	/**
	 * Shows an AlertDialog. The title is set only when not empty. A zero text id gives the default
	 * button text ("确定" / "取消"). The listener may be null.
	 */
	public static void showSelectDialog(Context context, String title, String message,
			int confirmTextId, int cancelTextId, final DialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		String confirmText = confirmTextId != 0 ? context.getString(confirmTextId) : "确定";
		String cancelText = cancelTextId != 0 ? context.getString(cancelTextId) : "取消";
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.confirm();
				}
			}
		});
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.cancel();
				}
			}
		});
		builder.show();
	}

	public interface DialogClickListener {
		void confirm();

		void cancel();
	}
}
