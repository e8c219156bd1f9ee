package com.bellenor.cd.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The README's start command: the app against the stand-in servers, a PNG of the screen under target/screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunAppTest {
	@Test
	@SuppressWarnings("unchecked")
	public void launchAndScreenshot() throws Exception {
		StubApp.useStubServers();
		if (!Boolean.getBoolean("run.firstRun")) { // a returning user: the first run's tutorial is done
			com.bellenor.cd.app.common.GlobalContext.get().getCommonDb().setTutorialFinished(true);
		}
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("run.activity");
		Intent intent = name == null || name.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		Activity activity = StubApp.launch(intent);
		Class<? extends Activity> cls = activity.getClass();
		for (int i = 0; i < 20; i++) { // let the app's background calls to the stand-ins come back
			shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(getMainLooper()).idle();
		StubApp.saveScreenshot(activity, new File("target/screenshots/" + cls.getSimpleName() + ".png"));
	}
}
