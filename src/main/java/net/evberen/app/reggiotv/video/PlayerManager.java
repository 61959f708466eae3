/*
 * Sets up a single ExoPlayer on a given PlayerView, builds its media source from a stored URL, can
 * wrap that source in an IMA ad source, and adjusts the player's control overlay (fullscreen
 * icons, mute toggles, hidden progress fields). The constructor stores its arguments, builds the
 * data source factories and then calls init, which creates the player and binds the control view.
 * Nothing loads until play is called. Each play call rebuilds the source through getMediaSource,
 * so an ad tag set by enableAds applies from the next play on. The class is also the
 * MediaSourceFactory handed to AdsMediaSource, so createMediaSource here builds the ad media.
 */
package net.evberen.app.reggiotv.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import net.evberen.app.reggiotv.R;

/**
 * Wraps one SimpleExoPlayer bound to the given PlayerView. It also serves as the factory that
 * AdsMediaSource uses for ad media: ad streams go through buildMediaSource as well, and progressive
 * ad files get a progressive source.
 */
public class PlayerManager implements MediaSourceFactory {

    protected String adTagUrl;
    protected ImaAdsLoader adsLoader;
    protected boolean isFullscreen = false;
    protected PlayerControlView controlView;
    protected SimpleExoPlayer player;
    protected String playableUrl;
    protected PlayerView playerView;
    protected Context context;
    protected DataSource.Factory manifestDataSourceFactory;
    /**
     * Used for both content and ad media. Its user agent is built from the app name, and it
     * reports transfers to its own bandwidth meter, not the one given to the player in init.
     */
    protected DataSource.Factory mediaDataSourceFactory;

    public PlayerManager(String playableUrl, Context context, PlayerView playerView) {
        this.playableUrl      = playableUrl;
        this.context          = context;
        this.playerView       = playerView;

        manifestDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)), new DefaultBandwidthMeter());

        // Must run last, because init reads context and playerView, so both have to be assigned
        // first.
        init();
    }

    /**
     * Not an interface override; it hands the optional handler and listener to buildMediaSource,
     * which attaches them only when both are non-null.
     */
    public MediaSource createMediaSource(Uri uri, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        return buildMediaSource(uri, handler, listener);
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        // AdsMediaSource calls this for each ad. A URI whose type Util cannot infer from its
        // extension (TYPE_OTHER), such as a plain .mp4 ad file, gets a progressive source, and
        // every other inferred type goes to buildMediaSource.
        if (Util.inferContentType(mediaItem.playbackProperties.uri) == C.TYPE_OTHER) {
            return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
        }
        return buildMediaSource(mediaItem.playbackProperties.uri, null, null);
    }

    @Override
    public MediaSourceFactory setDrmSessionManagerProvider(@Nullable DrmSessionManagerProvider drmSessionManagerProvider) {
        // This and the following setters ignore their argument and return this, so DRM and load
        // error settings passed by callers have no effect on the sources built here.
        return this;
    }

    @Override
    public MediaSourceFactory setDrmSessionManager(@Nullable DrmSessionManager drmSessionManager) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmHttpDataSourceFactory(@Nullable HttpDataSource.Factory drmHttpDataSourceFactory) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmUserAgent(@Nullable String userAgent) {
        return this;
    }

    @Override
    public MediaSourceFactory setLoadErrorHandlingPolicy(@Nullable LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        return this;
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[] {C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void enableAds(String url) {
        // Releases the previous loader before replacing it, so only one is held. The new tag takes
        // effect at the next play, since only getMediaSource reads these fields.
        if (adsLoader != null) {
            adsLoader.release();
        }
        adTagUrl  = url;
        adsLoader = new ImaAdsLoader(context, Uri.parse(url));
    }

    public void setIsFullscreen(boolean fullscreen) {
        // Only records the state and swaps the two icons; the listeners set through
        // setOnFullScreenStart and setOnFullScreenEnd must make the actual fullscreen change.
        this.isFullscreen = fullscreen;

        controlView.findViewById(R.id.exo_fullscreen_enter_icon).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        controlView.findViewById(R.id.exo_fullscreen_exit_icon).setVisibility(fullscreen ? View.VISIBLE : View.GONE);
    }

    public void setEventListener(Player.EventListener listener) {
        // Adds rather than replaces, so calling this twice leaves both listeners attached.
        player.addListener(listener);
    }

    protected void init() {
        DefaultBandwidthMeter bandwidthMeter  = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector    = new DefaultTrackSelector(trackSelectionFactory);

        // Adaptive track selection lets the player switch between variant bitrates based on the
        // bandwidth meter's estimate.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);

        // The layout must contain exo_controller. If it is missing, this is null and the lookups
        // in initVolumeControls throw.
        controlView = playerView.findViewById(R.id.exo_controller);

        initVolumeControls();
    }

    public void play(long milliseconds) {
        play(milliseconds, true);
    }

    public void play(long milliseconds, boolean isPlaying) {
        // A fresh source is built and prepared on every call, so content reloads each time; for
        // example, play(30000, false) loads, moves to 30 s and stays paused there.
        player.prepare(getMediaSource());
        player.seekTo(milliseconds);
        player.setPlayWhenReady(isPlaying);
    }

    public void setOnFullScreenStart(View.OnClickListener listener) {
        ImageView button = controlView.findViewById(R.id.exo_fullscreen_enter_icon);
        button.setOnClickListener(listener);
    }

    public void setOnFullScreenEnd(View.OnClickListener listener) {
        ImageView button = controlView.findViewById(R.id.exo_fullscreen_exit_icon);
        button.setOnClickListener(listener);
    }

    public PlayerManager hideRewind() {
        return this;
    }

    public PlayerManager hideProgress() {
        // GONE also removes the view from layout, so the remaining controls close up; returning
        // this allows chains such as hideProgress().hidePosition().
        controlView.findViewById(R.id.exo_progress).setVisibility(View.GONE);

        return this;
    }

    public PlayerManager hidePosition() {
        controlView.findViewById(R.id.exo_position).setVisibility(View.GONE);

        return this;
    }

    public PlayerManager hideDuration() {
        controlView.findViewById(R.id.exo_duration).setVisibility(View.GONE);

        return this;
    }

    /**
     * Mute and unmute icons swap visibility so only one is visible.
     */
    private void initVolumeControls() {
        ImageView muteToggle          = controlView.findViewById(R.id.exo_mute);
        ImageView unmuteToggle        = controlView.findViewById(R.id.exo_unmute);

        muteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int is widened to a float and passed straight to the player, so muting sets
                // volume 0.
                setVolumeLevel(0);

                unmuteToggle.setVisibility(View.VISIBLE);
                muteToggle.setVisibility(View.GONE);
            }
        });

        unmuteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVolumeLevel(100);

                unmuteToggle.setVisibility(View.GONE);
                muteToggle.setVisibility(View.VISIBLE);
            }
        });
    }

    protected MediaSource getMediaSource() {
        MediaSource source = buildMediaSource(Uri.parse(playableUrl), null, null);

        // Only enableAds sets adsLoader and adTagUrl, and it sets them together, so a non-null
        // loader means the tag is set. An empty tag skips ads even when a loader exists.
        if( adsLoader != null && adTagUrl.length() > 0 ) {
            // The tag URL also serves as the ads id, this class builds the ad media, and
            // playerView supplies the view the ads are shown in.
            source = new AdsMediaSource(source, new DataSpec(Uri.parse(adTagUrl)), adTagUrl, this, adsLoader, playerView);
        }

        return source;
    }

    /**
     * Calling this twice does nothing the second time. Nothing recreates the player, so play,
     * setEventListener and setVolumeLevel throw NullPointerException afterwards. The ads loader is
     * released with it.
     */
    public void release() {
        if( player != null ) {
            player.release();
            player = null;
        }
        if( adsLoader != null ) {
            adsLoader.release();
            adsLoader = null;
        }
    }

    public void setVolumeLevel(int volume) {
        player.setVolume(volume);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        // Always makes an HLS source, whatever the URI's type, for content and for non-progressive
        // ads alike; each call builds a new factory.
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(mediaDataSourceFactory);
        HlsMediaSource source          = factory.createMediaSource(MediaItem.fromUri(uri));

        // A listener without a handler, or a handler without a listener, is silently dropped.
        if( handler != null && listener != null ) {
            source.addEventListener(handler, listener);
        }

        return source;
    }

}
