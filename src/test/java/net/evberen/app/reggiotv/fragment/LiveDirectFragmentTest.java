/*
 * Opens the live-direct screen (screen 1) and checks both outcomes. Either the player view starts
 * invisible and becomes visible once the stream is ready, with the status text then gone, or, with
 * the backend stopped, the status text reads "Video is not available" and the player stays gone.
 */
package net.evberen.app.reggiotv.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.R;

import org.junit.Test;

public class LiveDirectFragmentTest extends BackendTest {

    @Test
    public void showsThePlayerOnceTheStreamIsReady() {
        LiveDirectFragment fragment = (LiveDirectFragment) openScreen(launch(), 1);
        TextView status = fragment.liveStreamStatusTextView;

        // This is checked before waiting, while the stream is still loading.
        assertEquals(View.INVISIBLE, fragment.playerView.getVisibility());
        waitUntil(() -> fragment.playerView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void saysTheVideoIsNotAvailableWhenTheStreamCantBeLoaded() {
        backend.stop();
        LiveDirectFragment fragment = (LiveDirectFragment) openScreen(launch(), 1);

        waitUntil(() -> fragment.liveStreamStatusTextView.getText().toString().equals("Video is not available"));
        assertEquals(View.GONE, fragment.playerView.getVisibility());
    }
}
