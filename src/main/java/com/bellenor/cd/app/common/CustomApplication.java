/*
 * Application entry point that wraps the default uncaught-exception handler with logging, then
 * initializes the GlobalContext singleton, the Crashlytics user id, the Sugar ORM, MP and a
 * notification channel. Sugar is shut down in onTerminate.
 */
package com.bellenor.cd.app.common;

import android.app.Application;

import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarContext;

public class CustomApplication extends Application {

    private Thread.UncaughtExceptionHandler defaultUeh;
    /**
     * Logs the throwable and then passes it to the handler that was installed before this one, so
     * the platform's normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler myUeh = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
            LogUtils.e(CustomApplication.class.getSimpleName(), "UncaughtExceptionHandler - uncaught exception", paramThrowable);

            defaultUeh.uncaughtException(paramThread, paramThrowable);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The previous handler has to be saved before myUeh replaces it; otherwise the delegation
        // in myUeh would reach myUeh itself.
        defaultUeh = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(myUeh);

        GlobalContext gct = new GlobalContext(this);
        // GlobalContext is registered before the calls below because the Crashlytics user id and
        // MP.init both use gct.
        GlobalContext.init(gct);

        FirebaseCrashlytics.getInstance().setUserId(gct.getInstallId());

        SugarContext.init(this);
        MP.init(gct);

        NotificationUtils.setupIkNotificationChannel(this);

    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }
}
