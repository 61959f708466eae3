package net.evberen.app.reggiotv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against the backend stand-in on its usual loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.PORT).start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Lets the main looper's clock run, in steps, until the condition holds: network callbacks and
     * the player's state changes arrive only then.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
