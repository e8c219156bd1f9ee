package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.google.common.collect.ImmutableList;


import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import cz.solretra.mapphonelib.api.MapPhone;

import stubserver.StubServers;

/** Test helper: the stand-in servers of stubs/server, once per JVM, and the app pointed at them by its own setting. */
public final class StubApp {
	private static StubServers servers;

	public static synchronized StubServers servers() throws Exception {
		if (servers == null) servers = StubServers.start(0);
		return servers;
	}

	/** What TestSetupActivity does (custom IPWS and MapPhone servers), then what the restart re-runs: MP.init. */
	public static StubServers useStubServers() throws Exception {
		StubServers s = servers();
		GlobalContext gct = GlobalContext.get();
		gct.getCommonDb().setupCustomServers(
				ImmutableList.of(new CommonDb.CustomServerUrl("local", s.ipwsUrl())), 100,
				ImmutableList.of(new CommonDb.CustomServerUrl("local-mp", s.mapPhoneUrl())), 100);
		// the restart's new process has a MapPhone without a web service client yet (MapPhone keeps the first one)
		Field ws = MapPhone.class.getDeclaredField("serverWS");
		ws.setAccessible(true);
		ws.set(MapPhone.getInstance(), null);
		MP.init(gct);
		return s;
	}

	/**
	 * Starts an activity as the host does; one that finishes in onCreate (the launcher on the first run hands over to
	 * the tutorial) is not resumed, and the activity it started is launched instead.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		while (true) {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
			Activity activity = controller.get();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			while (next != null && next.getComponent() == null) { // e.g. the permission request
				next = Shadows.shadowOf(activity).getNextStartedActivity();
			}
			if (!activity.isFinishing() || next == null) {
				controller.start().postCreate(null).resume().visible();
				return activity;
			}
			intent = next;
		}
	}

	/**
	 * Lets the app's background calls come back until the condition holds, up to 10 s, the main looper's clock running
	 * along (its delayed posts run); fails when the time is up.
	 */
	public static void waitUntil(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Taps a view as a user does: scrolled into sight first, it must be shown on the screen with a size above zero,
	 * else the test fails. A list's row is tapped as the list's item.
	 */
	public static void tap(View view) {
		frame();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		frame();
		Rect onScreen = new Rect();
		if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(onScreen)) {
			String id = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
			throw new AssertionError("not on the screen for a user to tap: " + id);
		}
		if (view.getParent() instanceof AdapterView && !view.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int pos = list.getPositionForView(view);
			list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
		} else view.performClick();
	}

	/** Taps a list's row as a user does: the list scrolled to it first. */
	public static void tapRow(AdapterView<?> list, int position) {
		list.setSelection(position);
		frame();
		tap(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Runs what is due on the main looper and a frame (layout), also when a test pauses the frame clock. */
	private static void frame() {
		shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	public static void saveScreenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
