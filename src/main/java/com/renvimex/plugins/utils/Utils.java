/*
 * A Cordova plugin that answers JavaScript actions with native work: it looks up window IDs,
 * reports device details, registers and fires per-window event callbacks, and stores login data.
 * It can also open a photo browser, show an action sheet for call, SMS or in-app message, and pick
 * or shoot images and upload them to an OSS bucket. execute stores the latest CallbackContext in
 * callbackCtx. The action sheet's dialog ID then routes onItemClick, which starts activities whose
 * results arrive in onActivityResult. That method builds a path map and hands it to upload, which
 * answers through the stored context.
 */
package com.renvimex.plugins.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.renvimex.cloudcourse.ActionSheet;
import com.renvimex.cloudcourse.MainActivity;
import com.renvimex.cloudcourse.MyApplication;
import com.renvimex.cloudcourse.R;
import com.renvimex.cloudcourse.SpfUtil;
import com.renvimex.cloudcourse.beans.MyPhoto;
import com.renvimex.plugins.windows.ActivityManager;
import com.synconset.MultiImageChooserActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MenuItemClickListener so that every ActionSheet shown here reports taps back to
 * onItemClick on this same plugin instance.
 */
public class  Utils extends CordovaPlugin implements ActionSheet.MenuItemClickListener {
    
    // 事件代码与事件名称常量
    public static final int DELETE_IMAGE_EVENT_CODE = 1;
    /**
     * These codes are compared with msg.what in the handler built by openPhotoBrowser: code 1 only
     * records a deleted photo, while code 2 also records one and may send the collected list.
     */
    public static final int DISMISS_PHOTO_BROWSER_EVENT_CODE = 2;
    
    public static final String DELETE_IMAGE_EVENT = "DeleteImageEvent";
    public static final String DISMISS_PHOTO_BROWSER_EVENT = "DismissPhotoBrowser";
    
    // 图片相关参数名称常量
    public static final String IMAGE_ID = "image_id";
    /**
     * Keys into the HashMap<String, String> carried as msg.obj by photo browser messages; the
     * handler reads the photo's ID and URL with them.
     */
    public static final String IMAGE_URL = "image_url";
    
    public static final String CALLBACK_ID = "callback_id";
    
    private String cropPictureUUID;
    /**
     * Output file of the crop activity; onActivityResult reads its path when the CROP_PICTURE
     * result returns.
     */
    private Uri cropImageUri;
    private static String cropImageUrl;
    private Uri imageUri;
    private static String imageUrl;
    /**
     * Request codes passed to startActivityForResult; onActivityResult treats any code other than
     * TAKE_PICTURE (1) or CROP_PICTURE (2) as a gallery result carrying MULTIPLEFILENAMES.
     */
    private static int TAKE_PICTURE = 1;
    private static int CROP_PICTURE = 2;
    private static int PICK_PICTURE = 0;   // 从相册选择图片请求码

    /**
     * phone feeds the tel: and sms: URIs in onItemClick, while bucket and uploadDir are set by
     * uploadImages and read later by upload to name the target bucket and object prefix.
     */
    private String takePictureUUID,  // 拍照生成的 UUID
                   phone,     // 用于拨打、发短信的手机号
                   bucket,
                   uploadDir;
    /**
     * msgContent becomes the sms_body extra, and sysMsgCallback is run as script in the web view
     * when the third sheet item is chosen.
     */
    private String msgContent,  // 短信内容
                   sysMsgCallback;       // 软件内消息回调
    // 阿里云 OSS 访问密钥
    public static final String accessKey="YOUR_ACCESS_KEY";
    public static final String screctKey="YOUR_SECRET_KEY";
    /**
     * The sheet most recently shown by uploadImages or showAlertDialog; its dialog ID picks the
     * branch in onItemClick, so a newer sheet replaces the older one's routing.
     */
    private ActionSheet menuView;
    /**
     * Set on every execute call; onActivityResult answers cancellations through it, and upload
     * copies it when the upload starts.
     */
    private CallbackContext callbackCtx;
    /**
     * In onItemClick these become the chooser limits: max is selectCount when positive, else 0,
     * and it is forced to 1 when multiSelect is false; a negative selectCount turns on
     * INFINITE_SELECT.
     */
    private boolean multiSelect;
    private int maxCountPerSelect,   //   每次最多选择几张图片
                selectCount;  // （原）图片选择上限

    /**
     * 拍照编辑相关属性
     */
    private boolean cameraCanEdit = false,  // 拍照后是否裁减
                    cropHasLoad = false;  // 裁减是否完成
    
    /**
     * Collects photos reported deleted by the browser; it is null until a deletable browser opens
     * and is set back to null after the result is sent.
     */
    private ArrayList<MyPhoto> mDeletePhotos;  // 删除标识的图片列表
    // 删除图片事件处理器
    public static Handler handler;
    
    /**
     * Dispatches by action name. Returning false tells Cordova the action is not handled. The
     * context is stored first so that results which come back later, from activities or uploads,
     * can still reach the caller.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isSupport = true;
        callbackCtx = callbackContext;
        
        if (action.equals("getCurrentWindowID")) {
            this.getCurrentWindowID(args, callbackContext);
        } else if (action.equals("getRootWindowID")) {
            this.getRootWindowID(args, callbackContext);
        } else if (action.equals("getDeviceInfo")) {
            this.getDeviceInfo(args, callbackContext);
        } else if (action.equals("getDeviceInfoByKey")) {
            this.getDeviceInfoByKey(args, callbackContext);
        } else if (action.equals("uploadImages")) {
            this.uploadImages(args, callbackContext);
        }  else if (action.equals("showAlertDialog")) {
            this.showAlertDialog(args, callbackContext);
        } else if (action.equals("openPhotoBrowser")) {
            this.openPhotoBrowser(args, callbackContext);
        } else if (action.equals("addEventListener")) {
            this.addEventListener(args, callbackContext);
        } else if (action.equals("removeEventListener")) {
            this.removeEventListener(args, callbackContext);
        } else if (action.equals("addEventListeners")) {
            this.addEventListeners(args, callbackContext);
        } else if (action.equals("removeEventListeners")) {
            this.removeEventListeners(args, callbackContext);
        } else if (action.equals("fireEvent")) {
            this.fireEvent(args, callbackContext);
        } else if (action.equals("saveLoginInfo")) {  // 登录成功，保存用户信息
            this.saveLoginInfo(args, callbackContext);
        }
        else {
            isSupport = false;
        }
        
        return isSupport;
    }
    
    /**
     *  获取当前窗口 ID
     *  
     * @param args
     * @param callbackContext
     */
    private void getCurrentWindowID(JSONArray args, CallbackContext callbackContext) {
        // Uses the activity that ActivityManager reports as current; an empty or null windowID
        // answers with an error instead of success.
        MainActivity activity = ActivityManager.getScreenManager().currentActivity();
        if (activity.windowID != null && activity.windowID.length() > 0) {
            // 返回当前指定标识
            callbackContext.success(activity.windowID);
        } else {
            // 错误消息
            callbackContext.error("Window ID is null");
        }
    }
    
    /**
     *  获取根窗口 ID
     *  
     * @param args
     * @param callbackContext
     */
    private void getRootWindowID(JSONArray args, CallbackContext callbackContext) {
        // Same check as getCurrentWindowID, but it uses the root activity, which answers with the
        // first window's ID rather than the one in front.
        MainActivity activity = ActivityManager.getScreenManager().rootActivity();
        if (activity.windowID != null && activity.windowID.length() > 0) {
            // 返回当前指定标识
            callbackContext.success(activity.windowID);
        } else {
            // 错误消息
            callbackContext.error("Window ID is null");
        }
    }
    
    /**
     *  获取设备信息
     *  
     * @param args
     * @param callbackContext
     */
    private void getDeviceInfo(JSONArray args, CallbackContext callbackContext) {
        // Builds a flat string map and returns it JSON-encoded as a string, not as an object, so
        // the caller must parse it; any missing value is sent as "".
        HashMap<String, String> infos = new HashMap<String, String>();
        
        // 操作系统类型、版本
        infos.put("osType", "android");
        infos.put("osVersion", Build.VERSION.RELEASE);
        
        // APP 信息
        String version = null;
        Context context = cordova.getActivity().getApplicationContext();
        
        try {
            // If the package lookup throws, version stays null and is reported as "" below.
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if (version != null && version.length() > 0) {
            infos.put("version", version);
        } else {
            infos.put("version", "");
        }
        
        // 设备标识
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null; that case and an empty string are both sent as "".
        if (deviceID != null && deviceID.length() > 0) {
            infos.put("deviceID", deviceID);
        } else {
            infos.put("deviceID", "");
        }
        
        // 设备 Token
        String deviceToken = (String) SpfUtil.getValue(context, "JPUSH_ID", "");
        // The token is read from SpfUtil under the "JPUSH_ID" key with "" as the default, so it is
        // empty until something has stored it.
        if (deviceToken != null && deviceToken.length() > 0) {
            infos.put("deviceToken", deviceToken);
        } else {
            infos.put("deviceToken", "");
        }
        
        // Web 端版本号
        String webVersion = (String) SpfUtil.getValue(context, MyApplication.WEB_VERSION_KEY, "");
        infos.put("webVersion", webVersion);
        
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the default display's pixel size; a display 1080 wide and 1920 tall gives
        // screenSize "1080*1920", width first.
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        
        // App 在设备上像素尺寸
        infos.put("screenSize", String.format("%d*%d", screenWidth, screenHeight));
        // App 包名称
        infos.put("appID", cordova.getActivity().getPackageName());
        
        JSONObject result =  new JSONObject(infos);
        
        // 返回设备信息字符串
        callbackContext.success(result.toString());
    }
    
    /**
     *  获取设备指定信息
     *  
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getDeviceInfoByKey(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] must exist, or getString throws JSONException. A key outside the listed names
        // still answers success, with "" as the value.
        String key = args.getString(0);

        Context context = cordova.getActivity().getApplicationContext();
        
        // Only an empty key is an error; each branch below gives the same value that getDeviceInfo
        // puts under that key.
        if (key != null && key.length() > 0) {
            String result = "";
            
            if (TextUtils.equals(key, "osType")) {   // 操作系统类型
                result = "android";
            } else if (TextUtils.equals(key, "version")) {   // APP 版本
                PackageManager manager;
                // info stays null when the package lookup throws, which leaves result as "".
                PackageInfo info = null;
                
                try {
                    manager = context.getPackageManager();
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                
                // 取版本号
                if (info != null) {
                    String version = info.versionName;
                    
                    if (version != null && version.length() > 0) {
                        result = version;
                    }
                }
                
            } else if (TextUtils.equals(key, "osVersion")) {   // 操作系统版本
                result = Build.VERSION.RELEASE;
            } else if (TextUtils.equals(key, "deviceID")) {   // 设备标识
                String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                
                if (deviceID != null && deviceID.length() > 0) {
                    result = deviceID;
                }
            } else if (TextUtils.equals(key, "deviceToken")) {   // 设备 Token
                String deviceToken = (String) SpfUtil.getValue(context, "JPUSH_ID", "");
                if (deviceToken != null && deviceToken.length() > 0) result = deviceToken;
            } else if (TextUtils.equals(key, "screenSize")) {   // 屏幕尺寸
                DisplayMetrics dm = new DisplayMetrics();
                cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                
                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;
                
                // App 在设备上像素尺寸
                result = String.format("%d*%d", screenWidth, screenHeight);
            } else if (TextUtils.equals(key, "appID")) {  // 应用包名
                result = cordova.getActivity().getPackageName();
            } else if (TextUtils.equals(key, "webVersion")) {   // Web 端版本
                result = (String) SpfUtil.getValue(context, MyApplication.WEB_VERSION_KEY, "");
            }
            
            // 返回当前指定标识
            callbackContext.success(result);
        } else {
            callbackContext.error("Key is null.");
        }
    }
    
    /**
     *  注册监听事件
     *  
     *  @param args
     *  @param callbackContext
     */
    private void addEventListener(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects [eventName, windowID, callbackFunctionName]. With fewer arguments or an unknown
        // window it does nothing, and no success or error is ever sent.
        if (args.length() >= 3) {
            String eventName = args.getString(0);
            String windowID = args.getString(1);
            String eventCallBackFunName = args.getString(2);
            
            // The listener is attached to the window named in args, not necessarily the current
            // one.
            MainActivity mActivity = ActivityManager.getScreenManager().getActivityByWindowID(windowID);
            if (mActivity != null) {
                // A single-entry map lets this reuse registEvents, the same call that
                // addEventListeners uses for many events.
                HashMap<String, String> ecHM = new HashMap<String, String>();
                ecHM.put(eventName, eventCallBackFunName);
                // 注册监听事件
                mActivity.registEvents(ecHM);
            }
        }
    }
    
    /**
     *  移除监听事件
     *  
     *  @param args
     *  @param callbackContext
     */
    private void removeEventListener(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects [eventName, windowID]; fewer arguments or an unknown window are ignored without
        // a callback.
        if (args.length() >= 2) {
            String eventName = args.getString(0);
            String windowID = args.getString(1);
            
            MainActivity mActivity = ActivityManager.getScreenManager().getActivityByWindowID(windowID);
            if (mActivity != null) {
                mActivity.unregistEvent(eventName);
            }
        }
    }
    
    /**
     *  注册多个监听事件
     *  
     *  @param args
     *  @param callbackContext
     */
    private void addEventListeners (JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects args[0] as {events:[{eventName, eventCallback}, ...]} and args[1] as the window
        // ID. If an event name repeats, the later callback replaces the earlier one in the map.
        if (args.length() >= 2) {
            String windowID = args.getString(1);
            
            MainActivity mActivity = ActivityManager.getScreenManager().getActivityByWindowID(windowID);
            if (mActivity != null) {
                // args[0] must be a JSON object; the cast fails on any other value.
                JSONObject params = (JSONObject) args.get(0);
                JSONArray eventCbs = params.getJSONArray("events");
                
                // 事件CB hash map
                HashMap<String, String> ecHM = new HashMap<String, String>();
                
                // 遍历事件，注册监听
                for (int index = 0; index < eventCbs.length(); index++) {
                    JSONObject ecObj = eventCbs.getJSONObject(index);
                    ecHM.put(ecObj.getString("eventName"), ecObj.getString("eventCallback"));
                }
                
                // 注册监听事件
                mActivity.registEvents(ecHM);
            }
        }
    }
    
    /**
     *  移除多个监听事件
     *  
     *  @param args
     *  @param callbackContext
     */
    private void removeEventListeners(JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Expects args[0] as {eventNames:[...]} and args[1] as the window ID; all names are
        // removed in one unregistEvents call.
        if (args.length() >= 2) {
            String windowID = args.getString(1);
            
            MainActivity mActivity = ActivityManager.getScreenManager().getActivityByWindowID(windowID);
            if (mActivity != null) {
                JSONObject params = (JSONObject) args.get(0);
                JSONArray es = params.getJSONArray("eventNames");
                
                ArrayList<String> eventNames = new ArrayList<String>();
                
                // 遍历事件名称
                for (int index = 0; index < es.length(); index++) {
                    String name = es.getString(index);
                    eventNames.add(name);
                }
                
                // 移除监听事件
                mActivity.unregistEvents(eventNames);
            }
        }
    }
    
    /**
     *  调用事件回调
     *  
     *  @param args
     *  @param callbackContext
     */
    private void fireEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Not bound to a window: the name and parameter go to MyApplication.mHandler as a
        // MESSAGE_CODE_EVENTS message, and no callback is sent here.
        if (args.length() >= 2) {
            String eventName = args.getString(0);
            String param = args.getString(1);
            
            HashMap<String, String> eInfo = new HashMap<String, String>();
            eInfo.put(MyApplication.EVENT_NAME, eventName);
            eInfo.put(MyApplication.EVENT_CALLBACK_PARAM, param);
            
            // obj carries a HashMap keyed by MyApplication.EVENT_NAME and EVENT_CALLBACK_PARAM,
            // and what selects the events branch in the receiving handler.
            Message msg = new Message();
            msg.obj = eInfo;
            msg.what = MyApplication.MESSAGE_CODE_EVENTS;
            MyApplication.mHandler.sendMessage(msg);
        }
    }
    
    /**
     *  保存用户信息
     *  
     *  @params args
     *  @params callbackContext
     */
    private void saveLoginInfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only a string first argument is stored, under MyApplication.USER_INFO; any other input
        // is ignored and no callback is sent.
        if (args.length() > 0 && args.get(0) instanceof String) {
            String loginInfo = args.getString(0);
            SpfUtil.setValue(cordova.getActivity().getApplicationContext(), MyApplication.USER_INFO, loginInfo);
            
            // The notifications run later on the Timer's own background thread, not on the thread
            // that called execute.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                
                @Override
                public void run() {
                    // 通知注册了 update 的广播
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext());
                    
                    // Local broadcast with action "update", seen only by receivers registered with
                    // LocalBroadcastManager in this app.
                    Intent intent=new Intent("update");
                    lbm.sendBroadcast(intent);
                    
                    // After the broadcast, the application handler is also told through
                    // MESSAGE_CODE_UPDATE.
                    Message msg = new Message();
                    msg.what = MyApplication.MESSAGE_CODE_UPDATE;
                    MyApplication.mHandler.sendMessage(msg);
                    // The task runs once, so the timer's thread can end.
                    timer.cancel();
                }
            };
            
            // 延迟3秒执行
            timer.schedule(timerTask, 3000);
        }
    }
    
    /**
     *  选择图片上传
     *  
     *  @param args
     *  @param callbackContext
     */
    private void uploadImages(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each option is reset to its default before it is read, so values from an earlier call
        // never carry over. The user's choice then continues in onItemClick, and the result is
        // delivered later by onActivityResult and upload.
        Context context = cordova.getActivity().getApplicationContext();
        callbackCtx = callbackContext;
        
        // 选择图片参数
        JSONObject params = args.getJSONObject(0);
        
        // 选择图片数量
        selectCount = 0;
        if (params.has("selectCount")) {
            selectCount = params.getInt("selectCount");
        }
        
        // 每次能选择的最大数量
        maxCountPerSelect = 0;
        if (params.has("maxCountPerSelect")) {
            maxCountPerSelect = params.getInt("maxCountPerSelect");
        }
        
        // 是否允许多选
        multiSelect = false;
        if (params.has("multiSelect")) {
            multiSelect = params.getBoolean("multiSelect");
        }
        
        // 相机照片是否可编辑裁减
        cameraCanEdit = false;
        if (params.has("cameraCanEdit")) {
        	cameraCanEdit = params.getBoolean("cameraCanEdit");
        }
        
        // 图片上传云仓库
        bucket = "";
        if (params.has("bucket")) {
            bucket = params.getString("bucket");
        }
        
        // 图片上传存储路径
        uploadDir = "";
        if (params.has("uploadDir")) {
            uploadDir = params.getString("uploadDir");
        }
        
        // Both bucket and uploadDir must be non-empty; otherwise no sheet is shown and the caller
        // gets an error at once.
        if (!TextUtils.isEmpty(uploadDir) && !TextUtils.isEmpty(bucket)) {
            // The dialog ID "uploadImages" is what onItemClick matches to take the album/camera
            // branch.
            menuView = new ActionSheet(cordova.getActivity());
            menuView.setDialogID("uploadImages");
            context.setTheme(R.style.ActionSheetStyleIOS7);
            menuView.setCancelButtonTitle("取消");
            // 选择相册、相机，上传图片
            menuView.addItems("相册","相机");
            menuView.setItemClickListener(this);
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        } else {
            callbackContext.error("uploadDir or bucket is null.");
        }
    }
    
    /**
     *  显示 Alert Dialog
     *  
     *  @param args
     *  @param callbackContext
     */
    private void showAlertDialog(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects [phone, message, scriptCallback]. With fewer than three arguments nothing is
        // shown and no callback is sent.
        Context context = cordova.getActivity().getApplicationContext();
        callbackCtx = callbackContext;
        
        if (args.length() >= 3) {
            this.phone = args.getString(0);
            // Empty values are normalized to "", so onItemClick can build its URIs without null
            // checks on phone.
            if (this.phone == null || TextUtils.isEmpty(this.phone)) {
                phone = "";
            }
            
            this.msgContent = args.getString(1);
            if (this.msgContent == null || TextUtils.isEmpty(this.msgContent)) {
                msgContent = "";
            }
            
            this.sysMsgCallback = args.getString(2);
            if (this.sysMsgCallback == null || TextUtils.isEmpty(this.sysMsgCallback)) {
                sysMsgCallback = "";
            }
            
            menuView = new ActionSheet(cordova.getActivity());
            menuView.setDialogID("showAlertDialog");
            context.setTheme(R.style.ActionSheetStyleIOS7);
            menuView.setCancelButtonTitle("取消");
            // 选择电话、短信或系统消息
            menuView.addItems("电话", "手机短信", "系统消息(免费)");
            menuView.setItemClickListener(this);
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        }
    }
    
    /**
     *  打开照片浏览器
     *  
     *  @param args
     *  @param callbackContext
     */
    private void openPhotoBrowser(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Reads images (each needs a url; id is optional), selectedIndex, bucket, canDelete and
        // canSave, then starts PhotoBrowserActivity. Only a deletable browser can answer the
        // callback, through the static handler once the browser is dismissed.
        callbackCtx = callbackContext;

        // 图片列表
        ArrayList<MyPhoto> imageList = new ArrayList<MyPhoto>();
        // 默认选中的图片索引
        int index = 0;
        // 图片上传存储路径
        String bucket = "";
        
        // 图片浏览器参数
        JSONObject params = args.getJSONObject(0);
        
        // 转译图片列表
        if (params.has("images")) {
            // getString("url") throws JSONException when an entry has no url, which aborts the
            // whole call.
            JSONArray array = params.getJSONArray("images");

            for (int i = 0; i < array.length(); i++) {
                JSONObject image = array.getJSONObject(i);
                String id = "";
                
                // 图片 ID
                if (image.has("id")) {
                    id = image.getString("id");
                }
                
                // 图片地址
                String url = image.getString("url");
                
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                
                // MyPhoto is placed in the bundle with putParcelableArrayList, so it must be
                // Parcelable.
                MyPhoto photo = new MyPhoto(id, url);
                imageList.add(photo);
            }
        }
        
        // 默认选中的图片索引
        if (params.has("selectedIndex")) {
            // The index is passed through without range checks.
            index = params.getInt("selectedIndex");
        }
        
        // With no images only a toast is shown, and the callback is never answered.
        if (imageList.size() <= 0) {
            Toast.makeText(cordova.getActivity(), "没有图片噢", Toast.LENGTH_SHORT).show();
        } else {
            bucket = "";
            if (params.has("bucket")) {
                bucket = params.getString("bucket");
            }
            
            // 照片浏览器是否可删除
            boolean canDelete = false;
            if (params.has("canDelete")) {
                canDelete = params.getBoolean("canDelete");
            }
            
            // 照片浏览器是否可保存
            boolean canSave = false;
            if (params.has("canSave")) {
                canSave = params.getBoolean("canSave");
            }
            
            // 创建 Intent 对象
            Intent intent = new Intent(cordova.getActivity(), PhotoBrowserActivity.class);
            
            // Bundle 对象
            Bundle bundle = new Bundle();
            // PhotoBrowserActivity reads these bundle keys; callbackID ties it to this call.
            bundle.putParcelableArrayList("image_list", imageList);
            bundle.putInt("image_select_index", index);
            bundle.putString("bucket", bucket);
            bundle.putBoolean("canDelete", canDelete);
            bundle.putBoolean("canSave", canSave);
            bundle.putString("callbackID", callbackContext.getCallbackId());
            
            intent.putExtras(bundle);
            
            // 加载 PhotoBrowserActivity
            cordova.getActivity().startActivity(intent);
            
            // A final copy, because the anonymous Handler can only capture final locals.
            final boolean finalCanDelete = canDelete;
            // The handler is static. Every call that can delete replaces it and empties the list,
            // so delete and dismiss events report to this call's callbackContext.
            if (finalCanDelete) {
                if (mDeletePhotos == null) {
                    mDeletePhotos = new ArrayList<MyPhoto>();
                } else {
                    mDeletePhotos.clear();
                }

                // Messages posted to this static handler are collected into mDeletePhotos until
                // the dismiss message arrives.
                handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // 处理消息
                        HashMap<String, String> messageInfo = (HashMap<String, String>) msg.obj;

                        // 图片 ID 和地址
                        String imageID = messageInfo.get(IMAGE_ID);
                        String imageUrl = messageInfo.get(IMAGE_URL);

                        switch (msg.what) {
                            case DELETE_IMAGE_EVENT_CODE:   // 删除图片事件

                                // Deletions with an empty or null URL are ignored.
                                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                                    MyPhoto photo = new MyPhoto(imageID, imageUrl);
                                    mDeletePhotos.add(photo);
                                }
                                break;

                            case DISMISS_PHOTO_BROWSER_EVENT_CODE:   // 关闭图片浏览器事件

                                // 存在最新删除的图片并且关闭前依然为 canDelete 状态
                                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                                    // A dismiss message may also carry one last deletion, which is
                                    // added before the list is sent.
                                    MyPhoto photo = new MyPhoto(imageID, imageUrl);
                                    mDeletePhotos.add(photo);
                                }

                                // The result is sent and the session state is cleared only when at
                                // least one deletion was collected. Without deletions, the handler
                                // and list are kept until the next call and no result is sent.
                                if (finalCanDelete && mDeletePhotos.size() > 0) {
                                    // Each collected photo becomes {id, url}; with one photo whose
                                    // id is "3" and url "u" the result is
                                    // {"images":[{"id":"3","url":"u"}]}.
                                    JSONArray jsonArray = new JSONArray();

                                    // 生成删除图片列表 JSON 对象
                                    for (int i = 0; i < mDeletePhotos.size(); i++) {
                                        MyPhoto myPhoto = mDeletePhotos.get(i);
                                        HashMap<String, String> p = new HashMap<String, String>();
                                        p.put("id", myPhoto.getId());
                                        p.put("url", myPhoto.getUrl());
                                        JSONObject photoObj = new JSONObject(p);
                                        jsonArray.put(photoObj);
                                    }

                                    String resultInfo = "{\"" + "images" + "\":" + jsonArray.toString() + "}";
                                    // 成功返回删除图片列表
                                    callbackContext.success(resultInfo);

                                    // Both are cleared once the result is sent.
                                    mDeletePhotos = null;
                                    handler = null;
                                }

                                break;

                            default:
                                break;
                        }
                    }

                };
            }
        }
    }
    
    /**
     *  ActionSheet 点击事件
     */
    @Override
    public void onItemClick(int itemPosition) {
        // Ignored when no sheet has been shown; otherwise the dialog ID set when the sheet was
        // built chooses the branch.
        if (menuView != null) {
            if (menuView.getDialogID().equals("showAlertDialog")) {
                if (itemPosition == 0) {  // 拨打电话
                    // ACTION_CALL dials the number directly instead of opening the dialer, which
                    // needs the CALL_PHONE permission.
                    Intent tel = new Intent(Intent.ACTION_CALL , Uri.parse("tel:" + phone));
                    cordova.getActivity().startActivity(tel);
                } else if (itemPosition == 1) {   // 发送短信
                    // SENDTO with an sms: URI opens a messaging app addressed to phone, with
                    // sms_body prefilled.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+ phone));
                    String sendMsg = "";
                    if (this.msgContent != null && !TextUtils.isEmpty(msgContent)) {
                        sendMsg = msgContent;
                    }
                    intent.putExtra("sms_body", sendMsg);
                    cordova.getActivity().startActivity(intent);
                } else if (itemPosition == 2) {   // 软件内发送消息
                    if (this.sysMsgCallback != null && !TextUtils.isEmpty(sysMsgCallback)) {
                        // webView is the plugin's CordovaWebView. It is copied to a final local
                        // for the Runnable, and loadUrl runs on the UI thread.
                        final CordovaWebView webview = webView;
                        cordova.getActivity().runOnUiThread(new Runnable()  {

                            @Override
                            public void run() {
                                // A javascript: URL runs the stored string as script in the
                                // current page, so sysMsgCallback must be valid JavaScript.
                                webview.loadUrl("javascript:" + sysMsgCallback);
                            }
                        });
                    }
                }
            } else if (menuView.getDialogID().equals("uploadImages")) {
                if (itemPosition == 0) {   // 从相册选择图片
                    // Opens the multi-image chooser. Its result returns to onActivityResult under
                    // PICK_PICTURE with paths in MULTIPLEFILENAMES.
                    Intent intent = new Intent(cordova.getActivity(), MultiImageChooserActivity.class);
                    
                    // 期望尺寸与图片质量
                    int width = 0;
                    int height = 0;
                    // Width and height 0 with quality 40 are handed to the chooser as its size and
                    // quality settings.
                    int quality = 40;
                    int max = 0;
                    // Worked cases: selectCount 5 with multiSelect true gives max 5; multiSelect
                    // false always gives 1; selectCount -1 with multiSelect true gives max 0 and
                    // INFINITE_SELECT true.
                    if (selectCount > 0) max = selectCount;

                    if (!multiSelect) max = 1;
                    
                    // 无限选择
                    boolean isInfiniteSelect = false;
                    if(selectCount < 0 ) isInfiniteSelect = true;
                    
                    intent.putExtra("MAX_IMAGES", max);  // 图片选择张数
                    intent.putExtra("MAX_IMAGES_PER_SELECT", maxCountPerSelect);  // 每次选择图片张数
                        intent.putExtra("INFINITE_SELECT", isInfiniteSelect);  // 是否可无限选择
                    intent.putExtra("WIDTH", width);
                    intent.putExtra("HEIGHT", height);
                    intent.putExtra("QUALITY", quality);

                    if (cordova != null) {
                        cordova.startActivityForResult(this, intent, PICK_PICTURE);
                    }
                } else if (itemPosition == 1) {   // 拍照
                    Intent intent = new Intent();

                    //调用照相机拍照
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    takePictureUUID = UUID.randomUUID().toString();
                    // The camera writes to this DCIM JPEG. Its Uri is kept in imageUri because
                    // onActivityResult reads the photo from that path rather than from the
                    // returned Intent.
                    File photo = createCaptureFile(0);
                    // 获取图片uri
                    imageUri = Uri.fromFile(photo);
                    //将照片保存下来
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    if (cordova != null) {
                        cordova.startActivityForResult(this, intent, TAKE_PICTURE);
                    }
                }
            }
        }
    }
    
    /**
     * Replaces any file at fileUri with the bitmap as a JPEG at quality 70. Any exception recycles
     * the bitmap and is not reported, so callers cannot tell whether the write happened.
     */
    public void saveFile(Bitmap bm, String fileUri) {
        if(bm != null) {
          try
          {
            File dirFile = new File(fileUri);
            // The old file is deleted first so the new stream writes a fresh file in its place.
            if(dirFile.exists()){
                dirFile.delete();
            }
            File myCaptureFile = new File(fileUri);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            bos.flush();
            bos.close();
    
          } catch (Exception e) {
              if (!bm.isRecycled()) {
                  bm.recycle();
              }
              System.gc();
          }
        }
    }
    
    /**
     * encodingType 0 gives a .jpg and 1 a .png; any other value throws IllegalArgumentException.
     * The name is the current time in milliseconds, such as "<millis>.jpg", in the public DCIM
     * folder.
     */
    private File createCaptureFile(int encodingType) {
        // 保存到SD卡
        File photo  = null;
        File newDir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdir creates only the last folder level, not any missing parents.
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        
        if (encodingType == 0) {
            photo = new File(newDir, File.separator + System.currentTimeMillis() + ".jpg");
        } else if (encodingType == 1) {
            photo = new File(newDir, File.separator + System.currentTimeMillis() + ".png");
        }else{
            throw new IllegalArgumentException("Invalid Encoding Type: " + encodingType);
        }
        return photo;
    }
    
    /**
     * 从相册、相机获取图片的回调
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK and RESULT_CANCELED are ignored. A camera shot goes
        // TAKE_PICTURE, then an optional crop under CROP_PICTURE, then upload; a gallery pick goes
        // straight to upload.
        if (resultCode == Activity.RESULT_OK) {
            LinkedHashMap<String, String> fileInfo;
            // Both the camera result and the crop result come through here; cropHasLoad tells them
            // apart when cameraCanEdit is set.
            if (requestCode == TAKE_PICTURE || requestCode == CROP_PICTURE) {
                // imageUri is the file from the last camera launch. For CROP_PICTURE, imageUrl
                // still points to the uncropped photo, and the cropped path is picked below.
                imageUrl = imageUri.getPath();  // 相机照片

                // 返回的是相机照片
                if (cameraCanEdit && !cropHasLoad) {   // 允许裁剪且是新裁剪请求
                	// The first camera result with editing allowed launches the crop into a new
                	// DCIM file and returns. The crop's result then comes back here with
                	// cropHasLoad true and skips this block.
                	cropPictureUUID = UUID.randomUUID().toString();
                	File cropphoto = createCaptureFile(0);
                    cropImageUri = Uri.fromFile(cropphoto);
                	// 裁剪图片
                	Intent intent = new Intent("com.android.camera.action.CROP");
                	// The crop reads the camera file and writes to cropImageUri, leaving the
                	// original photo in place.
                	intent.setDataAndType(imageUri, "image/*");
                	intent.putExtra("crop", "true");
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
				    // A 1:1 aspect with an 800 by 800 output, so the cropped image is square.
				    intent.putExtra("aspectX", 1);
				    intent.putExtra("aspectY", 1);
				    intent.putExtra("outputX", 800);
				    intent.putExtra("outputY", 800);
				    intent.putExtra("outputFormat", "JPEG");
				    intent.putExtra("noFaceDetection", true);
				    intent.putExtra("return-data", true);
				    
				    cordova.startActivityForResult(this, intent, CROP_PICTURE);
                    // Set after the launch; the CROP_PICTURE result that follows then reaches the
                    // decode and upload steps.
                    cropHasLoad = true;
				    // Returning here stops the uncropped photo from being uploaded.
				    return;
                }

                // 初始化数据结构
                fileInfo = new LinkedHashMap<String, String>();
                // The upload uses the camera path unless this result came from the crop, in which
                // case it uses the crop output.
                String finalImgUrl = imageUrl;
                
                if (requestCode == CROP_PICTURE) {
                    finalImgUrl = cropImageUri.getPath();
                }
                
                try {
                    WindowManager wm = (WindowManager) cordova.getActivity().getSystemService(Context.WINDOW_SERVICE);
                    
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inSampleSize 2 halves each side: a 4000x3000 photo decodes as 2000x1500, and
                    // RGB_565 stores that in 2 bytes per pixel, 6,000,000 bytes in all.
                    opts.inSampleSize = 2;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    
                    FileInputStream in = new FileInputStream(finalImgUrl);
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
                    in.close();
                    
                    /**
                     * 读取照片的 exif 信息，进行照片角度纠正
                     */
                    Bitmap souceBitmap = null;
                    // The EXIF rotation is applied in memory, and saveFile writes the result back
                    // over the same path, so the upload sends a downsampled, upright JPEG.
                    int rotateDegree = com.renvimex.cloudcourse.Utils.readPictureDegree(finalImgUrl);
                    if (rotateDegree != 0) {
                        souceBitmap = com.renvimex.cloudcourse.Utils.rotateBitmapByDegree(bitmap, rotateDegree); 
                    } else {
                        souceBitmap = bitmap;
                    }
                    
                    // 保存文件
                    saveFile(souceBitmap, finalImgUrl);
                    
                    // 照片信息
                    fileInfo.put(finalImgUrl, "");
                } catch (Exception e) {
                    // If decoding or saving fails, the path is not added, fileInfo stays empty and
                    // upload is called with nothing to send.
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            } else {   // 从相册获取
                // 事件参数初始化
                fileInfo = new LinkedHashMap<String, String>();
                // 从相册获取图片地址
                ArrayList<String> selectedImages = data.getStringArrayListExtra("MULTIPLEFILENAMES");
                
                // Each path is a key with "" as its value, meaning not uploaded yet; a duplicate
                // path collapses to one entry.
                for (String imgUri : selectedImages) {
                    // 添加到图片输出参数中
                    fileInfo.put(imgUri, "");
                }
            }
            
            // 开始上传
            upload(fileInfo);
            // Cleared after each upload so the next camera shot can be cropped again.
            cropHasLoad = false;
        } 
        // 用户取消
        else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled crop also clears the flag. The caller gets the chooser's ERRORMESSAGE as
            // an error when data is present, or else an empty array as success.
            cropHasLoad = false;
            if (data != null) {
                String error = data.getStringExtra("ERRORMESSAGE");
                callbackCtx.error(error);
            } else {
                JSONArray res = new JSONArray();
                callbackCtx.success(res);
            }
        }
    }

    /**
     * Keys of images are local paths, and values start as "" and become public URLs on success.
     * Each image goes to one single-thread executor, and the finished count decides when the
     * caller is answered.
     */
    private void upload(final LinkedHashMap<String, String> images) {
        final OSSService ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(cordova.getActivity().getApplicationContext());
        // 设置阿里云OSS accessKeyId和AccessKeySecret
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                    String ossHeaders, String resource) {
                // The signed string joins method, MD5, content type and date with newlines, then
                // appends the OSS headers and resource directly.
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
                        + ossHeaders + resource;
                return OSSToolKit.generateToken(accessKey, screctKey, content);
            }
        });
        ossService.setGlobalDefaultHostId("oss-cn-shenzhen.aliyuncs.com");
        // Objects uploaded through this service default to public read, so their resource URLs can
        // be opened directly.
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ); // 存储空间访问权限
        // 上传进度条对话框
        final MaterialDialog dialog = new MaterialDialog.Builder(cordova.getActivity())
            .title("正在上传")
            .content("请稍后...")
            .progress(true, 0)
            .show();
        // Outside taps and the back key (consumed by returning true) cannot close the dialog, so
        // it stays until the uploads finish.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Number of distinct paths; each finished upload, failed or not, counts toward it.
        final int count = images.keySet().size();
        // One-element arrays let the anonymous callbacks update shared counters that must be
        // final.
        final double[] finalTotalProgress = { 0 };
        // 传递给上传回调块，确保 OnSuccess 块里 callbackCtx 和 bucket 参数不为空
        final CallbackContext cctx  = callbackCtx;
        final String bucketName = bucket;
        
        final int[] progressCount = { 0 };
        // An image that cannot be opened or uploaded counts as finished too. When it is the last
        // one, the caller gets the URLs that were uploaded, or an error when there are none.
        final Runnable failed = new Runnable() {

            @Override
            public void run() {
                progressCount[0]++;
                if (progressCount[0] >= count) {
                    dialog.dismiss();
                    // Removes the entries still holding "", the images that never uploaded. With 3
                    // images and 1 failure, url_list holds 2 URLs.
                    images.values().removeAll(Collections.singleton(""));
                    if (images.isEmpty()) {
                        cctx.error("upload failed.");
                    } else {
                        JSONArray uploaded = new JSONArray(images.values());
                        cctx.success(new JSONObject(Collections.singletonMap("url_list", uploaded)).toString());
                    }
                }
            }
        };
        // With no images nothing is queued, so the dialog is closed here and no result is sent.
        if (count <= 0) dialog.dismiss();
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

        for (final String imgPath : images.keySet()) {
            // 开启单线程池进行图片上传操作
            singleThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    String path = imgPath;

                    if (path.startsWith("file://")) {
                        path = path.substring(7);
                    }

                    // 图片名称
                    String type = path
                        .substring(path.lastIndexOf('.') + 1, path.length())
                        .toLowerCase();
                    // The type is the lowercased text after the last dot, so "/sdcard/IMG.JPG"
                    // gives "jpg"; a path with no dot gives the whole path as the type.
                    String fileName = String.format("%s.%s", UUID.randomUUID(), type);
                    // The object key is uploadDir plus a random UUID, e.g. "avatars/<uuid>.jpg", so
                    // images set up in the same millisecond still get keys of their own.
                    String key = String.format("%s/%s", uploadDir, fileName);
                    Log.d("fileName", fileName);
                    // This local OSSBucket shadows the bucket field; it is looked up by the name
                    // captured when upload began.
                    OSSBucket bucket = ossService.getOssBucket(bucketName);
                    final OSSFile imagefFile = ossService.getOssFile(bucket, key);

                    try {
                        // The content type is sent as "image/" plus the extension, such as
                        // "image/jpg".
                        imagefFile.setUploadFilePath(path, String.format("image/%s", type));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        failed.run();
                        return;
                    }

                    imagefFile.uploadInBackground(new SaveCallback() {

                        @Override
                        public void onSuccess(String objectKey) {
                            progressCount[0]++;
                            
                            // 处理返回的命名空间地址
                            String imageUrl = "";
                            
                            if (MyApplication.aliyunImageDomain != null && 
                                MyApplication.aliyunImageDomain.length() > 0 &&
                                MyApplication.cloudCourseImageDomain != null &&
                                MyApplication.cloudCourseImageDomain.length() > 0) { // 已经获取到图片云仓库指定域名
                                // When both domains are known, the bucket's host is swapped for
                                // the app's image domain in the returned URL; otherwise the raw
                                // resource URL is used.
                                imageUrl = imagefFile.getResourceURL().replace(MyApplication.aliyunImageDomain, MyApplication.cloudCourseImageDomain);
                            } else {
                                imageUrl = imagefFile.getResourceURL();
                            }
                            
                            // 记录上传后的图片地址
                            images.put(imgPath, imageUrl);

                            // The result is sent when this success brings the finished count to
                            // count (a failure that does so answers in failed). url_list follows
                            // the LinkedHashMap insertion order, i.e. the order the images were
                            // selected.
                            if (progressCount[0] >= count) {  // 所有图片上传完成
                                dialog.dismiss();
                                // 返回参数值
                                HashMap<String, JSONArray> resultHm = new HashMap<String, JSONArray>();
                                // 上传成功的图片数组
                                JSONArray successUploadImages = new JSONArray();
                                
                                // 生成成功上传的 JSON 格式的图片数组
                                for (String value : images.values()) {
                                    // Images that have not finished or have failed still hold "",
                                    // and are left out.
                                    if (value != null && !TextUtils.isEmpty(value)) {
                                        successUploadImages.put(value);
                                    }
                                }
                                
                                resultHm.put("url_list", successUploadImages);
                                
                                // 选择图片成功回调
                                cctx.success(new JSONObject(resultHm).toString());
                            }
                        }

                        @Override
                        public void onProgress(String objectKey, int byteCount, int totalSize) {
                            // Worked example: count 4, progressCount 1, 50 of 100 bytes sent gives
                            // 0.25 + 0.25 × 0.5 = 0.375, shown as 37％.
                            finalTotalProgress[0] = progressCount[0] * 1.0 / count
                                    + 1.0 / count * byteCount / totalSize;

                            // onProgress may not run on the UI thread, so the dialog text is
                            // updated through runOnUiThread.
                            cordova.getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.setContent(String.format("请稍后...%d％",
                                            (int) (finalTotalProgress[0] * 100)));
                                }
                            });
                        }

                        @Override
                        public void onFailure(String objectKey, OSSException ossException) {
                            // Failures also count toward completion, and the last one to finish
                            // answers the caller.
                            failed.run();
                            
                            if (ossException.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION) {
                                ossException.printStackTrace();
                                ossException.getObjectKey(); // 文件名
                                ossException.getMessage(); // 错误信息
                                ossException.toString(); // 打印所有错误信息
                                ossException.getException(); // 本地异常信息
                            }
                        }
                    });
                }
            });
        }
        // The queued tasks still run; the thread ends after them.
        singleThreadExecutor.shutdown();
    }
    
}
