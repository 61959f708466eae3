/*
 * Checks under Robolectric that InternetConnectionStatus treats the device as online only while
 * the shadowed connectivity service reports an active network, and that ensureInternetConnection
 * gives up with false once every try against an unreachable address has failed.
 */
package net.evberen.app.reggiotv.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InternetConnectionStatusTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isActiveFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network stands for no network at all, so isActive must answer false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(InternetConnectionStatus.isActive(context));

        // The arguments are the detailed state, network type, subtype, availability flag and
        // state, so this describes a connected and available Wi-Fi network that isActive must
        // accept.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(InternetConnectionStatus.isActive(context));
    }

    @Test
    public void ensureInternetConnectionFailsAfterItsTriesWhenThePingCantRun() {
        // The start time is taken before the call so that the check below spans every try and
        // wait, at least 3 × 3000 = 9000 ms.
        long start = android.os.SystemClock.uptimeMillis();

        assertFalse(InternetConnectionStatus.ensureInternetConnection(context, "http://127.0.0.1"));
        // three tries, each followed by a three-second wait
        assertTrue(android.os.SystemClock.uptimeMillis() - start >= 9000);
    }
}
