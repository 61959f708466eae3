/*
 * Uses the live screen that MainActivity shows on launch. One test taps a different part of each
 * of the first four news rows and checks that each tap opens the matching preview, going back
 * after each one. The other test turns live autoplay off before launch. It checks that the player
 * holds the live stream URL without being set to play, that the seek and time controls are hidden,
 * and that the fullscreen icon starts VideoFullscreenActivity for a result with that URL marked
 * live.
 */
package net.evberen.app.reggiotv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.MainActivity;
import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.SettingsActivity;
import net.evberen.app.reggiotv.VideoFullscreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class LiveFragmentTest extends BackendTest {

    @Test
    public void tappingARowsTitleTextImageOrDateOpensThatNews() {
        MainActivity activity = launch();
        // Row n is tapped on views[n], so each of the four clickable parts is tried once, on rows
        // whose titles run from "Notizia numero 1" to "Notizia numero 4".
        int[] views = {R.id.liveNewsTitle, R.id.liveNewsContentShort, R.id.liveNewsImage, R.id.liveNewsCreatedAt};

        for (int position = 0; position < views.length; position++) {
            // going back makes the live screen's views anew
            RecyclerView list = activity.findViewById(R.id.liveNewsRecyclerView);
            row(list, position).findViewById(views[position]).performClick();
            // Running the main looper's pending tasks completes the fragment transaction, so the
            // preview exists before it is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            NewsPreviewFragment preview = (NewsPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(NewsPreviewFragment.TAG);
            assertEquals("Notizia numero " + (position + 1), ((TextView) preview.getView().findViewById(R.id.newsPreviewTitle)).getText().toString());

            activity.getOnBackPressedDispatcher().onBackPressed();
            // The back transaction must be run too, so that the next round finds the live screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playsTheLiveStreamAsTheAutoplaySettingSaysAndGoesFullscreen() {
        // The setting is written to the application's preferences before launch so that the
        // fragment reads false when it sets up its player.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("live_autoplay", false).commit();
        MainActivity activity = launch();
        LiveFragment fragment = (LiveFragment) activity.getSupportFragmentManager().findFragmentByTag(LiveFragment.TAG);
        ExoPlayer player = fragment.playerManager.getPlayer();
        String liveUrl = activity.getString(R.string.live_stream_url);

        assertEquals(liveUrl, player.getCurrentMediaItem().playbackProperties.uri.toString());
        // The media item is loaded but playWhenReady is false, which is the expected state with
        // autoplay off.
        assertFalse(player.getPlayWhenReady());
        assertEquals(View.GONE, fragment.playerView.findViewById(R.id.exo_progress).getVisibility());
        assertEquals(View.GONE, fragment.playerView.findViewById(R.id.exo_position).getVisibility());
        assertEquals(View.GONE, fragment.playerView.findViewById(R.id.exo_duration).getVisibility());

        fragment.playerView.findViewById(R.id.exo_fullscreen_enter_icon).performClick();
        // The fullscreen activity is started for a result, which is how it can hand the position
        // back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(VideoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(liveUrl, intent.getStringExtra("videoUrl"));
        assertTrue(intent.getBooleanExtra("isLive", false));
    }
}
