package com.bellenor.cd.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.google.common.collect.ImmutableList;


import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import cz.solretra.mapphonelib.api.MapPhone;

import stubserver.StubServers;

/** Test helper: the stand-in servers of stubs/server, and the app pointed at them by its own setting. */
public final class StubApp {
	private static StubServers servers;
	private static Runnable stop;

	/**
	 * The stand-in servers of this Robolectric sandbox (each has its own classes). CGWS has a fixed port, so the servers of
	 * the sandbox that ran last are stopped first; they are started again when their sandbox runs again.
	 */
	public static synchronized StubServers servers() throws Exception {
		java.util.Properties jvm = System.getProperties();
		if (servers == null || jvm.get("stubapp.stop") != stop) {
			if (jvm.get("stubapp.stop") instanceof Runnable) ((Runnable) jvm.get("stubapp.stop")).run();
			servers = StubServers.start(0);
			stop = servers::stop;
			jvm.put("stubapp.stop", stop);
		}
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
	 * enabled, and the touch at its middle must reach it (not a view above it), else the test fails. A list's row is
	 * tapped as the list's item.
	 */
	public static void tap(View view) {
		frame();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		frame();
		Rect onScreen = new Rect();
		if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(onScreen))
			throw new AssertionError("not on the screen for a user to tap: " + name(view));
		int mine = -1, above = -1; // a dialog shown over the view's window takes the tap
		for (int i = 0; i < ShadowDialog.getShownDialogs().size(); i++) {
			android.app.Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (!d.isShowing() || activityOf(d.getContext()) != activityOf(view.getContext())) continue;
			if (d.getWindow().getDecorView() == view.getRootView()) mine = i;
			else above = i;
		}
		if (above > mine) throw new AssertionError("a dialog covers " + name(view));
		View touched = touched(view.getRootView(), onScreen.centerX(), onScreen.centerY());
		boolean row = view.getParent() instanceof AdapterView && !view.isClickable();
		if (touched != (row ? view.getParent() : view) && !isInside(touched, view))
			throw new AssertionError("a tap on " + name(view) + " reaches " + name(touched));
		AdapterView<?> list = row ? (AdapterView<?>) view.getParent() : null;
		int pos = row ? list.getPositionForView(view) : -1;
		if (row ? !((ListAdapter) list.getAdapter()).isEnabled(pos) : !view.isEnabled()) throw new AssertionError("not enabled for a user to tap: " + name(view));
		if (row) list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
		else view.performClick();
	}

	/** Taps an item of the screen's options menu as a user does: on the action bar, else in the overflow menu it opens. */
	public static void tapMenu(Activity a, int itemId) {
		frame();
		if (a.findViewById(itemId) != null) tap(a.findViewById(itemId));
		else {
			tap(find(a.getWindow().getDecorView(), v -> v.getClass().getSimpleName().equals("OverflowMenuButton")));
			tapPopupRow(item -> item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId, a.getResources().getResourceEntryName(itemId));
		}
	}

	/** Taps a button that opens a popup menu (or a spinner), then the popup's row whose text starts with the given one. */
	public static void tapPopupItem(View button, String title) {
		tap(button);
		tapPopupRow(item -> String.valueOf(item).startsWith(title), title);
	}

	private static void tapPopupRow(java.util.function.Predicate<Object> fits, String what) {
		frame();
		ListView menu = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), v -> v instanceof ListView);
		for (int i = 0; i < menu.getCount(); i++)
			if (fits.test(menu.getItemAtPosition(i))) {
				tapRow(menu, i);
				return;
			}
		throw new AssertionError("no menu item " + what);
	}

	/** The first view under v (v included) that fits. */
	private static View find(View v, java.util.function.Predicate<View> fits) {
		if (fits.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), fits);
				if (f != null) return f;
			}
		return null;
	}

	/** The view that a touch at (x, y) on the screen reaches: the topmost shown one there that takes touches. */
	private static View touched(View v, int x, int y) {
		Rect r = new Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View t = touched(((ViewGroup) v).getChildAt(i), x, y);
				if (t != null) return t;
			}
		return v.isClickable() || v.isLongClickable() || v instanceof AdapterView ? v : null;
	}

	private static Context activityOf(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) { // no id, or one made by the code
			return String.valueOf(v);
		}
	}

	private static boolean isInside(View v, View parent) {
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == parent) return true;
		return false;
	}

	/** Taps a list's row as a user does: the list scrolled to it first. */
	/** The screen made again as the host does when the device is turned (its state saved, its model kept); the new screen. */
	public static Activity turn(Activity a) {
		a.recreate();
		shadowOf(getMainLooper()).idle();
		for (Activity n : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
			if (n != a && n.getClass() == a.getClass()) return n;
		throw new AssertionError("the screen was not made again");
	}

	/** Makes the screen anew as after the app's process ended: its state saved through a parcel, the old one gone. */
	public static Activity restoreFromParcel(Activity a) throws Exception {
		Bundle state = new Bundle();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
		Parcel p = Parcel.obtain();
		p.writeBundle(state);
		p.setDataPosition(0);
		Bundle restored = p.readBundle(a.getClassLoader());
		p.recycle();
		a.finish();
		Activity b = Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(restored).get();
		shadowOf(getMainLooper()).idle();
		return b;
	}

	/** The views of a type under a view, top to bottom. */
	public static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> res = new ArrayList<>();
		if (type.isInstance(v)) res.add(type.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) res.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return res;
	}

	public static void tapRow(AdapterView<?> list, int position) {
		list.setSelection(position);
		frame();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) throw new AssertionError("no row " + position + " on the screen");
		tap(row);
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
