package com.renvimex.cloudcourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renvimex.plugins.windows.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * One window of the app: a Cordova web view under an optional navigation bar, loading a page of
 * the www root. Windows are kept in order by ActivityManager.
 */
public class MainActivity extends CordovaActivity {
	/**
	 * Random for each instance, so two windows showing the same page still get separate event
	 * entries in the shared map.
	 */
	public String windowID = UUID.randomUUID().toString();
	public boolean isActive = false;
	public String currentUrl;
	public CordovaWebView mWebview;
	public boolean mRefreshAfterChildClose = false;
	private MaterialDialog hud;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getScreenManager().pushActivity(this);

		String root = MyApplication.wwwRoot;
		if (TextUtils.isEmpty(root)) {
			root = (String) SpfUtil.getValue(getApplicationContext(), "www", getFilesDir().getPath() + "/www");
		}
		String path = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(path)) {
			path = "index.html";
		}
		currentUrl = "file://" + root + "/" + path;
		loadUrl(currentUrl);
		// A public alias of Cordova's appView for code outside this class.
		mWebview = appView;
	}

	@Override
	protected void createViews() {
		// Cordova calls this to place appView; here the view is set to fill the web_container
		// frame of activity_main.
		setContentView(R.layout.activity_main);
		appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((FrameLayout) findViewById(R.id.web_container)).addView(appView.getView());

		findViewById(R.id.navigation_bar).setVisibility(
				getIntent().getBooleanExtra("showNavigationBar", false) ? View.VISIBLE : View.GONE);
		String title = getIntent().getStringExtra("navTitle");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
			((TextView) findViewById(R.id.nav_title)).setText(title);
		}
		View back = findViewById(R.id.nav_back_button);
		// INVISIBLE keeps the button's space in the bar, unlike GONE, which the bar itself uses
		// when hidden.
		back.setVisibility(getIntent().getBooleanExtra("showBackButton", false) ? View.VISIBLE : View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getScreenManager().popActivity(MainActivity.this);
			}
		});
		View refresh = findViewById(R.id.nav_refresh_button);
		refresh.setVisibility(getIntent().getBooleanExtra("showRefreshButton", false) ? View.VISIBLE : View.INVISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	public void refresh() {
		// WebView calls must run on the UI thread, and refresh is public, so it may be called from
		// other threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((WebView) appView.getEngine().getView()).reload();
			}
		});
	}

	public void remoteRefresh(String url) {
		// Unlike refresh, this loads a different page and records it as currentUrl.
		currentUrl = url;
		loadUrl(url);
	}

	public void showHUD(String title, String content) {
		// Closes any earlier HUD first, so only one progress dialog is ever held and none is left
		// open without a reference.
		hideHUD();
		// progress(true, 0) makes the dialog an indeterminate spinner.
		hud = new MaterialDialog.Builder(this).title(title).content(content).progress(true, 0).show();
	}

	public void hideHUD() {
		if (hud != null) {
			hud.dismiss();
			hud = null;
		}
	}

	public void registEvents(HashMap<String, String> events) {
		// This window's map is created on first use. Later calls merge into it, and an event name
		// given again replaces its earlier value.
		HashMap<String, String> windowEvents = MyApplication.eventsHashMap.get(windowID);
		if (windowEvents == null) {
			windowEvents = new HashMap<String, String>();
			MyApplication.eventsHashMap.put(windowID, windowEvents);
		}
		windowEvents.putAll(events);
	}

	public void unregistEvent(String eventName) {
		HashMap<String, String> windowEvents = MyApplication.eventsHashMap.get(windowID);
		if (windowEvents != null) {
			windowEvents.remove(eventName);
		}
	}

	public void unregistEvents(ArrayList<String> eventNames) {
		for (String eventName : eventNames) {
			unregistEvent(eventName);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppForegroundStateManager.getInstance().onActivityVisible(this);
	}

	@Override
	protected void onStop() {
		// Reported before super.onStop; when this is the last visible window, listeners get
		// IN_BACKGROUND.
		AppForegroundStateManager.getInstance().onActivityNotVisible(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// A child opened with refreshParentAfterClose has closed.
		if (mRefreshAfterChildClose) {
			// Cleared before refreshing, so the page reloads once per child close and not on every
			// later resume.
			mRefreshAfterChildClose = false;
			refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onDestroy() {
		hideHUD();
		ActivityManager.getScreenManager().removeActivityFromStack(this);
		// Removing this window's entry keeps the shared map from holding events of destroyed
		// windows.
		MyApplication.eventsHashMap.remove(windowID);
		super.onDestroy();
	}
}
