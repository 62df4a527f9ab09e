/*
 * Runs app-wide setup for a WebView-based app and connects native events, update checks and debug
 * tools to the current pages. onCreate enables WebView debugging for debuggable builds, loads
 * server settings from preferences, starts push and foreground tracking, and creates a main-thread
 * Handler. That Handler and an "update" local broadcast are the entry points. Events posted to the
 * Handler are turned into JavaScript calls and run in each window that registered a callback in
 * eventsHashMap. checkUpdate asks the server for version info and either offers the store link for
 * a newer app or runs DownloadTask. DownloadTask unzips new web content into the web root, records
 * its version and refreshes the current activity.
 */
package com.renvimex.cloudcourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvimex.plugins.windows.ActivityManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application implements AppForegroundStateManager.OnAppForegroundStateChangeListener{
	private static MyApplication instance;
	public static final boolean LOCAL_DEBUG = false;
	public static final boolean REMOTE_DEBUG = false;

	public static final String SharedPreferencesFileName = "com.renvimex.cloudcourse.prefs";	
	public static final String EVENT_CALLBACK_NAME = "event_callback_name";	
	public static final String EVENT_CALLBACK_PARAM = "event_callback_param";	
	public static final String EVENT_NAME = "event_name";	
	public static final String EVENT_REGISTER_WINDOW_ID = "event_register_window_id";
	public static final String USER_INFO = "user_info";
	public static final String WEB_VERSION_KEY = "";
	public static final int MESSAGE_CODE_EVENTS = 1;
	public static final int MESSAGE_CODE_UPDATE = 2;
	/**
	 * Maps a window ID to a table of event name to JavaScript callback name; handleEvents reads it
	 * to decide which windows receive an event.
	 */
	public static HashMap<String, HashMap<String, String>> eventsHashMap;
	public static String remoteDebugUrl = "http://192.168.1.101";
	public static String wwwRoot = "";
	public static String server = "";
	public static String aliyunImageDomain = "";
	public static String cloudCourseImageDomain = "";
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; what is
	 * MESSAGE_CODE_EVENTS (with a HashMap payload) or MESSAGE_CODE_UPDATE.
	 */
	public static Handler mHandler;
	/**
	 * Raised when a MainActivity is created, started or resumed, and lowered when one is paused,
	 * stopped or destroyed; other activities do not change it.
	 */
	public static int active = 0;
	public static OkHttpClient httpClient = null;
	private Foreground.Binding listenerBinding;
	public StorageManager storageManager = null;
	/**
	 * Window IDs kept without duplicates by addWindowId; removeWindowId drops one when its
	 * MainActivity is paused or destroyed.
	 */
	private static ArrayList<String> windowIDs = new ArrayList<String>();

	/**
	 * Creates the shared static client lazily on first call; later calls, from any instance, reuse
	 * the same client.
	 */
	public OkHttpClient defaultHttpClient() {
		if (httpClient == null) {
			httpClient = new OkHttpClient();
		}
		return httpClient;
	}

	/**
	 * The context is only used by the first call, which builds the manager; later calls return
	 * that manager whatever context they pass.
	 */
	public StorageManager defaultStorageManager(Context context) {
		if (storageManager == null) {
			storageManager = new StorageManager(context, SharedPreferencesFileName);
		}
		return storageManager;
	}
	
	/**
	 * onCreate assigns the running application to instance, so calls made after startup return
	 * that object rather than building one.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			synchronized (MyApplication.class) {
				if (instance == null) {
					instance = new MyApplication();
				}
			}
		}
		return instance;
	}

	/**
	 * One params object reused for both debug buttons; each button's block sets every field it
	 * needs before calling addView.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	private FloatView webHostButton = null;
	private FloatView webUrlButton = null;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowManagerParams = null;

	/**
	 * Adds two floating debug buttons over other apps: the first stores a remote site address, the
	 * second reloads the current page from a typed address.
	 */
	private void createDebugButtonView() {
		webHostButton = new FloatView(getApplicationContext());
		webHostButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
				// Clicks are ignored unless a MainActivity is in front and active, since the
				// dialog needs an activity context.
				if (currActivity == null || currActivity.isActive == false) {
					return;
				}
				currActivity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
						builder.setTitle("输入web站点地址(带http)");

						// Set up the input
						final EditText input = new EditText(currActivity);
						// Specify the type of input expected: plain text
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						// Pre-fills the dialog with the page currently shown so only the changed
						// part has to be typed.
						if (!TextUtils.isEmpty(currActivity.currentUrl)){
							input.setText(currActivity.currentUrl);
						}
						builder.setView(input);

						// Set up the buttons
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty entry keeps the previous remoteDebugUrl; a non-empty
								// one is also saved under "remote" so it outlasts a restart.
								final String url = input.getText().toString();
								if (!TextUtils.isEmpty(url)) {
									remoteDebugUrl = url;
									SpfUtil.setValue(getApplicationContext(), "remote", remoteDebugUrl);
								}
								webHostButton.setVisibility(View.VISIBLE);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								webHostButton.setVisibility(View.VISIBLE);
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								webHostButton.setVisibility(View.VISIBLE);
							}
						});
						builder.show();
						// The button is hidden while the dialog is open; confirm, cancel and
						// back-press each make it visible again.
						webHostButton.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
		webHostButton.setImageResource(R.drawable.ic_launcher);

		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = getWindowParams();
		// 悬浮窗的类型
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 悬浮窗的格式为透明
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// 悬浮窗的行为，设置成不可聚焦，如果设置了就用户就无法在其他地方输入
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 悬浮窗开始的显示位置
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 悬浮窗开始的坐标 坐标原点是 屏幕左上角
		windowManagerParams.x = 0;
		// Places the first button at the top-left corner; the second uses y = 40 so the two do not
		// overlap.
		windowManagerParams.y = 0;
		// 宽高均设为自适应
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 添加悬浮窗
		windowManager.addView(webHostButton, windowManagerParams);
		
		// Same dialog pattern as the host button, but the typed address goes to remoteRefresh on
		// the current activity instead of into preferences.
		webUrlButton = new FloatView(getApplicationContext());
		webUrlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
				if (currActivity == null || currActivity.isActive == false) {
					return;
				}
				currActivity.runOnUiThread(new Runnable() {

					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
						builder.setTitle("输入页面跳转地址(带http)");

						// Set up the input
						final EditText input = new EditText(currActivity);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						input.setText(currActivity.currentUrl);
						builder.setView(input);

						// Set up the buttons
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String url = input.getText().toString();
								if (!TextUtils.isEmpty(url)) {
									currActivity.remoteRefresh(url);
								}
								webUrlButton.setVisibility(View.VISIBLE);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								webUrlButton.setVisibility(View.VISIBLE);
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								webUrlButton.setVisibility(View.VISIBLE);
							}
						});
						builder.show();
						webUrlButton.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
		webUrlButton.setImageResource(R.drawable.ic_launcher);

		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = getWindowParams();
		// 悬浮窗的类型
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 悬浮窗的格式为透明
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// 悬浮窗的行为，设置成不可聚焦，如果设置了就用户就无法在其他地方输入
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 悬浮窗开始的显示位置
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 悬浮窗开始的坐标 坐标原点是 屏幕左上角
		windowManagerParams.x = 0;
		windowManagerParams.y = 40;
		// 宽高均设为自适应
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 添加悬浮窗
		windowManager.addView(webUrlButton, windowManagerParams);
	}

	/**
	 * Finds the MainActivity for the window ID and runs the script in its WebView through a
	 * javascript: URL; an unknown ID is ignored.
	 */
	public static void runEventCallbackInWindow(String js, String windowID) {
		MainActivity activity = ActivityManager.getScreenManager().getActivityByWindowID(windowID);
		if (activity != null) {
			activity.mWebview.loadUrl("javascript:" + js);
		}
	}
	
	/**
	 * Ignores null or empty IDs and adds an ID only if it is not already in the list.
	 */
	private void addWindowId(String id){
		if (id == null || TextUtils.isEmpty(id)) {
			return;
		}
		if (windowIDs == null) {
			windowIDs = new ArrayList<String>();
		}
		boolean exist = false;
		for (String myid : windowIDs) {
			if (TextUtils.equals(myid, id)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			windowIDs.add(id);
		}
	}
	
	/**
	 * Removes the first matching ID; an ID not in the list leaves it unchanged.
	 */
	private void removeWindowId(String id){
		if (id == null || TextUtils.isEmpty(id)) {
			return;
		}
		if (windowIDs == null) {
			windowIDs = new ArrayList<String>();
		}
		boolean exist = false;
		int index = -1;
		for (int i = 0; i < windowIDs.size(); i ++){
			String myid = windowIDs.get(i);
			if (TextUtils.equals(myid, id)) {
				exist = true;
				index = i;
				break;
			}
		}
		if (exist) {
			windowIDs.remove(index);
		}
	}

	
	/**
	 * Sends one native event to every window that registered a callback for it; msgObj must be a
	 * HashMap holding EVENT_NAME and EVENT_CALLBACK_PARAM.
	 */
	@SuppressWarnings("unchecked")
	public void handleEvents(Object msgObj) {
		HashMap<String, String> ecHM = (HashMap<String, String>) msgObj;
		String eventName = ecHM.get(MyApplication.EVENT_NAME);
		String callbackParam = ecHM.get(MyApplication.EVENT_CALLBACK_PARAM);

		for (String wID : eventsHashMap.keySet()) {
			HashMap<String, String> eventsInfo = eventsHashMap.get(wID);
			String myCallback = eventsInfo.get(eventName);
			if (myCallback == null || myCallback.length() <= 0) {
				continue;
			}
			String js = null;
			// An empty param, or the text "null" in any case, gives a call with no arguments, e.g.
			// onLogin(); otherwise the param is passed as one quoted string.
			if (callbackParam.length() > 0 && !callbackParam.equalsIgnoreCase("null")) {
				// Backslashes are doubled before quotes are escaped; the reverse order would
				// double the backslashes added for quotes. Example: it's becomes onLogin('it\'s')
				// and a\b becomes onLogin('a\\b').
				js = String.format("%s('%s')", myCallback, callbackParam.replace("\\", "\\\\").replace("'", "\\'"));
			} else {
				js = String.format("%s()", myCallback);
			}
			runEventCallbackInWindow(js, wID);
		}
	}
	
	/**
	 * Setup here must run before any activity posts to mHandler or reads the server settings,
	 * since both are static fields filled only in this method.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(){
		super.onCreate();
		instance = this;
		// Allows remote inspection of WebViews only on KitKat and later, and only when the
		// installed build is marked debuggable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		} 
		eventsHashMap = new HashMap<String, HashMap<String, String>>();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MESSAGE_CODE_EVENTS:
					handleEvents(msg.obj);
					break;
				case MESSAGE_CODE_UPDATE:
					checkUpdate();
					break;
				default:
					break;
				}
			}
		};
		
		// Loads server and image-domain settings from preferences before anything calls
		// checkUpdate, which does nothing while server is empty.
		reloadConfigIfNeeded();

		TCAgent.setReportUncaughtExceptions(true);
		JPushInterface.setDebugMode(false); 	//关闭日志
        JPushInterface.init(this);     			// 初始化 JPush
        // Stores the push registration ID in preferences under "JPUSH_ID" so other code can read
        // it from there.
        SpfUtil.setValue(getApplicationContext(), "JPUSH_ID", JPushInterface.getRegistrationID(this));
        AppForegroundStateManager.getInstance().addListener(this);
        // On first launch, seeds the stored web content version with 1.1.0 so checkUpdate has a
        // current version to compare with the server's.
        if (!SpfUtil.containsKey(getApplicationContext(), WEB_VERSION_KEY)) {
        	SpfUtil.setValue(getApplicationContext(), WEB_VERSION_KEY, "1.1.0");
        }
        
        // Tracks MainActivity state: isActive is switched per callback, active is adjusted, and
        // the window ID is removed on pause and destroy.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				if (activity instanceof MainActivity) {
					((MainActivity)(activity)).isActive = false;
					active--;
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				if (activity instanceof MainActivity) {
					((MainActivity)(activity)).isActive = true;
					active++;
				}
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				if (activity instanceof MainActivity) {
					active++;
					((MainActivity)(activity)).isActive = true;
				}
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				if (activity instanceof MainActivity) {
					((MainActivity)(activity)).isActive = false;
					active--;
					removeWindowId(((MainActivity)(activity)).windowID);
				}
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				if (activity instanceof MainActivity) {
					active--;
					removeWindowId(((MainActivity)(activity)).windowID);
				}
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof MainActivity) {
					((MainActivity)(activity)).isActive = true;
					active++;
				}
			}
		});
        
        // A local broadcast with action "update" triggers checkUpdate, so any component can ask
        // for a check without holding this object.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.equals(intent.getAction(), "update")) {
					checkUpdate();
				}
			}
		};
		lbm.registerReceiver(receiver, new IntentFilter("update"));
	}
	
	@Override
    public void onTerminate() {
		if (listenerBinding != null) {
	        listenerBinding.unbind();
		}
        super.onTerminate();
    }
	
	/**
	 * Creates the debug buttons on entering the foreground and removes both on leaving it, but
	 * only when both debug flags are true.
	 */
	@Override
	public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState newState) {
		if (AppForegroundStateManager.AppForegroundState.IN_FOREGROUND == newState) {
			if (MyApplication.REMOTE_DEBUG && MyApplication.LOCAL_DEBUG && webHostButton == null) {
				createDebugButtonView();
			}
		} else {
			if (MyApplication.REMOTE_DEBUG && MyApplication.LOCAL_DEBUG && webHostButton != null) {
				windowManager.removeView(webHostButton);
				webHostButton = null;
				windowManager.removeView(webUrlButton);
				webUrlButton = null;
			}
		}
	}
	
	public AlertDialog updateDialog;
	
	/**
	 * Asks the server for version info and either offers a newer app from the store or downloads
	 * newer web content; needs a non-empty server and stored user info.
	 */
	@SuppressWarnings("unchecked")
	public void checkUpdate() {
		String userInfo = (String) SpfUtil.getValue(MyApplication.this, USER_INFO, "");
        if (server != null && server.length() > 0 && userInfo != null && userInfo.length() > 0) {
        	String encodeUserInfo = null;
        	try {
				encodeUserInfo = URLEncoder.encode(userInfo, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        	// The stored user info is URL-encoded and sent as the token query parameter of the
        	// update request.
        	final String urlStr = server + "/admin_index.php?r=system/getupdateinfo&token=" + encodeUserInfo;
        	final Context ctx = getApplicationContext();
			Request request = new Request.Builder().url(urlStr).get().build();
			
			OkHttpClient client = MyApplication.getInstance().defaultHttpClient();
			// The request is asynchronous and its callbacks run off the main thread, so every UI
			// step below is posted with runOnUiThread; network failures are dropped.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// The body is read once before the status check; a non-200 reply or a code
					// other than 1 ends the check with no change.
					String string = response.body().string();
					if (response.code() != 200) {
						return;
					}
					JSONObject object = JSON.parseObject(string);
					if (!object.containsKey("code") || object.getIntValue("code") != 1) {
						return;
					}
					JSONObject parms = object.getJSONObject("data");
					String appVersion = parms.getString("android_version");
					final String webVersion = parms.getString("web_version");
					final String resourceSize = parms.getString("resource_size");
					final String zipUrl = parms.getString("resource_url");
					final String storeUrl = parms.getString("android_app_url");
					PackageInfo packInfo = null;
					try {
						packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (packInfo == null) {
						return;
					}
					String appCurrVersion = packInfo.versionName;
					
					// An empty server app version, or one equal to the installed versionName
					// ignoring case, means the app is current, so only web content is compared.
					// Example: installed 2.0 and server 2.0 leads to the web check.
					if (TextUtils.isEmpty(appVersion) || appCurrVersion.equalsIgnoreCase(appVersion)) {
						String webCurrVersion = (String)SpfUtil.getValue(getApplicationContext(), WEB_VERSION_KEY, "");
						// No download if no web version has been stored yet or it already matches
						// the server's.
						if (TextUtils.isEmpty(webCurrVersion) || webCurrVersion.equalsIgnoreCase(webVersion)) {
							return;
						} else {
							final MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
							if (currActivity == null) {
								return;
							}
							currActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Starts a new download only when no earlier task exists or
									// the earlier one has finished, so repeated checks do not
									// start parallel downloads.
									if ((updateTask != null &&  updateTask.getStatus() != AsyncTask.Status.FINISHED)) {
										return;
									}
									updateTask = new DownloadTask();
									updateTask.execute(zipUrl, webVersion, resourceSize);
								}
							});
						}
					} else {
						final MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
						if (currActivity == null) {
							return;
						}
						currActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A dialog already showing blocks a second one; updateDialog is
								// cleared when the user taps update or cancels.
								if (updateDialog != null) {
									return;
								}
								// The dialog is built on the application context, which is why its
								// window is later given TYPE_SYSTEM_ALERT so it can be shown
								// outside an activity.
								AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
								builder.setTitle("发现新版本");
								builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Uri content_url = Uri.parse(storeUrl);
										intent.setData(content_url);
										currActivity.startActivity(intent);
										updateDialog = null;
									}
								});
								updateDialog = builder.create();
								updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										updateDialog = null;
									}
								});
								updateDialog.setCanceledOnTouchOutside(false);
								updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								updateDialog.show();
							}
						});
					}
				}
			});
		}
	}
	
	public DownloadTask updateTask;
	/**
	 * Downloads a web content zip with params URL, version and expected size, shows progress, then
	 * unpacks it on the main thread.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, File> {
		private AlertDialog progressDialog;
		private String zipUrl;
		private String webVerison;
		
		/**
		 * Shows a blocking progress dialog only if an activity is in front; touches outside it are
		 * ignored.
		 */
		protected void onPreExecute() {
			final MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
			if (currActivity != null && progressDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
				builder.setTitle("正在更新内容");
				builder.setMessage("请稍后~");
				progressDialog = builder.create();
				progressDialog.setCanceledOnTouchOutside(false);
				// Returns true for every key, including back, so the dialog cannot be closed until
				// the task finishes.
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
							return true;
					}
				});
				progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				progressDialog.show();
			}
		}

		@Override
		protected File doInBackground(String... params) {
			OutputStream output = null;
			InputStream input = null;
			zipUrl = params[0];
			webVerison = params[1];
			// Saves the zip in the cache directory under a name that includes the version, e.g.
			// update_1.2.0.zip for version 1.2.0.
			String filePath = String.format("%s/update_%s.zip", MyApplication.this.getCacheDir(), webVerison);
			File file = new File(filePath);
			try {
				URL url = new URL(zipUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(6000);
				conn.connect();
				input = conn.getInputStream();
				output = new FileOutputStream(filePath);
				int fileSize = conn.getContentLength();
				// Copies in 512-byte chunks; progress is only reported when the server sent a
				// content length.
				byte data[] = new byte[512];
				int total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					total += count;
					if (fileSize > 0) {
						// Percent of bytes received so far: 2560 of 10240 bytes gives 25.
						publishProgress((int) (total * 1.0 / fileSize * 100));
					}
					output.flush();
				}
				// A byte count different from the expected size gives null; a non-numeric size
				// throws and is caught below, also giving null.
				if (!TextUtils.isEmpty(params[2]) && total != Long.parseLong(params[2])) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only a complete download reaches this line; any exception or size mismatch returns
			// null instead.
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String content = String.format("当前进度:%d％，请稍后~", values[0]);
			progressDialog.setMessage(content);
		}

		@Override
		protected void onPostExecute(File file) {
			// A null file only closes the dialog, and the stored web version stays the same, so a
			// later checkUpdate will offer the same content again.
			progressDialog.dismiss();
			if (file != null) {
				// Unpacks into wwwRoot, or if that is empty into the stored "www" path, falling
				// back to the app's files directory.
				String destPath = wwwRoot;
				if (destPath == null || destPath.length() <= 0) {
					destPath = (String) SpfUtil.getValue(getApplicationContext(), "www", getApplicationContext().getFilesDir().getPath());
				}
				Utils.unZip(file, destPath);
				if (file.exists()) {
					file.delete();
				}
				// The new version is stored only after unzipping, and the current page is then
				// reloaded to show the new content.
				SpfUtil.setValue(getApplicationContext(), WEB_VERSION_KEY, webVerison);
				final MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
				if (currActivity != null) {
					currActivity.refresh();
				}
			}
		}
	}

	/**
	 * Fills each setting from preferences only while it is empty, so values set at runtime are not
	 * replaced by stored ones.
	 */
	public void reloadConfigIfNeeded() {
		if (TextUtils.isEmpty(server)) {
			server = (String) SpfUtil.getValue(getApplicationContext(), "rootPath", "");
		}
		if (TextUtils.isEmpty(aliyunImageDomain)) {
			aliyunImageDomain = (String) SpfUtil.getValue(getApplicationContext(), "aliyunImageDomain", "");
		}
		if (TextUtils.isEmpty(cloudCourseImageDomain)) {
			cloudCourseImageDomain = (String) SpfUtil.getValue(getApplicationContext(), "cloudCourseImageDomain", "");
		}
	}
	
	/**
	 * Finds this app's process by package name and reports background only when its importance is
	 * exactly IMPORTANCE_BACKGROUND.
	 */
	public static boolean isBackground(Context context) {
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					//后台
					Log.i("后台", appProcess.processName);
					return true;
				}else{
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		// Reached when no running process has the package name; the app is then reported as not in
		// the background.
		return false;
	}
}
