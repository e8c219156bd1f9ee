package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.google.common.collect.ImmutableList;


import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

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
	 * Taps a view as a user does: scrolled into sight first, it must be shown on the screen with a size above zero,
	 * else the test fails.
	 */
	public static void tap(View view) {
		shadowOf(getMainLooper()).idle();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(getMainLooper()).idle();
		Rect onScreen = new Rect();
		if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(onScreen)) {
			String id = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
			throw new AssertionError("not on the screen for a user to tap: " + id);
		}
		view.performClick();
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
