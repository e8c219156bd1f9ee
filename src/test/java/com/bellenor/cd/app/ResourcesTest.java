/*
 * Checks with Robolectric that every generated binding class in two packages can build its views,
 * and that each string and plural id field of the API's id classes resolves to a resource of the
 * same name and type with non-empty text. everyBindingInflates lists the binding classes through
 * classesOf and hands each one to inflate. inflate uses an inflate overload when the class has
 * one; otherwise it inflates the layout itself and calls bind. Failures are collected rather than
 * thrown, so one run reports every broken class or id at once.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cz.cd.mujvlak.an.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every layout inflates through its binding class; the API's fixed string/plural ids name their resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Both packages are scanned, and classes from either count toward the total checked at the
	 * end.
	 */
	private static final String[] BINDING_PACKAGES = {"cz.cd.mujvlak.an.databinding", "cz.miletec.dukapka.mobile.databinding"};

	@Test
	public void everyBindingInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get(); // a host for fragments in layouts
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failures = new ArrayList<>();
		int count = 0;
		for (String pkg : BINDING_PACKAGES) {
			for (Class<?> cls : classesOf(pkg)) {
				count++;
				try {
					inflate(activity, inflater, cls);
				} catch (Throwable e) {
					// Reflective calls wrap the real error in InvocationTargetException, so that
					// wrapper is unwrapped and the chain followed to its deepest cause; the
					// self-reference check stops the walk on a throwable that names itself as its
					// cause.
					Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
					while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
					failures.add(cls.getSimpleName() + ": " + cause);
				}
			}
		}
		// A lower bound on the classes found, so a package lookup that finds nothing cannot pass
		// with zero failures.
		assertTrue("no binding classes found", count >= 75);
		// The joined failure lines become the assertion message, one line per failing class.
		assertEquals(String.join("\n", failures), 0, failures.size());
	}

	@Test
	public void apiStringAndPluralIdsNameTheirResources() throws Exception {
		Resources res = Robolectric.buildActivity(AppCompatActivity.class).get().getResources();
		List<String> wrong = new ArrayList<>();
		for (String cls : new String[] {"com.bellenor.cd.api.R$string", "com.bellenor.cd.api.R$plurals"}) {
			Field[] fields = Class.forName(cls).getDeclaredFields();
			assertTrue(fields.length > 0);
			for (Field f : fields) {
				// Only static int fields carry ids, and getInt(null) below needs a static field
				// because there is no instance to read from.
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
				int id = f.getInt(null);
				// The expected resource type comes from the class name: a name ending in "plurals"
				// expects type "plurals", and the other class expects "string".
				String type = cls.endsWith("plurals") ? "plurals" : "string";
				try {
					String entry = res.getResourceEntryName(id);
					String typeName = res.getResourceTypeName(id);
					// An id counts as wrong when its entry name differs from the field name or its
					// type differs; only matching ids go on to have their text checked.
					if (!entry.equals(f.getName()) || !typeName.equals(type)) wrong.add(f.getName() + " -> " + typeName + "/" + entry);
					else if (type.equals("string")) assertTrue(f.getName(), res.getString(id).length() > 0);
					else assertTrue(f.getName(), res.getQuantityString(id, 2, 2).length() > 0);
				} catch (Resources.NotFoundException e) {
					// An id with no resource at all is recorded rather than thrown, so the
					// remaining fields are still checked.
					wrong.add(f.getName() + " -> not found");
				}
			}
		}
		assertEquals(String.join("\n", wrong), 0, wrong.size());
	}

	private static void inflate(Activity activity, LayoutInflater inflater, Class<?> cls) throws Exception {
		// A fresh empty parent for each class, so after an attaching inflate the layout's root is
		// child 0.
		FrameLayout parent = new FrameLayout(activity);
		for (Method m : cls.getMethods()) {
			// The three-argument inflate gets false for attaching, so the parent only supplies
			// layout parameters; because a match returns at once, this overload wins when a class
			// has both.
			if (m.getName().equals("inflate") && m.getParameterTypes().length == 3) {
				check(cls, m.invoke(null, inflater, parent, false));
				return;
			}
		}
		for (Method m : cls.getMethods()) {
			if (m.getName().equals("inflate") && m.getParameterTypes().length == 2) { // a <merge> layout
				check(cls, m.invoke(null, inflater, parent));
				return;
			}
		}
		// bind only: the layout is inflated by its owner (a custom view or an include)
		String layout = cls.getSimpleName().replaceAll("Binding$", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
		// getIdentifier returns 0 when no such layout exists, and the next assertion turns that
		// into a failure naming the derived layout; for example, ViewTrainRowBinding gives
		// view_train_row.
		int id = activity.getResources().getIdentifier(layout, "layout", activity.getPackageName());
		assertTrue("no layout " + layout, id != 0);
		// A layout whose root is <merge> can only be inflated into a parent with attaching on, and
		// its children then land directly in that parent.
		boolean merge = rootTag(activity.getResources(), id).equals("merge");
		inflater.inflate(id, parent, true);
		// For <merge> the parent itself holds the bound views; otherwise the inflated root is the
		// single child of the new parent.
		View root = merge ? parent : parent.getChildAt(0);
		check(cls, cls.getMethod("bind", View.class).invoke(null, root));
	}

	/**
	 * Only a null binding fails here; an exception from the reflective call reaches the caller's
	 * catch instead.
	 */
	private static void check(Class<?> cls, Object binding) throws Exception {
		assertTrue(cls.getSimpleName(), binding != null);
	}

	private static String rootTag(Resources res, int layoutId) throws Exception {
		XmlResourceParser p = res.getLayout(layoutId);
		// Skips the start-of-document event and anything before the first element, so the name
		// returned is the layout's root tag.
		while (p.next() != XmlPullParser.START_TAG) { }
		return p.getName();
	}

	private static List<Class<?>> classesOf(String pkg) throws Exception {
		List<Class<?>> list = new ArrayList<>();
		// The package is found as a directory on the test class loader's path and listed as files,
		// so the classes must sit in a directory rather than in an archive.
		URL url = ResourcesTest.class.getClassLoader().getResource(pkg.replace('.', '/'));
		String[] names = new File(url.toURI()).list();
		// File.list gives no fixed order; sorting keeps the classes, and so the failure lines, in
		// name order.
		java.util.Arrays.sort(names);
		for (String name : names) {
			if (!name.endsWith("Binding.class")) continue;
			// Stripping the six characters of ".class" leaves the class name, so
			// ActivityMainBinding.class gives ActivityMainBinding.
			list.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6)));
		}
		return list;
	}
}
