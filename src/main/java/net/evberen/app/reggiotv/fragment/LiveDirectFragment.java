/*
 * Plays the live stream URL from the string resources in a PlayerView driven by a PlayerManager,
 * with the progress, duration and position controls hidden. The player is built in onStart or
 * onResume and released in onPause, onStop or onDetach, so it exists only while the fragment is in
 * the foreground. A non-null playerManager marks the player as built and makes repeated start
 * calls return early. Player events switch between the status text and the video. A full-screen
 * click opens VideoFullscreenActivity with the same URL marked as live.
 */
package net.evberen.app.reggiotv.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.SettingsActivity;
import net.evberen.app.reggiotv.VideoFullscreenActivity;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.video.PlayerManager;

public class LiveDirectFragment extends Fragment {
    public static String TAG = "LIVE_DIRECT";
    private final ApiServiceBuilder apiServiceBuilder = new ApiServiceBuilder();

    private Context context;
    private FragmentActivity activity;
    View view;
    PlayerView playerView;
    /**
     * True only while play runs; initializePlayer returns early while it is set.
     */
    boolean initializing = false;
    PlayerManager playerManager;
    TextView liveStreamStatusTextView;

    public LiveDirectFragment() {
    }

    public static LiveDirectFragment newInstance() {
        return new LiveDirectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes such as rotation, while
        // onCreateView still builds fresh views each time.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_live_direct, container, false);

        playerView = view.findViewById(R.id.video_direct_view);
        liveStreamStatusTextView = view.findViewById(R.id.live_stream_status);

        // In landscape the player container is stretched to the parent's full height; if the
        // inflated layout has no such container the step is skipped.
        if (getActivitySafe().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout playerLayout = view.findViewById(R.id.live_direct_player_layout);

            if (playerLayout != null) {
                ViewGroup.LayoutParams playerViewParams = playerLayout.getLayoutParams();

                playerViewParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                playerLayout.setLayoutParams(playerViewParams);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both call this; in a normal start onStart builds the player and the
        // onResume call returns early because playerManager is already set.
        initializePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        initializePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the player is released here, coming back from the background builds a new player
        // and loads the stream again.
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    // build the player
    protected void initializePlayer() {
        // An existing player is kept as it is; only releasePlayer clears this field so a new one
        // can be built.
        if (playerManager != null) {
            return;
        }

        if (initializing) {
            return;
        }

        initializing = true;

        try {
            play(getString(R.string.live_stream_url));
            initializing = false;
        } catch (Exception e) {
            // A failed setup may be tried again by the next call.
            initializing = false;
            Log.d("### LIVE", "" + e.getMessage());
        }
    }

    // play the live stream on the player
    private void play(String liveStreamUrl) {
        // Read for live_autoplay, which counts as true when it has never been set.
        SharedPreferences sharedPreferences = getContextSafe().getApplicationContext().getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE);

        // The video stays invisible until the player reports STATE_READY, and the status text
        // fills the gap meanwhile.
        playerView.setVisibility(View.INVISIBLE);

        playerManager = new PlayerManager(liveStreamUrl, getContextSafe(), playerView);
        playerManager.setEventListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Only the start of loading changes the text; the ready state below hides the text
                // afterwards.
                if (isLoading) {
                    liveStreamStatusTextView.setText("Loading...");
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // The player is hidden and the message shown; this holds until a later player
                // reaches the ready state.
                playerView.setVisibility(View.GONE);
                liveStreamStatusTextView.setVisibility(View.VISIBLE);
                liveStreamStatusTextView.setText("Video is not available");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Any other state leaves visibility as it is, so buffering after the stream is
                // ready keeps the video shown.
                if (playbackState == Player.STATE_READY) {
                    playerView.setVisibility(View.VISIBLE);
                    liveStreamStatusTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });
        playerManager.setOnFullScreenStart(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-screen activity gets the same URL plus an isLive flag, started with
                // request code 1.
                Intent videoFullscreenIntent = new Intent(getContextSafe(), VideoFullscreenActivity.class);
                videoFullscreenIntent.putExtra("videoUrl", liveStreamUrl);
                videoFullscreenIntent.putExtra("isLive", true);

                startActivityForResult(videoFullscreenIntent, 1);
            }
        });
        // The progress bar, duration and position are hidden for the live stream.
        playerManager.hideProgress().hideDuration().hidePosition();
        // Starts at position 0, passing the live_autoplay setting (default true) as the second
        // argument.
        playerManager.play(0L, sharedPreferences.getBoolean("live_autoplay", true));
    }

    // release code
    private void releasePlayer() {
        // The null check lets onPause, onStop and onDetach each call this in turn, and only the
        // first call releases the player. Clearing the field lets initializePlayer build a new
        // one.
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }

    // helper method to get FragmentActivity
    // dealing better with fragment - activity operations when the fragment was closing
    protected FragmentActivity getActivitySafe() {
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached, so the activity saved in
        // onAttach is used then.
        return activity != null ? activity : this.activity;
    }

    // helper method to get context
    // dealing better with fragment - activity operations when the fragment was closing
    protected Context getContextSafe() {
        Context context = getContext();
        return context != null ? context : this.context;
    }
}
