/*
 * Keeps a process-wide static stack of MainActivity windows and offers lookups and closings over
 * it; the bottom is the first window pushed and the top the most recent. Windows are matched
 * either by windowID through TextUtils.equals or by object identity through remove and indexOf.
 * Closing an entry removes it from the stack and then calls finish on it. The stack stays null
 * until pushActivity or setActivityStack supplies one.
 */
package com.renvimex.plugins.windows;

import android.text.TextUtils;

import com.renvimex.cloudcourse.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityManager {
    private static ActivityManager instance;

    public static Stack<MainActivity> activityStack;

    private ActivityManager() {

    }

    public static ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public static Stack<MainActivity> getActivityStack() {
        return ActivityManager.activityStack;
    }

    public static void setActivityStack(Stack<MainActivity> activityStack) {
        ActivityManager.activityStack = activityStack;
    }

    // remove activity from stack and close it, if destActivity is null, does nothing
    public void popActivity(MainActivity destActivity) {
        if(destActivity != null) {
            activityStack.remove(destActivity);
            destActivity.finish();
        }
    }

    // close all activities above destActivity, not including destActivity. as a result, the current Activity is destActivity
    public void popToActivity(MainActivity destActivity) {
        // Pops from the top until the top's windowID equals destActivity's; if none matches, the
        // whole stack is closed and the loop ends when currentActivity returns null.
        while (true) {
            MainActivity activity = currentActivity();
            if(activity == null) {
                break;
            }
            if(TextUtils.equals(destActivity.windowID, activity.windowID)) {
                break;
            }
            popActivity(activity);
        }
    }

    public MainActivity parentActivity(MainActivity destActivity) {
        MainActivity parent = null;
        // indexOf gives -1 for an absent entry and 0 for the root, so both yield null; for [A, B,
        // C], B yields A.
        int index = activityStack.indexOf(destActivity);
        if(index > 0) {
            parent = activityStack.elementAt(index - 1);
        }
        return parent;
    }

    /**
     * The top is the last element, the most recently pushed window; an empty stack gives null.
     */
    public MainActivity currentActivity() {
        MainActivity activity = null;
        if(!activityStack.empty()) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    // first activity in the stack that is marked active
    public MainActivity currentActiveActivity() {
        MainActivity activeActivity = null;
        // Stack iteration runs bottom to top, so this returns the oldest active entry, not the
        // topmost.
        for (MainActivity activity : activityStack) {
            if(activity.isActive) {
                activeActivity = activity;
                break;
            }
        }
        return activeActivity;
    }

    public MainActivity rootActivity() {
        MainActivity activity = null;
        if(!activityStack.empty()) {
            activity = activityStack.firstElement();
        }

        return activity;
    }

    public void pushActivity(MainActivity mainActivity) {
        if(activityStack == null) {
            activityStack = new Stack<MainActivity>();
        }
        activityStack.add(mainActivity);
    }

    /**
     * Closes from the top until an entry whose runtime class is exactly cls, since
     * getClass().equals rejects subclasses; if none matches, every entry is closed.
     */
    public void popAllActivityExceptOne(Class cls) {
        while (true) {
            MainActivity activity = currentActivity();
            if(activity == null) {
                break;
            }
            if(activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }

    public void popAllActivity() {

        // Iterates a copy because popActivity removes from activityStack while the loop runs.
        for (MainActivity activity : new ArrayList<MainActivity>(activityStack)) {
            popActivity(activity);
        }
    }

    /**
     * Drops the entry without calling finish.
     */
    public void removeActivityFromStack(MainActivity activity) {
        activityStack.remove(activity);
    }

    public void popAllActivityExceptOne(MainActivity activity) {
        // Removes and finishes every entry whose windowID differs and keeps every match; i--
        // offsets the shift after remove. For [A, B, C] keeping B: A goes at 0, i returns to 0, B
        // stays, C goes at 1.
        for (int i = 0; i < activityStack.size(); i++) {
            MainActivity element = activityStack.get(i);
            if(!TextUtils.equals(element.windowID, activity.windowID)) {
                activityStack.remove(i);
                i--;
                element.finish();
            }
        }
    }

    public void popActivityByWindowID(String windowID) {
        // An unknown windowID gives null, which popActivity ignores.
        MainActivity destActivity = getActivityByWindowID(windowID);
        popActivity(destActivity);
    }

    public MainActivity getActivityByWindowID(String windowID) {
        MainActivity destActivity = null;

        for (MainActivity activity : activityStack) {
            if(TextUtils.equals(windowID, activity.windowID)) {
                destActivity = activity;
                break;
            }
        }

        return destActivity;
    }


}
