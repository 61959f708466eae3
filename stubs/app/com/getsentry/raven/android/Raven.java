package com.getsentry.raven.android;

import android.util.Log;

/**
 * Stand-in for the Sentry error-reporting client (raven-android), which no registry here serves:
 * it writes the captured error to the log instead of sending it to a Sentry server.
 */
public class Raven {

    public static void capture(Throwable throwable) {
        Log.e("Raven", "captured", throwable);
    }
}
