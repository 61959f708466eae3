/*
 * Reports internet connectivity in two ways: isActive asks the platform whether a default network
 * is connected or connecting, while ensureInternetConnection runs the system ping binary against a
 * URL's host and retries on failure. When every attempt fails, the ping check blocks the calling
 * thread for at least nine seconds.
 */
package net.evberen.app.reggiotv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.getsentry.raven.android.Raven;

import java.net.URL;

public class InternetConnectionStatus {

    public static boolean isActive(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // Null means there is no default network, and a connection that is still being set up
        // already counts as active.
        return activeInfo != null && activeInfo.isConnectedOrConnecting();
    }

    public static boolean ensureInternetConnection(Context context) {
        return ensureInternetConnection(context, "http://8.8.8.8");
    }

    /**
     * Pings the host of the given URL up to three times, waiting three seconds after each failed attempt.
     */
    public static boolean ensureInternetConnection(Context context, String url) {
        int index = 0;
        Runtime runtime = Runtime.getRuntime();
        boolean active = false;

        while( index < 3 ) {
            Process process = null;
            try {
                // Only the host is pinged, so scheme and path are ignored; -c 1 sends one request,
                // and exit code 0 means a reply came back.
                process = runtime.exec("/system/bin/ping -c 1 " + new URL(url).getHost());
                int exitCode = process.waitFor();

                if( exitCode == 0 ) {
                    active = true;
                    break;
                }
            } catch( Exception e ) {
                // Errors, including a malformed URL, are reported and count as a failed attempt
                // rather than ending the loop.
                Raven.capture(e);
            } finally {
                // Ends the ping and closes its streams.
                if( process != null ) {
                    process.destroy();
                }
            }

            index++;
            // This also runs after the third failure, so three failures cost at least 3 × 3000 ms
            // = 9 s.
            SystemClock.sleep(3000);
        }

        return active;
    }

}
