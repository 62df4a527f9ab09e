/*
 * Builds a menu dialog at the bottom of the screen when showMenu is called. Callers set the cancel
 * title, add item titles and set a listener first. showMenu then turns each title into a button in
 * a vertical LinearLayout and puts the cancel button last. An item tap dismisses the sheet before
 * the listener gets the item's index. The cancel button calls cancel, so no item callback runs.
 */
package com.renvimex.cloudcourse;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sheet of item buttons with a cancel button below, shown at the bottom of the screen. A tap on
 * an item closes the sheet and tells the MenuItemClickListener the item's position.
 */
public class ActionSheet extends Dialog {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private String dialogID;
	private String cancelTitle = "取消";
	/**
	 * Titles pile up over calls to addItems and nothing here ever clears them, so an item's index
	 * in this list is the position passed to onItemClick.
	 */
	private List<String> items = new ArrayList<String>();
	private MenuItemClickListener itemClickListener;

	public ActionSheet(Activity activity) {
		super(activity, R.style.ActionSheetStyleIOS7);
	}

	public void setDialogID(String dialogID) {
		this.dialogID = dialogID;
	}

	public String getDialogID() {
		return dialogID;
	}

	public void setCancelButtonTitle(String title) {
		cancelTitle = title;
	}

	public void addItems(String... titles) {
		items.addAll(Arrays.asList(titles));
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * The panel is rebuilt from the current items on every call, so items added after one showMenu
	 * appear only on the next one.
	 */
	public void showMenu() {
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local because the anonymous listener must capture a value that
			// doesn't change, while i changes on each pass.
			final int position = i;
			panel.addView(createButton(items.get(i), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			}));
		}
		panel.addView(createButton(cancelTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel, not dismiss, so the dialog's cancel path runs and the item listener
				// is never called.
				cancel();
			}
		}));
		setContentView(panel);
		// With MATCH_PARENT width and WRAP_CONTENT height, the window spans the screen's width and
		// is only as tall as its buttons; gravity BOTTOM pins it to the lower edge.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		show();
	}

	private Button createButton(String title, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(title);
		button.setOnClickListener(listener);
		return button;
	}
}
