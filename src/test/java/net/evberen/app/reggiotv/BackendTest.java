package net.evberen.app.reggiotv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The intent with which a tapped push starts MainActivity.
     */
    public static Intent push(String pushType, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fromPush", true)
                .putExtra("pushType", pushType)
                .putExtra("id", id);
    }

    /**
     * Taps the drawer entry at the position and returns the screen it shows.
     */
    public static Fragment openScreen(MainActivity activity, int position) {
        ListView drawerList = activity.findViewById(R.id.drawerList);
        drawerList.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /**
     * Waits for the list to show its rows, then scrolls to the row at the position and returns it.
     */
    public static View row(RecyclerView list, int position) {
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits for the preview that a screen opens by itself, and returns it.
     */
    public static Fragment waitForPreview(MainActivity activity, String tag) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Recreates the activity, as a rotation does, and returns the number of fragments of the type
     * that it holds once the requests under way are answered.
     */
    public static long recreateAndCount(ActivityController<MainActivity> controller, Class<? extends Fragment> type) {
        controller.recreate();
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() >= end);
        return controller.get().getSupportFragmentManager().getFragments().stream().filter(type::isInstance).count();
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
