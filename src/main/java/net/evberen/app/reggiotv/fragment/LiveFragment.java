/*
 * Plays a live video stream at the top of the screen and lists the latest news below it. The
 * player is created by initializePlayer on start and resume and freed by releasePlayer on pause,
 * stop and detach, so playerManager is set only while the fragment is in the foreground. News is
 * fetched once into pagination, saved with the instance state, and reused on recreation instead of
 * being fetched again. Tapping an item replaces the main frame with a preview of that news.
 * getActivitySafe and getContextSafe fall back to the references kept in onAttach once the
 * fragment reports none.
 */
package net.evberen.app.reggiotv.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.SettingsActivity;
import net.evberen.app.reggiotv.VideoFullscreenActivity;
import net.evberen.app.reggiotv.adapter.LiveNewsRecyclerViewAdapter;
import net.evberen.app.reggiotv.common.RecyclerViewClickListener;
import net.evberen.app.reggiotv.entity.News;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.response.PaginationResponse;
import net.evberen.app.reggiotv.service.NewsService;
import net.evberen.app.reggiotv.video.PlayerManager;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveFragment extends Fragment {
    public static String TAG = "LIVE";

    /**
     * Host activity kept by onAttach. It is never cleared, so getActivitySafe can still return it
     * after detach.
     */
    private FragmentActivity activity;
    /**
     * Set in onAttach and cleared in onDetach, so getContextSafe returns null once the fragment is
     * detached.
     */
    private Context context;

    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private final int scrollPosition = 0;

    /**
     * Page of news last received, or null until a response has a body; onActivityCreated uses null
     * to decide between fetching and rebuilding the list.
     */
    PaginationResponse<News> pagination;
    private final ApiServiceBuilder apiServiceBuilder = new ApiServiceBuilder();

    PlayerView playerView;
    /**
     * Non-null only between a successful play and the next releasePlayer; initializePlayer uses it
     * as the "already playing" test.
     */
    PlayerManager playerManager;
    View view;

    /**
     * Set only while play runs, so a nested call to initializePlayer during setup builds no second
     * player.
     */
    boolean initializing = false;

    public LiveFragment() {
    }

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes, so pagination can
        // still be set in onActivityCreated even when no bundle was saved.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Skipped while nothing has loaded, so a restored bundle without the key leaves pagination
        // null and triggers a fresh request.
        if (pagination != null) state.putSerializable("pagination", pagination);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved page wins over the retained field; with neither, loadNews fetches, otherwise the
        // list is rebuilt from memory.
        if (savedInstanceState != null) {
            pagination = (PaginationResponse<News>) savedInstanceState.getSerializable("pagination");
        }
        //request data
        if (pagination == null) loadNews(); else createRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_live, container, false);

        playerView = view.findViewById(R.id.video_view);

        //news
        recyclerView = view.findViewById(R.id.liveNewsRecyclerView);
        spinKitView = view.findViewById(R.id.liveNewsSpinKit);
        // The layout manager is installed here once per view, because createRecyclerView only
        // swaps adapters.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContextSafe());
        recyclerView.setLayoutManager(layoutManager);

        // Orientation is read each time the view is inflated, so a rotation that rebuilds the view
        // applies the matching player height.
        Configuration config = getActivitySafe().getResources().getConfiguration();

        // in landscape the player fills the whole height
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout frameLayout = view.findViewById(R.id.live_player_frame_layout);
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

            // In portrait the frame keeps the height from the layout file.
            params.height =  LinearLayout.LayoutParams.MATCH_PARENT;
            frameLayout.setLayoutParams(params);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Hosts that are not a FragmentActivity leave activity null.
        if (context instanceof FragmentActivity) activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        context = null;
        // releasePlayer does nothing when the player is already gone, so calling it after onStop
        // is harmless.
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart and onResume both call this; on a normal start the second call returns at once
        // because playerManager is already set.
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

        // Pausing frees the player, and onResume builds a new one that starts again at position 0.
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();

        releasePlayer();
    }

    /**
     * Creates the player only when none exists; an exception leaves playerManager unset so the
     * next start or resume retries.
     */
    protected void initializePlayer() {
        if (playerManager == null && !initializing) {
            try {
                initializing = true;
                // play runs synchronously, so any exception from it or from reading the URL
                // resource reaches the catch below.
                play(getString(R.string.live_stream_url));
                initializing = false;
            } catch (Exception e) {
                // A failed setup may be tried again by the next call.
                initializing = false;
                Log.d("### LIVE", "" + e.getMessage());
            }

        }
    }

    private void play(String liveStreamUrl) {
        // Without a context no player is built, and the next start or resume tries again.
        if (getContextSafe() == null) {
            return;
        }

        SharedPreferences pref =  getContextSafe().getApplicationContext().getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE);
        playerView.setVisibility(View.VISIBLE);

        // The manager is assigned before its listeners and playback are set up, so playerManager
        // is set even if a later step throws.
        playerManager = new PlayerManager(liveStreamUrl, getContextSafe(), playerView);

        playerManager.setOnFullScreenStart(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContextSafe(), VideoFullscreenActivity.class);
                // The fullscreen activity gets the same stream URL plus a live flag.
                intent.putExtra("videoUrl", liveStreamUrl);
                intent.putExtra("isLive", true);

                startActivityForResult(intent, 1);
            }
        });

        // Progress, duration and position are hidden for the live stream.
        playerManager.hideProgress().hideDuration().hidePosition();
        // Starts at position 0 with the "live_autoplay" preference, which reads as true when it
        // was never set.
        playerManager.play(0L, pref.getBoolean("live_autoplay", true));
    }

    private void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }

    /**
     * Fetches the first page of news asynchronously, showing the spinner instead of the list until
     * the request ends either way.
     */
    protected void loadNews() {

        recyclerView.setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);

        // Always page 1 with 12 items; this fragment never requests another page.
        Call<PaginationResponse<News>> request = apiServiceBuilder.create(NewsService.class).listNews(1, 12);
        request.enqueue(new Callback<PaginationResponse<News>>() {
            @Override
            public void onResponse(@NotNull Call<PaginationResponse<News>> call, @NotNull Response<PaginationResponse<News>> response) {
                // The body is stored before the check, so an empty reply leaves pagination null
                // and the next onActivityCreated fetches again.
                pagination = response.body();
                
                // A null body, such as from an error status, is shown as a failure.
                if (pagination != null) {
                    spinKitView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    createRecyclerView();
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(@NotNull Call<PaginationResponse<News>> call, @NotNull Throwable t) {
                // The toast needs a reachable activity, but the views are still reset because they
                // are held in fields.
                if (getActivitySafe() != null) Toast.makeText(getActivitySafe(), "Unable to load video", Toast.LENGTH_SHORT).show();

                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    //create recycler view
    protected void createRecyclerView() {

        // The listener reads pagination when clicked, so the position indexes the list that is
        // current at that moment.
        RecyclerViewClickListener onItemClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                News news = pagination.data.get(position);
                if (news != null) {
                    NewsPreviewFragment fragment = NewsPreviewFragment.newInstance(news);
                    FragmentTransaction transaction = getActivitySafe().getSupportFragmentManager().beginTransaction();

                    // Replace removes this fragment's view from mainFrame, and the back stack
                    // entry brings it back on back press.
                    transaction.replace(R.id.mainFrame, fragment, NewsPreviewFragment.TAG);
                    transaction.addToBackStack(NewsPreviewFragment.TAG);
                    // Allowing state loss lets a tap after the state was saved still open the
                    // preview, at the cost of that transaction possibly not surviving a restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        };

        DisplayMetrics metrics = new DisplayMetrics();
        // Any failure here, including a null context after detach, falls back to the system display
        // metrics, which need no attached fragment.
        try {
            WindowManager wm = (WindowManager) getContextSafe().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
        } catch (Exception ignored) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }

        //adapter
        LiveNewsRecyclerViewAdapter adapter = new LiveNewsRecyclerViewAdapter(onItemClickListener, pagination, metrics);
        // Setting a new adapter discards the previous one, so each call rebuilds the whole list
        // from pagination.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the live activity, or the one kept by onAttach; that is null only if the host was
     * not a FragmentActivity.
     */
    protected FragmentActivity getActivitySafe() {
        FragmentActivity activity = getActivity();
        if (activity == null) activity = this.activity;

        return activity;
    }

    /**
     * After onDetach both sources are null, so callers must handle a null result.
     */
    protected Context getContextSafe() {
        Context context = getContext();
        if (context == null) context = this.context;

        return context;
    }
}
