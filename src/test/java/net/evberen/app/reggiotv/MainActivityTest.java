package net.evberen.app.reggiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import net.evberen.app.reggiotv.fragment.LiveFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends BackendTest {

    @Test
    public void startsOnTheLiveScreenWithTheNewsListed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof LiveFragment);
        RecyclerView list = activity.findViewById(R.id.liveNewsRecyclerView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
