/*
 * Starts VideoFullscreenActivity with a live stream URL and a start position of 4000 ms in its
 * intent, then waits for its player to be ready. It checks that playback resumed at or past that
 * position, with the seek bar and the enter-fullscreen icon hidden for live content. Tapping the
 * exit icon must then finish the activity with RESULT_OK and return a position of at least 4000
 * under the same "contentPosition" extra.
 */
package net.evberen.app.reggiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoFullscreenActivityTest extends BackendTest {

    @Test
    public void playsFromTheGivenPositionAndHandsThePositionBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFullscreenActivity.class)
                .putExtra("videoUrl", "http://localhost:8089/live/playlist.m3u8")
                .putExtra("isLive", true)
                .putExtra("contentPosition", 4000L);
        VideoFullscreenActivity activity = Robolectric.buildActivity(VideoFullscreenActivity.class, intent).setup().get();
        Player player = activity.playerManager.getPlayer();

        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        // The check is >= rather than == because playback can move past the start position before
        // the ready state is seen.
        assertTrue(player.getCurrentPosition() >= 4000);
        assertEquals(View.GONE, activity.playerView.findViewById(R.id.exo_progress).getVisibility());
        assertEquals(View.GONE, activity.playerView.findViewById(R.id.exo_fullscreen_enter_icon).getVisibility());

        activity.playerView.findViewById(R.id.exo_fullscreen_exit_icon).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of 0 makes a missing extra fail the check instead of passing.
        assertTrue(shadowOf(activity).getResultIntent().getLongExtra("contentPosition", 0) >= 4000);
    }
}
