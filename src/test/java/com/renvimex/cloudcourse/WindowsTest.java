/*
 * Tests the WindowManager plug-in and the window calls of Utils across several MainActivity
 * windows. Each window has a windowID, and ActivityManager keeps the stack of open windows that
 * openWindow, closing, popAll and logout change. The tests read that stack, the intents the calls
 * queue, and each window's WebView shadow. Reloads and event callbacks that a call posts to the
 * main looper only show once the looper is idled.
 */
package com.renvimex.cloudcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvimex.plugins.windows.ActivityManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WindowsTest extends AppTestBase {

	@Test
	public void openWindowStartsAWindowWithItsPathAndOptionsAndAnswersTheOpenerId() throws Exception {
		MainActivity root = launch();
		JSONObject options = new JSONObject().put("title", "课程").put("showNavigationBar", "true")
				.put("showBackButton", "false").put("showRefreshButton", "true");
		// openWindow does not wait for the new window: it answers the opener's windowID at once
		// and queues the intent that open then builds.
		assertEquals(root.windowID, exec(root, "WindowManager", "openWindow", "pages/course.html", options).message());

		MainActivity child = open(nextStarted());
		// The path is resolved under the unpacked www folder.
		assertTrue(web(child).getLastLoadedUrl().endsWith("/www/pages/course.html"));
		assertNotEquals(root.windowID, child.windowID);
		assertEquals(View.VISIBLE, child.findViewById(R.id.navigation_bar).getVisibility());
		assertEquals("课程", ((TextView) child.findViewById(R.id.nav_title)).getText().toString());
		// showBackButton false hides the back button with INVISIBLE, so it keeps its space in the
		// bar.
		assertEquals(View.INVISIBLE, child.findViewById(R.id.nav_back_button).getVisibility());
		assertEquals(View.VISIBLE, child.findViewById(R.id.nav_refresh_button).getVisibility());
		// The stack holds windows in opening order, root first.
		assertEquals(Arrays.asList(root, child), ActivityManager.getActivityStack());

		child.findViewById(R.id.nav_refresh_button).performClick();
		// The refresh button reloads at once, with no looper idle needed.
		assertEquals(1, web(child).getReloadInvocations());
		child.findViewById(R.id.nav_back_button).performClick();
		assertTrue(child.isFinishing());
		// The back button finishes the child and takes it off the stack immediately.
		assertEquals(Arrays.asList(root), ActivityManager.getActivityStack());
	}

	@Test
	public void popAllAndLogoutLeaveOneWindow() throws Exception {
		MainActivity root = launch();
		MainActivity second = open("a.html");
		// popAll finishes every open window, and the queued intent for the new one carries
		// FLAG_ACTIVITY_CLEAR_TASK.
		exec(second, "WindowManager", "openWindow", "b.html", new JSONObject().put("popAll", "true"));
		assertTrue(root.isFinishing() && second.isFinishing());
		Intent intent = nextStarted();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		MainActivity third = open(intent);
		assertEquals(Arrays.asList(third), ActivityManager.getActivityStack());

		MainActivity fourth = open("c.html");
		// logout likewise finishes all windows and opens index.html without a navigation bar.
		assertTrue(exec(fourth, "WindowManager", "logout").ok());
		assertTrue(third.isFinishing() && fourth.isFinishing());
		intent = nextStarted();
		assertEquals("index.html", intent.getStringExtra("path"));
		assertFalse(intent.getBooleanExtra("showNavigationBar", true));
		MainActivity login = open(intent);
		assertEquals(Arrays.asList(login), ActivityManager.getActivityStack());
	}

	@Test
	public void closingAWindowRefreshesItsParentWhenAsked() throws Exception {
		MainActivity root = launch();
		MainActivity child = open("child.html");
		// An empty options object closes the window without reloading the parent.
		assertTrue(exec(child, "WindowManager", "closeCurrentWindow", new JSONObject()).ok());
		assertTrue(child.isFinishing());
		assertEquals(0, web(root).getReloadInvocations());

		child = open("child.html");
		exec(child, "WindowManager", "closeCurrentWindow", new JSONObject().put("refreshParent", "true"));
		assertEquals(1, web(root).getReloadInvocations());

		// a child opened with refreshParentAfterClose: the opener reloads once when it shows again
		exec(root, "WindowManager", "openWindow", "form.html", new JSONObject().put("refreshParentAfterClose", "true"));
		// Two pause and resume rounds add only one reload, taking the count from 1 to 2, so the
		// flag set by openWindow is used up by the first resume.
		root.onPause();
		root.onResume();
		root.onPause();
		root.onResume();
		assertEquals(2, web(root).getReloadInvocations());
	}

	@Test
	public void windowsAreFoundByTheirIds() throws Exception {
		MainActivity root = launch();
		MainActivity top = open("b.html");
		// getCurrentWindowID answers the top of the stack whichever window asks, and
		// getRootWindowID answers the first window.
		assertEquals(top.windowID, exec(root, "Utils", "getCurrentWindowID").message());
		assertEquals(root.windowID, exec(top, "Utils", "getRootWindowID").message());

		// the bridge calls plug-ins on its own thread; the windows reload on the main thread
		Result[] refreshed = new Result[2];
		// Both calls answer ok on this thread right away, but the reloads are only posted, so both
		// counts stay 0 until the main looper runs.
		Thread bridge = new Thread(() -> {
			try {
				refreshed[0] = exec(top, "WindowManager", "refreshWindow", root.windowID);
				refreshed[1] = exec(top, "WindowManager", "refreshCurrentWindow");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		assertTrue(refreshed[0].ok() && refreshed[1].ok());
		assertEquals(0, web(root).getReloadInvocations() + web(top).getReloadInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, web(root).getReloadInvocations());
		assertEquals(1, web(top).getReloadInvocations());
		// An id that is not on the stack is an error with this message.
		Result unknown = exec(top, "WindowManager", "refreshWindow", "no-such-window");
		assertFalse(unknown.ok());
		assertEquals("can not find the window", unknown.message());

		assertTrue(exec(root, "WindowManager", "closeWindow", top.windowID).ok());
		assertTrue(top.isFinishing());
		// Closing by id also takes the window off the stack, and an empty id fails.
		assertNull(ActivityManager.getScreenManager().getActivityByWindowID(top.windowID));
		assertFalse(exec(root, "WindowManager", "closeWindow", "").ok());
	}

	@Test
	public void firedEventsRunTheCallbackOnlyInTheWindowsThatListen() throws Exception {
		MainActivity first = launch();
		MainActivity second = open("b.html");
		String secondUrl = web(second).getLastLoadedUrl();
		// Registers onCourseChanged for courseChanged in the first window only; firing it from the
		// second runs the callback only there, as a javascript: URL with the parameter quoted.
		exec(first, "Utils", "addEventListener", "courseChanged", first.windowID, "onCourseChanged");
		exec(second, "Utils", "fireEvent", "courseChanged", "param");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onCourseChanged('param')", web(first).getLastLoadedUrl());
		assertEquals(secondUrl, web(second).getLastLoadedUrl());

		JSONObject events = new JSONObject().put("events", new JSONArray()
				.put(new JSONObject().put("eventName", "login").put("eventCallback", "onLogin"))
				.put(new JSONObject().put("eventName", "logout").put("eventCallback", "onLogout")));
		// addEventListeners takes name and callback pairs; removing login leaves only logout
		// registered on the second window.
		exec(second, "Utils", "addEventListeners", events, second.windowID);
		exec(second, "Utils", "removeEventListeners", new JSONObject().put("eventNames", new JSONArray().put("login")), second.windowID);
		exec(first, "Utils", "removeEventListener", "courseChanged", first.windowID);
		// The parameter string null calls the callback with no argument, as onLogout() shows. The
		// first window has removed its listener, so its last URL stays the one from the earlier
		// event.
		exec(first, "Utils", "fireEvent", "login", "null");
		exec(first, "Utils", "fireEvent", "courseChanged", "x");
		exec(first, "Utils", "fireEvent", "logout", "null");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onCourseChanged('param')", web(first).getLastLoadedUrl());
		assertEquals("javascript:onLogout()", web(second).getLastLoadedUrl());
	}
}
