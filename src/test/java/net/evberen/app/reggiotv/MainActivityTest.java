/*
 * Exercises MainActivity under Robolectric against the backend that BackendTest starts for each
 * test. Screens are opened both by tapping the drawer and by push intents, delivered at creation
 * and to an activity already running. The assertions depend on the backend's data, such as twelve
 * live news rows and titles built from the pushed id, and on the drawer's row order matching the
 * switch in openScreen.
 */
package net.evberen.app.reggiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.evberen.app.reggiotv.fragment.ContactFragment;
import net.evberen.app.reggiotv.fragment.LiveDirectFragment;
import net.evberen.app.reggiotv.fragment.LiveFragment;
import net.evberen.app.reggiotv.fragment.NewsFragment;
import net.evberen.app.reggiotv.fragment.NewsPreviewFragment;
import net.evberen.app.reggiotv.fragment.VideoFragment;
import net.evberen.app.reggiotv.fragment.VideoPreviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends BackendTest {

    @Test
    public void startsOnTheLiveScreenWithTheNewsListed() {
        MainActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof LiveFragment);
        RecyclerView list = activity.findViewById(R.id.liveNewsRecyclerView);
        // Waits because the list may have no adapter right after launch.
        waitUntil(() -> list.getAdapter() != null);
        // 12 is the number of rows the live list shows for the backend's data.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void saysSoWhenThereIsNoNetworkAtStart() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before launch, so onCreate's connectivity check finds
        // none.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();

        assertEquals("Nessuna connessione a Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDrawerOpensEachScreenAndTheSettings() {
        MainActivity activity = launch();
        Class<?>[] screens = {LiveFragment.class, LiveDirectFragment.class, NewsFragment.class, VideoFragment.class, ContactFragment.class};

        // No preview is on the back stack yet, so the icon opens the drawer instead of popping.
        clickNavigationIcon(activity);
        // the drawer slides in as it is drawn
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        // Walks positions 4 down to 0, so starting from the live screen each tap shows a different
        // screen, ending back on the live one.
        for (int position = screens.length - 1; position >= 0; position--) {
            assertEquals(screens[position], openScreen(activity, position).getClass());
        }
        // Position 5 falls to the default branch, which starts SettingsActivity. Robolectric
        // records that intent instead of launching it.
        openScreen(activity, 5);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewsPushOpensThatNewsAndTheToolbarArrowClosesIt() {
        // Built with the push intent, so openPush in onCreate chooses the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push("news", "7")).setup().get();

        Fragment preview = waitForPreview(activity, NewsPreviewFragment.TAG);
        // The news screen opens the pushed id's preview by itself, and its title carries that id.
        assertEquals("Notizia numero 7", ((TextView) preview.getView().findViewById(R.id.newsPreviewTitle)).getText().toString());

        // The preview is now on the back stack, so the same icon pops it instead of opening the
        // drawer.
        clickNavigationIcon(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(NewsPreviewFragment.TAG));
    }

    @Test
    public void aVideoPushOpensThatVideoInTheRunningActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent reaches onNewIntent on the activity that already exists.
        controller.newIntent(push("video", "4"));

        Fragment preview = waitForPreview(controller.get(), VideoPreviewFragment.TAG);
        assertEquals("Video numero 4", ((TextView) preview.getView().findViewById(R.id.videoPreviewTitle)).getText().toString());
    }

    static void clickNavigationIcon(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is the toolbar's ImageButton child, and every ImageButton found is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }
}
