/*
 * Opens news and video previews the way a tapped push does and checks their media. A news item
 * without a video shows its image. A news item with a video loads it in the player and, after a
 * round trip to the fullscreen player, resumes from the position that comes back. A video preview
 * loads its video URL.
 */
package net.evberen.app.reggiotv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PreviewFragmentTest extends BackendTest {

    /**
     * The controller is only built here, and open performs setup when each test calls it.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    /**
     * Opens the item as a tapped push does.
     */
    Fragment open(String pushType, String id, String previewTag) {
        // The push intent is delivered to the running activity through newIntent instead of being
        // used at launch.
        controller.setup().newIntent(push(pushType, id));
        return waitForPreview(controller.get(), previewTag);
    }

    @Test
    public void aNewsWithoutVideoShowsItsImage() {
        NewsPreviewFragment preview = (NewsPreviewFragment) open("news", "1", NewsPreviewFragment.TAG);

        assertEquals(View.VISIBLE, preview.image.getVisibility());
        assertEquals(View.GONE, preview.playerView.getVisibility());
    }

    @Test
    public void aNewsWithVideoPlaysItAndKeepsThePositionFromTheFullscreenPlayer() {
        NewsPreviewFragment preview = (NewsPreviewFragment) open("news", "3", NewsPreviewFragment.TAG);

        assertEquals(View.GONE, preview.image.getVisibility());
        // The player's current item URI must equal the news video URL.
        assertEquals(preview.news.getVideo(), preview.playerManager.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        waitUntil(() -> preview.playerManager.getPlayer().getPlaybackState() == Player.STATE_READY);

        preview.playerView.findViewById(net.evberen.app.reggiotv.R.id.exo_fullscreen_enter_icon).performClick();
        Intent fullscreen = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(preview.news.getVideo(), fullscreen.getStringExtra("videoUrl"));

        // Pause and stop model the activity going into the background while the fullscreen player
        // is in front. The result carrying 6000 ms is delivered before start and resume.
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(fullscreen, Activity.RESULT_OK, new Intent().putExtra("contentPosition", 6000L));
        controller.start().resume();
        waitUntil(() -> preview.playerManager.getPlayer().getPlaybackState() == Player.STATE_READY);
        // The check uses >= because playback may already have moved past 6000 ms when the position
        // is read.
        assertTrue(preview.playerManager.getPlayer().getCurrentPosition() >= 6000);
    }

    @Test
    public void theVideoPreviewPlaysItsVideo() {
        VideoPreviewFragment preview = (VideoPreviewFragment) open("video", "2", VideoPreviewFragment.TAG);

        assertEquals(preview.video.getVideoUrl(), preview.playerManager.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        waitUntil(() -> preview.playerManager.getPlayer().getPlaybackState() == Player.STATE_READY);
    }
}
