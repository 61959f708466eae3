/*
 * Exercises PlayerManager against the fullscreen player layout and media URLs on localhost:8089.
 * It covers the mute and unmute buttons, the swap between the fullscreen icons, hiding the time
 * bar views, wrapping the content in an ad source and choosing a media source class by media type.
 * Each test gets a fresh view and manager from the @Before method, and results are judged by the
 * visibility of the layout's views or by the player's state.
 */
package net.evberen.app.reggiotv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlayerManagerTest extends BackendTest {

    PlayerView playerView;
    PlayerManager manager;

    @Before
    public void createPlayer() {
        // The layout is inflated with a null parent, so the cast holds only while the root of
        // activity_video_fullscreen is itself a PlayerView.
        playerView = (PlayerView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_video_fullscreen, null);
        manager = new PlayerManager("http://localhost:8089/media/playlist.m3u8", RuntimeEnvironment.getApplication(), playerView);
    }

    /**
     * Only View.VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    boolean shown(int id) {
        return playerView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void muteAndUnmuteSwapTheirIconsAndSetTheVolume() {
        // The volume is read from the player cast to SimpleExoPlayer, and the cast fails if
        // PlayerManager builds any other player type.
        SimpleExoPlayer player = (SimpleExoPlayer) manager.getPlayer();

        playerView.findViewById(R.id.exo_mute).performClick();
        // The delta of 0 means mute must set the volume to exactly 0 and unmute to exactly 1.
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(shown(R.id.exo_unmute) && !shown(R.id.exo_mute));

        playerView.findViewById(R.id.exo_unmute).performClick();
        assertEquals(1f, player.getVolume(), 0f);
        assertTrue(shown(R.id.exo_mute) && !shown(R.id.exo_unmute));
    }

    @Test
    public void fullscreenShowsExactlyOneOfItsIcons() {
        manager.setIsFullscreen(true);
        assertTrue(shown(R.id.exo_fullscreen_exit_icon) && !shown(R.id.exo_fullscreen_enter_icon));

        manager.setIsFullscreen(false);
        assertTrue(shown(R.id.exo_fullscreen_enter_icon) && !shown(R.id.exo_fullscreen_exit_icon));
    }

    @Test
    public void hidingProgressPositionAndDurationHidesTheirViews() {
        // The hide calls are chained, so each one must return an object that offers the next call.
        manager.hideProgress().hidePosition().hideDuration();

        assertTrue(!shown(R.id.exo_progress) && !shown(R.id.exo_position) && !shown(R.id.exo_duration));
    }

    @Test
    public void adsWrapTheContentWhichStillPlays() {
        // Once ads are enabled, the content is expected to be wrapped in an AdsMediaSource. The
        // stub ImaAdsLoader answers with an ad playback state that has no ad groups, so only the
        // content should play.
        manager.enableAds("http://localhost:8089/ads");
        assertTrue(manager.getMediaSource() instanceof AdsMediaSource);

        manager.play(0);
        // Reaching STATE_READY means the content has been prepared through the ad wrapper, and
        // only then is isPlayingAd checked.
        waitUntil(() -> manager.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertEquals(false, manager.getPlayer().isPlayingAd());
    }

    @Test
    public void adMediaIsBuiltForItsType() {
        // createMediaSource is checked with a progressive MP4 file and with an HLS playlist, the
        // two kinds of media served under /media/.
        assertTrue(manager.createMediaSource(MediaItem.fromUri("http://localhost:8089/media/ad.mp4")) instanceof ProgressiveMediaSource);
        assertTrue(manager.createMediaSource(MediaItem.fromUri("http://localhost:8089/media/playlist.m3u8")) instanceof HlsMediaSource);
    }
}
