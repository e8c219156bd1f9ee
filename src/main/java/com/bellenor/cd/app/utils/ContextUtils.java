/*
 * Android helpers that choose the call suited to the API level: a permission check against the
 * global context, a one-shot vibration, and an Executor that runs tasks on the main thread.
 */
package com.bellenor.cd.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.app.common.GlobalContext;

import java.util.concurrent.Executor;

public abstract class ContextUtils {
    /**
     * Takes no Context; the check runs against GlobalContext's Android context.
     */
    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(
                GlobalContext.get().getAndroidContext(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing without a vibrator; API 31+ takes the default one from VibratorManager, older
     * versions use VIBRATOR_SERVICE.
     */
    public static void vibrate(Context ctx, int durationMillis) {
        Vibrator vibrator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        }
        else {
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            // VibrationEffect exists from API 26; earlier versions use the duration-only overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(durationMillis, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else {
                vibrator.vibrate(durationMillis);
            }
        }
    }

    public static Executor createMainExecutor(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return context.getMainExecutor();
        }
        return new MainExecutor();
    }

    /**
     * Fallback below API 28: post queues each command on the main looper, so commands run later on
     * the main thread in submission order, never inline on the caller.
     */
    private static class MainExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }
}
