/*
 * Shows one news item passed in through the arguments: title, a category badge tinted with the
 * category colour, publish date, HTML body with clickable links, and either a Picasso-loaded image
 * or, when the item has a video id, an ExoPlayer view driven by PlayerManager. The player is built
 * in onStart/onResume and released in onPause/onStop, so the playback position is kept in
 * contentPosition across each release, the saved state and the fullscreen round trip. Both the
 * back key and a configuration change remove the fragment and pop the back stack. The toolbar
 * shows a back arrow while the fragment is attached.
 */
package net.evberen.app.reggiotv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.VideoFullscreenActivity;
import net.evberen.app.reggiotv.entity.News;
import net.evberen.app.reggiotv.video.PlayerManager;

public class NewsPreviewFragment extends Fragment {

    static public String TAG = "NewsPreviewFragment";

    /**
     * Read from the arguments in onCreateView only while still null, so a value kept by the
     * retained instance is not replaced.
     */
    News news;

    ImageView   image;

    PlayerView playerView;
    
    /**
     * Non-null only between a successful initializePlayer and releasePlayer; null tells
     * initializePlayer to build a new player.
     */
    PlayerManager playerManager;

    View view;

    private Context context;
    private FragmentActivity activity;

    /**
     * Start point handed to play(). It is updated on pause, by the fullscreen result and from
     * saved state, and stays 0 on the first open.
     */
    long contentPosition = 0;

    public static NewsPreviewFragment newInstance(News news) {
        NewsPreviewFragment fragment = new NewsPreviewFragment();

        Bundle args = new Bundle();
        args.putSerializable("video", news);
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps fields such as news and contentPosition on the same instance when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {

        super.onStart();

        initializePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onStart has built the player, this call finds playerManager set and only calls
        // play(contentPosition) again.
        initializePlayer();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Read before releasePlayer drops the manager; the null check covers news items without
        // video.
        if (playerManager != null) {
            contentPosition = playerManager.getPlayer().getContentPosition();
        }

        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Usually a no-op, because onPause has already released the player and nulled the field.
        releasePlayer();
    }

    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stored under the same "video" key that newInstance uses for the arguments.
        outState.putSerializable("video", news);
        outState.putLong("contentPosition", contentPosition);

    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            news = (News) savedInstanceState.getSerializable("video");
            contentPosition = savedInstanceState.getLong("contentPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (news == null) {
            news = (News) getArguments().getSerializable("video");
        }

        view = inflater.inflate(R.layout.fragment_news_preview, container, false);
        
        TextView title = view.findViewById(R.id.newsPreviewTitle);
        TextView categoryName = view.findViewById(R.id.newsPreviewCategoryName);

        TextView createdAt = view.findViewById(R.id.newsPreviewCreatedAt);

        TextView content = view.findViewById(R.id.newsPreviewContent);
        
        image = view.findViewById(R.id.newsPreviewImage);

        playerView = view.findViewById(R.id.newsPreviewVideo);
        
        title.setText(news.getTitle());

        categoryName.setText(news.getCategoryName());
        // The badge background must be a GradientDrawable. Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot parse, such as one without a
        // leading '#'.
        GradientDrawable drawable = (GradientDrawable) categoryName.getBackground();
        drawable.setColor(Color.parseColor(news.getCategoryColor()));

        createdAt.setText(news.getPublishAt());

        Linkify.addLinks(content, Linkify.WEB_URLS);
        if (news.getContent() != null && news.getContent().length() > 0) {
            // API 24 and later take an explicit compact mode; older versions use the
            // single-argument call. Null or empty content leaves the inflated text unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml(news.getContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                content.setText(Html.fromHtml(news.getContent()));
            }
            // Without a movement method the HTML links would render but not respond to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }
        
        // Picasso loads asynchronously, so the image may appear after the view is returned.
        Picasso.get().load(news.getImageUrl()).into(image);

        // Set the focus to this view in order to receive back key press events
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // When pressing back, remove this preview and pop the back stack
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                Log.d("#### KEY CODE", "" + keyCode + " = " + (keyCode == KeyEvent.KEYCODE_BACK));

                // Returning true consumes the key so the activity does not also handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Allowing state loss lets the removal commit even after the activity has
                    // saved its state; the pop then undoes the back-stack entry that opened this
                    // preview.
                    getActivitySafe().getSupportFragmentManager()
                            .beginTransaction()
                            .remove(NewsPreviewFragment.this)
                            .commitAllowingStateLoss();
                    getActivitySafe().getSupportFragmentManager()
                                                             .popBackStack();
                    return true;
                }
                return false;
            }
        });

        // Show the back arrow in the toolbar while the preview is open
        Toolbar toolbar = getActivitySafe().findViewById(R.id.toolbar);
        // Swapped back to the menu icon in onDetach.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        
        Log.d("#### onCreateView", "NEWS PREVIEW");

        return view;
    }

    /**
     * Receive position on the player when exited the full screen player
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches the fullscreen launch in initializePlayer. The player here was
        // released while the fullscreen activity covered it, so the next initializePlayer resumes
        // from this position.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            contentPosition = data.getLongExtra("contentPosition", 0);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Close the preview when the configuration changes
        getActivitySafe().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
        // Same removal and pop as the back key, so the preview is closed rather than laid out
        // again.
        getActivitySafe().getSupportFragmentManager().popBackStack();
    }

    public void onAttach(Context context) {

        super.onAttach(context);

        this.context = context;

        // If the context is not a FragmentActivity, the fallback stays null.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    public void onDetach() {

        // Runs before super.onDetach, while the activity is still reachable.
        Toolbar toolbar = getActivitySafe().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);

        super.onDetach();
    }

    /**
     * Initialize player for online video streaming
     */
    protected void initializePlayer() {

        // Create the player
        if (playerManager == null) {
            // A video id of 0 means no video, so the image is shown instead of the player.
            if (news.getVideoId() != 0) {
                image.setVisibility(View.GONE);
                // If creating or starting the player throws, the error is logged and the image is
                // shown again in place of the player.
                try {

                    playerView.setVisibility(View.VISIBLE);
                    // news.getVideo() is the stream URL; the same value is sent to the fullscreen
                    // activity as "videoUrl".
                    playerManager = new PlayerManager(news.getVideo(), getContextSafe(), playerView);

                    // Handle player fullscreen
                    playerManager.setOnFullScreenStart(new View.OnClickListener() {
                        public void onClick(View view) {

                            // Go to full screen video, passing the current position
                            Intent intent = new Intent(getContextSafe(), VideoFullscreenActivity.class);
                            intent.putExtra("videoUrl", news.getVideo());
                            // Passing the current position lets the fullscreen player continue at
                            // the same spot, for example at 42000 ms.
                            intent.putExtra("contentPosition", playerManager.getPlayer().getCurrentPosition());

                            startActivityForResult(intent, 1);
                        }
                    });

                    // On a first open this plays from 0; after a pause it plays from the position
                    // saved in onPause.
                    playerManager.play(contentPosition);

                } catch (Exception e) {

                    Log.d("##### VIDEO", "" + e.getMessage());
                    playerView.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
            } else {
                playerView.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }
        } else {
            // The existing player is reused and restarted at contentPosition.
            playerManager.play(contentPosition);
        }
    }

    /*
     * Release the player.
     */
    private void releasePlayer() {
        
        if (playerManager != null) {
            playerManager.release();
            // Clearing the field makes the next initializePlayer build a fresh player.
            playerManager = null;
        }
    }

    /**
     * Safely force access activity object, handling null case (i.e. before onAttach)
     */
    protected FragmentActivity getActivitySafe() {

        FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, so the activity captured in
        // onAttach is used.
        return activity == null ? this.activity : activity;
    }

    /**
     * Safely force access context object, handling null case (i.e. before onAttach)
     */
    protected Context getContextSafe() {

        Context context = getContext();
        // Falls back to the context stored in onAttach when getContext() returns null.
        return context == null ? this.context : context;
    }
}
