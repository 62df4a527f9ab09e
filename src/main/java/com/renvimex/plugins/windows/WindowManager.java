/*
 * Serves JavaScript calls through Cordova that open, close and refresh app windows, each window
 * being a MainActivity tracked in ActivityManager's stack. execute routes an action name to a
 * handler. The handler reads its arguments from the JSONArray, acts on the stack or on the hosting
 * activity, and answers through the CallbackContext. The latest CallbackContext is also kept in a
 * field so that onActivityResult can reply later.
 */
package com.renvimex.plugins.windows;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvimex.cloudcourse.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowManager extends CordovaPlugin {
    /**
     * Overwritten by every execute call, so onActivityResult answers whichever call came last.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean success = true;
        this.callbackContext = callbackContext;

        if (action.equals("openWindow")) {
            this.openWindow(args, callbackContext);
        } else if(action.equals("closeCurrentWindow")){
            this.closeCurrentWindow(args, callbackContext);
        } else if(action.equals("closeWindow")){
            this.closeWindow(args, callbackContext);
        } else if(action.equals("refreshCurrentWindow")){
            this.refreshCurrentWindow(args, callbackContext);
        } else if(action.equals("refreshWindow")){
            this.refreshWindow(args, callbackContext);
        }else if(action.equals("logout")) {
            this.logout(args, callbackContext);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Expects args [path, options]; options that are not a JSONObject leave every flag at its
     * default.
     */
    private void openWindow(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String path = args.getString(0);
        Object webPageParams = args.get(1);

        Boolean showNavigationBar = true;
        Boolean showBackButton = true;
        Boolean refreshParentAfterClose = false;
        Boolean popParent = false;
        Boolean popAll = false;
        Boolean showRefreshButton = false;
        String title = null;

        // Flags are read with getString, so a JSON boolean and a string both work. Only the exact
        // text "false" clears a default true here, and in the blocks below only "true" sets a
        // default false; for example, "showNavigationBar": "no" keeps the bar.
        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("showNavigationBar")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("showNavigationBar"), "false")) {
                    showNavigationBar = false;
                }
            }
        }

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("showBackButton")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("showBackButton"), "false")) {
                    showBackButton = false;
                }
            }
        }

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("title")) {
                // An empty title leaves title null, so no navTitle extra is sent.
                if (!TextUtils.isEmpty(((JSONObject) webPageParams).getString("title"))) {
                    title = ((JSONObject) webPageParams).getString("title");
                }
            }
        }

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("popParent")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("popParent"), "true")) {
                    popParent = true;
                }
            }
        }

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("popAll")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("popAll"), "true")) {
                    popAll = true;
                }
            }
        }

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("refreshParentAfterClose")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("refreshParentAfterClose"), "true")) {
                    refreshParentAfterClose = true;
                }
            }
        }

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("showRefreshButton")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("showRefreshButton"), "true")) {
                    showRefreshButton = true;
                }
            }
        }

        // The calling window, which launches the new one.
        MainActivity currActivity = (MainActivity)this.cordova.getActivity();
        Intent intent = new Intent(this.cordova.getActivity(), MainActivity.class);
        intent.putExtra("showNavigationBar", showNavigationBar);
        intent.putExtra("showBackButton", showBackButton);
        intent.putExtra("showRefreshButton", showRefreshButton);

        if(title != null && !TextUtils.isEmpty(title)) {
            intent.putExtra("navTitle", title);
        }

        intent.putExtra("path", path);

        // popAll starts the new window in a cleared task, finishes and removes every other stacked
        // window, and drops the caller from the stack without finishing it; the caller is finished
        // after startActivity below.
        if(popAll) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityManager.getScreenManager().popAllActivityExceptOne(currActivity);
            ActivityManager.getScreenManager().removeActivityFromStack(currActivity);
        }

        if(refreshParentAfterClose) {
            currActivity.mRefreshAfterChildClose = true;
        }

        currActivity.startActivity(intent);

        // popParent finishes only the caller and leaves the rest of the stack in place.
        if(popAll || popParent) {
            currActivity.finish();
        }

        // The reply carries the caller's windowID, not the new window's.
        callbackContext.success(currActivity.windowID);
    }

    private void closeWindow(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String windowID = args.getString(0);

        // An empty ID is rejected before any lookup.
        if(windowID == null || windowID.length() <= 0) {
            callbackContext.error("can not find the window");
            return ;
        }

        ActivityManager.getScreenManager().getActivityByWindowID(windowID);
        // An ID with no matching window still ends in success, because popActivity ignores null.
        ActivityManager.getScreenManager().popActivityByWindowID(windowID);

        callbackContext.success();
    }

    /**
     * Expects args [options]; refreshParent set to "true" refreshes the window below the top
     * before the top is closed.
     */
    private void closeCurrentWindow(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Object webPageParams = args.get(0);

        Boolean refreshParent = false;

        if(webPageParams instanceof JSONObject) {
            if(((JSONObject) webPageParams).has("refreshParent")) {
                if (TextUtils.equals(((JSONObject) webPageParams).getString("refreshParent"), "true")) {
                    refreshParent = true;
                }
            }
        }

        // Acts on the top of the stack, which need not be the activity hosting this plugin.
        MainActivity destActivity = ActivityManager.getScreenManager().currentActivity();
        if(destActivity == null) {
            callbackContext.error("can not find the window");
        } else {
            if(refreshParent) {
                // When the top is the root, parent is null and nothing is refreshed.
                MainActivity parent = ActivityManager.getScreenManager().parentActivity(destActivity);
                if(parent != null) {
                    parent.refresh();
                }
            }

            ActivityManager.getScreenManager().popActivity(destActivity);
            callbackContext.success();
        }
    }

    private void refreshWindow(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String windowID = args.getString(0);

        if(windowID == null || windowID.length() <= 0) {
            callbackContext.error("can not find the window");
            return ;
        }

        // Refreshes the first window from the bottom that has this ID.
        MainActivity foundedActivity  = ActivityManager.getScreenManager().getActivityByWindowID(windowID);

        if(foundedActivity != null) {
            foundedActivity.refresh();
            callbackContext.success();
        } else {
            callbackContext.error("can not find the window");
        }
    }

    private void refreshCurrentWindow(JSONArray args, CallbackContext callbackContext) {
        MainActivity currentActivity  = ActivityManager.getScreenManager().currentActivity();

        if(currentActivity != null) {
            currentActivity.refresh();
            callbackContext.success();
        } else {
            callbackContext.error("can not find the window");
        }
    }

    /**
     * Replaces every window with one index.html window that has no navigation bar and no back
     * button, started in a cleared task.
     */
    private void logout(JSONArray args, CallbackContext callbackContext) {
        Activity activity = this.cordova.getActivity();
        // The casts below need the hosting activity to be a MainActivity.
        if(activity == null || !(activity instanceof MainActivity)) {
            callbackContext.error("cordova.getActivity() is null or not a MainActivity");
            return ;
        }
        // Other windows are finished and removed; the host is only dropped from the stack here and
        // is finished after the new window starts.
        ActivityManager.getScreenManager().popAllActivityExceptOne((MainActivity)activity);
        ActivityManager.getScreenManager().removeActivityFromStack((MainActivity)activity);
        Intent intent = new Intent(this.cordova.getActivity(), MainActivity.class);
        intent.putExtra("showNavigationBar", false);
        intent.putExtra("showBackButton", false);
        intent.putExtra("path", "index.html");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        callbackContext.success();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if(resultCode == Activity.RESULT_OK){
            if(intent != null) {
                MainActivity currActivity =  ActivityManager.getScreenManager().currentActivity();
                callbackContext.success(currActivity.windowID);
            }
        }

    }
}
