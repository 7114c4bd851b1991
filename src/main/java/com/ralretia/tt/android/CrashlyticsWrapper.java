package com.ralretia.tt.android;

import android.app.Activity;
import android.util.Log;

/**
 * Reports the uncaught exceptions of the app's activities. Crashlytics itself is not part of this
 * build: the report goes to the log, then the exception is handed on to the handler that was there
 * before.
 */
public class CrashlyticsWrapper implements Thread.UncaughtExceptionHandler
{
    private final String mPackageName;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public static boolean exists() {
        return !BuildConfig.disableCrashlytics;
    }

    public CrashlyticsWrapper(Activity activity) {
        mPackageName = activity.getPackageName();
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Each activity makes a wrapper: only the first one is installed, so a crash is reported once.
        if (!(mPreviousHandler instanceof CrashlyticsWrapper)) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashlyticsWrapper", "Uncaught exception in " + mPackageName + " on " + thread.getName(), ex);
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }
}
