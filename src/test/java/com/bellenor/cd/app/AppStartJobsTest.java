package com.bellenor.cd.app;

import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.orm.SugarContext;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cz.solretra.mapphonelib.api.MapPhone;

import static org.junit.Assert.*;

/** The process start (CustomApplication) leaves the app-wide context ready. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {
	@Test
	public void appBootsWithContextNativeEngineSugarAndMapPhone() {
		checkBooted();
	}

	/** Another sandbox (class loader) in the same JVM, as in the whole suite: the native library is found there too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appBootsInASecondSandboxOfTheJvm() {
		checkBooted();
	}

	private static void checkBooted() {
		// the host created CustomApplication (its test subclass) and ran onCreate
		GlobalContext gct = GlobalContext.get();
		assertNotNull(gct);
		assertSame(RuntimeEnvironment.getApplication(), gct.getAndroidContext().getApplicationContext());
		assertFalse(gct.getInstallId().isEmpty());

		// the native engine stand-in was found and loaded: a date goes through it and back; it holds no timetable
		DateTime dt = new DateTime(2026, 12, 24, 17, 45);
		assertEquals(dt, CppUtils$CppDateTimeUtils.getDateTimeFromCpp(CppUtils$CppDateTimeUtils.getCppDateTime(dt)));
		assertFalse(gct.getEngine().isAnyTt());

		// Sugar is ready and MapPhone initialised on it (its device id lives in the Sugar DB); no accounts yet
		assertNotNull(SugarContext.getSugarContext());
		assertTrue(MapPhone.getInstance().isInitialized());
		assertFalse(MapPhone.getInstance().getDeviceID().isEmpty());
		assertNull(MP.tryFindAccount("nobody@example.cz"));
	}
}
