/*
 * Plays a stream in the whole window through PlayerManager, starting at the position passed in and
 * handing the current position back as the activity result. The player exists only between start
 * or resume and pause or stop. initializePlayer builds it once, and onPause saves the position
 * before releasePlayer drops it, so a later resume restarts from that point. Both the back key and
 * the player's own fullscreen control leave through finishWithPosition.
 */
package net.evberen.app.reggiotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import net.evberen.app.reggiotv.video.PlayerManager;

/**
 * Plays videoUrl over the whole window from contentPosition. Leaving it hands the position back
 * under "contentPosition".
 */
public class VideoFullscreenActivity extends AppCompatActivity {

    PlayerView playerView;
    PlayerManager playerManager;
    /**
     * Milliseconds into the content. It starts from the intent extra and is updated on each pause.
     */
    long contentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fullscreen);

        playerView = findViewById(R.id.video_fullscreen_view);
        contentPosition = getIntent().getLongExtra("contentPosition", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both call this, and the null check in initializePlayer turns the
        // second call into a no-op.
        initializePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (playerManager != null) {
            // Read before releasePlayer, which sets the manager to null.
            contentPosition = playerManager.getPlayer().getContentPosition();
        }
        releasePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that the result carries the position.
        finishWithPosition();
    }

    protected void initializePlayer() {
        if (playerManager != null) {
            return;
        }

        playerManager = new PlayerManager(getIntent().getStringExtra("videoUrl"), this, playerView);
        playerManager.setIsFullscreen(true);
        playerManager.setOnFullScreenEnd(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithPosition();
            }
        });

        // A live stream has no fixed length, so progress, duration and position are hidden.
        if (getIntent().getBooleanExtra("isLive", false)) {
            // Each hide call returns the manager, which is what lets the calls chain.
            playerManager.hideProgress().hideDuration().hidePosition();
        }
        playerManager.play(contentPosition);
    }

    protected void finishWithPosition() {
        Intent data = new Intent();
        // When no player exists, the position saved at the last pause is returned instead.
        data.putExtra("contentPosition", playerManager != null ? playerManager.getPlayer().getCurrentPosition() : contentPosition);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }
}
