/*
 * Plays a video inline through PlayerManager, with the Video object travelling in the fragment
 * arguments and read in onCreateView, before onStart builds the player. The player lives only from
 * start or resume to pause or stop. contentPosition carries the position across that gap and
 * across a trip to VideoFullscreenActivity, whose result overwrites it before onResume rebuilds
 * the player. While attached, the fragment swaps the host toolbar's icon to a back arrow, and it
 * restores the menu icon on detach.
 */
package net.evberen.app.reggiotv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.VideoFullscreenActivity;
import net.evberen.app.reggiotv.entity.Video;
import net.evberen.app.reggiotv.video.PlayerManager;

/**
 * Shows one Video (title, category badge, publish date) and plays it inline, keeping the playback
 * position across pause and a trip to the fullscreen player.
 */
public class VideoPreviewFragment extends Fragment {

    /**
     * The tag used to look this fragment up with findFragmentByTag.
     */
    static public String TAG = "VideoPreviewFragment";

    Video video;

    PlayerView playerView;

    PlayerManager playerManager;

    /**
     * The host, captured in onAttach and used for the toolbar, the back-stack pop and the player's
     * context. Those calls are valid only while the fragment is attached.
     */
    private FragmentActivity activity;

    /**
     * Milliseconds; 0 starts from the beginning.
     */
    long contentPosition = 0;

    public static VideoPreviewFragment newInstance(Video video) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();

        Bundle args = new Bundle();
        // Stored in the arguments, so the video is available again after the fragment is
        // recreated.
        args.putSerializable("video", video);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onResume also calls initializePlayer, so the first of the two calls builds the player
        // and the second returns early.
        initializePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the fullscreen player this plays from the position it returned.
        initializePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (playerManager != null) {
            // Saved before release, so the next initializePlayer resumes at the same point.
            contentPosition = playerManager.getPlayer().getContentPosition();
        }
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Precondition: the fragment was created through newInstance, otherwise getArguments is
        // null.
        video = (Video) getArguments().getSerializable("video");

        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);

        TextView title = view.findViewById(R.id.videoPreviewTitle);
        TextView categoryName = view.findViewById(R.id.videoPreviewCategoryName);
        TextView createdAt = view.findViewById(R.id.videoPreviewCreatedAt);
        playerView = view.findViewById(R.id.videoPreviewPlayer);

        title.setText(video.getTitle());
        categoryName.setText(video.getCategoryName());
        // The badge background in the layout must be a GradientDrawable for this cast.
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, so "#FF0000" paints the
        // badge red, and an unparsable value throws IllegalArgumentException.
        GradientDrawable drawable = (GradientDrawable) categoryName.getBackground();
        drawable.setColor(Color.parseColor(video.getCategoryColor()));
        createdAt.setText(video.getPublishAt());

        // Set the focus to this view in order to receive back key press events
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back pops this preview off the activity's back stack instead of finishing
                    // the activity.
                    activity.getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });

        // MainActivity's toolbar listener pops the back stack when it has entries, so the arrow
        // matches what a tap then does.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        return view;
    }

    /**
     * Receive position on the player when exited the full screen player
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in initializePlayer. Any other
        // result leaves contentPosition as it was saved in onPause.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            contentPosition = data.getLongExtra("contentPosition", 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs a FragmentActivity host, which AppCompatActivity is.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while activity is still set, and puts back the menu icon
        // that MainActivity sets.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);

        super.onDetach();
    }

    protected void initializePlayer() {
        // This guard keeps onStart followed by onResume from building two players.
        if (playerManager != null) {
            return;
        }

        playerManager = new PlayerManager(video.getVideoUrl(), activity, playerView);
        playerManager.setOnFullScreenStart(new View.OnClickListener() {
            public void onClick(View view) {
                // Go to full screen video, passing the current position
                Intent intent = new Intent(activity, VideoFullscreenActivity.class);
                intent.putExtra("videoUrl", video.getVideoUrl());
                // Read at the tap, before onPause saves the position and releases the player.
                intent.putExtra("contentPosition", playerManager.getPlayer().getCurrentPosition());

                // Calling the fragment's own startActivityForResult sends the result to this
                // fragment's onActivityResult with request code 1.
                startActivityForResult(intent, 1);
            }
        });
        // Starts at 0 on first show, otherwise at the position saved on pause or returned from
        // fullscreen.
        playerManager.play(contentPosition);
    }

    private void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }
}
