/*
 * One instance shared by the whole process keeps a set of the visible activities. It calls its
 * listeners only at the two edges: when the first activity becomes visible and when the last one
 * leaves. Activities must report each start and each stop in pairs. A repeated report for the same
 * activity changes nothing, because the set ignores duplicates.
 */
package com.renvimex.cloudcourse;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells its listeners when the app goes from no visible activity to one (IN_FOREGROUND) and back
 * (IN_BACKGROUND). Activities report from onStart and onStop.
 */
public class AppForegroundStateManager {
	private static AppForegroundStateManager instance;

	public enum AppForegroundState {
		IN_FOREGROUND,
		IN_BACKGROUND
	}

	public interface OnAppForegroundStateChangeListener {
		void onAppForegroundStateChange(AppForegroundState newState);
	}

	private final Set<Activity> visibleActivities = new HashSet<Activity>();
	private final List<OnAppForegroundStateChangeListener> listeners = new ArrayList<OnAppForegroundStateChangeListener>();

	public static synchronized AppForegroundStateManager getInstance() {
		if (instance == null) {
			instance = new AppForegroundStateManager();
		}
		return instance;
	}

	public void addListener(OnAppForegroundStateChangeListener listener) {
		listeners.add(listener);
	}

	public void onActivityVisible(Activity activity) {
		// add returns false for an activity already in the set, so a second onStart cannot fire
		// again. For example, A becomes visible (size 1, event), then B becomes visible (size 2,
		// no event).
		if (visibleActivities.add(activity) && visibleActivities.size() == 1) {
			notifyListeners(AppForegroundState.IN_FOREGROUND);
		}
	}

	public void onActivityNotVisible(Activity activity) {
		// The event fires only when removing a member leaves the set empty. Removing an activity
		// that was never added does nothing.
		if (visibleActivities.remove(activity) && visibleActivities.isEmpty()) {
			notifyListeners(AppForegroundState.IN_BACKGROUND);
		}
	}

	private void notifyListeners(AppForegroundState state) {
		// Loops over a copy, so a listener may add listeners during its callback without a
		// ConcurrentModificationException.
		for (OnAppForegroundStateChangeListener listener : new ArrayList<OnAppForegroundStateChangeListener>(listeners)) {
			listener.onAppForegroundStateChange(state);
		}
	}
}
