package net.evberen.app.reggiotv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.evberen.app.reggiotv.R;
import net.evberen.app.reggiotv.adapter.VideoRecyclerViewAdapter;
import net.evberen.app.reggiotv.common.RecyclerViewClickListener;
import net.evberen.app.reggiotv.entity.Channel;
import net.evberen.app.reggiotv.entity.Video;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.response.PaginationResponse;
import net.evberen.app.reggiotv.service.ChannelService;
import net.evberen.app.reggiotv.service.VideoService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists videos 10 per page, filtered by a channel spinner. It opens VideoPreviewFragment over
 * mainFrame on a tap, or directly from an id argument.
 */
public class VideoFragment extends Fragment {

    static public String TAG = "VideoFragment";

    PaginationResponse<Video> pagination;
    ArrayList<Channel> channels;

    private Spinner channelsSpinner;

    private RecyclerView   recyclerView;
    private SpinKitView    spinKitView;
    private LinearLayout videosFilters;

    private boolean channelsSpinnerInitialized = false;

    private int scrollPosition = 0;
    private int page           = 1;
    /**
     * -1 means all channels. It matches the synthetic "Tutte" first spinner entry and selects the
     * unfiltered request in loadVideos.
     */
    private int channelId = -1;

    private String channelName = "Tutte";

    private final ApiServiceBuilder apiServiceBuilder = new ApiServiceBuilder();

    private Context context;
    private FragmentActivity activity;

    /**
     * The id is stored with putSerializable and read back with getString. That works because the
     * value is a String.
     */
    public static VideoFragment newInstance(String videoId) {

        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putSerializable("id", videoId);
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retained, so the fields survive rotation even when the saved state is not read.
        setRetainInstance(true);
    }

    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("page", page);
        outState.putInt("channelId", channelId);
        outState.putString("channelName", channelName);
        outState.putSerializable("video", pagination);

        // Save current position for videos recycler view
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition returns -1 for an empty list, and createRecyclerView skips
        // that value. Layout managers that are not linear store 0.
        outState.putInt("scrollPosition", layoutManager != null && layoutManager instanceof LinearLayoutManager ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0);

        if ( pagination != null ) {
            outState.putSerializable("pagination", pagination);
        }
        if ( channels != null ) {
            outState.putParcelableArrayList("channels", channels);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Setup fragment view
        View rootView = inflater.inflate(R.layout.fragment_videos, container, false);

        // Setup videos spinner and recycler view
        channelsSpinner = rootView.findViewById(R.id.channels);
        recyclerView = rootView.findViewById(R.id.videosRecyclerView);
        spinKitView = rootView.findViewById(R.id.videosSpinKit);
        videosFilters =rootView.findViewById(R.id.videosFilters);

        // Setup linear layout manager for recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContextSafe());
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    /**
     * The Activity's onCreate() method has been executed and its view hierarchy has been created.
     *
     * @param savedInstanceState if not null we have execution after recreation (after orientation change)
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        channelsSpinnerInitialized = false;

        // Getting saved state for page
        if (savedInstanceState != null) {
            // getInt and getString return 0 or null for keys that are absent.
            page = savedInstanceState.getInt("page");
            channelId = savedInstanceState.getInt("channelId");
            channelName = savedInstanceState.getString("channelName");
            scrollPosition = savedInstanceState.getInt("scrollPosition");
            pagination = (PaginationResponse<Video>) savedInstanceState.getSerializable("pagination");
            channels = savedInstanceState.getParcelableArrayList("channels");
        } else {
            loadVideos();
        }

        // Load videos and channels if not available already
        if (channels == null) {
            loadChannels();
        } else {
            createChannelsSpinnerAdapter();
        }
        if (pagination == null) {
            loadVideos();
        } else {
            // The page comes from the restored pagination, so previous and next continue from the
            // page on screen.
            page = pagination.page;
            createRecyclerView();
        }

        // Check if video preview fragment needs to be restored
        FragmentManager fm = getActivitySafe().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(VideoPreviewFragment.TAG);
        // A preview that the fragment manager restored by itself is already added and stays as is.
        if (fragment != null && !fragment.isAdded()) {
            fragmentTransaction.add(R.id.mainFrame, fragment, VideoPreviewFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Go directly to video if passed as argument
        if (savedInstanceState == null && getArguments() != null) {
            // Arguments persist across recreation, where the preview is restored, so only the
            // first creation requests the preview for this id.
            String videoId = getArguments().getString("id");
            if (videoId != null && videoId.length() > 0) {
                openVideo(videoId);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Load the video and open the corresponding video preview
     *
     * @param id video id
     */
    protected void openVideo(String id) {

        VideoService videoService = apiServiceBuilder.create(VideoService.class);

        Log.d("### OPENING VIDEO", id);

        // Retrofit delivers the callback on the main thread. A failed request, or an error status
        // with no body, shows a message.
        videoService.getVideo(id).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {

                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                VideoPreviewFragment videoPreviewFragment = VideoPreviewFragment.newInstance(response.body());
                FragmentManager fm = getActivitySafe().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.mainFrame, videoPreviewFragment, VideoPreviewFragment.TAG);

                // Adding to the back stack lets back remove the preview. commitAllowingStateLoss
                // covers a response that arrives after state was saved.
                fragmentTransaction.addToBackStack(VideoPreviewFragment.TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }

            public void onFailure(Call<Video> call, Throwable t) {
                Toast.makeText(getActivitySafe(), "Unable to load video", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Spinner on click on dropdown list item load videos of the selected channel
     */
    protected void onSpinnerClick() {

        channelsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // position indexes channels in the same order as the adapter, so position 0 is the
            // "Tutte" entry with id -1.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Channel channel = channels.get(position);
                channelId = channel.getId();
                channelName = channel.getName();

                // A channel change always restarts from page 1.
                page = 1;
                loadVideos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void onAttach(Context context) {

        super.onAttach(context);

        this.context = context;

        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    public void onDetach() {

        super.onDetach();
    }

    /**
     * Load channels for spinner
     */
    protected void loadChannels() {

        // Hide filters until list is loaded
        videosFilters.setVisibility(View.GONE);

        ChannelService channelService = apiServiceBuilder.create(ChannelService.class);

        channelService.listChannels().enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {

                if (getActivitySafe() == null) {
                    return;
                }

                // Add "All" item to channels
                Channel allChannels = new Channel(-1, "Tutte");

                // Build list of channels with "All" option
                channels = new ArrayList<>();
                channels.add(allChannels);

                // Add list of web service channels
                if ( response.body() != null ) {
                    for (Channel channel : response.body()) {
                        channels.add(channel);
                    }
                }

                ArrayAdapter<Channel> adapter = createChannelsSpinnerAdapter();

                // If previous channel name is not the default, select it in the spinner
                if (!channelName.equals("Tutte")) {
                    for (Channel channel : channels) {
                        if (channel.getName().equals(channelName)) {
                            channelsSpinner.setSelection(adapter.getPosition(channel));
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {

                Toast.makeText(getActivitySafe(), "Unable to load channels", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Call web service to load videos data for currently selected channel and page
     */
    protected void loadVideos() {

        // Hide recycler view and show spinner until videos are loaded
        recyclerView.setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);

        VideoService videoService = apiServiceBuilder.create(VideoService.class);

        Log.d("### CHANNEL", "id = " + channelId);

        Call<PaginationResponse<Video>> request;
        // Both requests use a page size of 10.
        if ( channelId == -1 ) {
            request = videoService.listVideos(page, 10);
        } else {
            request = videoService.listVideoByChannel(channelId, page, 10);
        }
        request.enqueue(new Callback<PaginationResponse<Video>>() {
            @Override
            public void onResponse(Call<PaginationResponse<Video>> call, Response<PaginationResponse<Video>> response) {

                // A null body, such as from an error status, keeps the previous page and its
                // adapter showing. The spinner is hidden in every outcome.
                if ( response.body() != null ) {
                    pagination = response.body();
                    createRecyclerView();
                } else if ( pagination != null ) {
                    page = pagination.page;
                }

                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            public void onFailure(Call<PaginationResponse<Video>> call, Throwable t) {
                Toast.makeText(getActivitySafe(), "Unable to load videos", Toast.LENGTH_SHORT).show();
                // The previous page stays on screen, so the page counter goes back to it.
                if ( pagination != null ) page = pagination.page;
                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Create the channels spinner adapter, show the filters and attach the selection listener
     *
     * @return arrayAdapter
     */
    protected ArrayAdapter<Channel> createChannelsSpinnerAdapter() {

        // The raw ArrayAdapter labels each row with Channel.toString().
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivitySafe(), R.layout.spinner_item, channels);
        channelsSpinner.setAdapter(spinnerArrayAdapter);

        // Show filters again section
        videosFilters.setVisibility(View.VISIBLE);

        // Set channel filter callbacks after channels have been loaded
        channelsSpinner.setSelected(false);
        // The selection returns to index 0 every time the adapter is rebuilt.
        channelsSpinner.setSelection(0,true);
        onSpinnerClick();

        return spinnerArrayAdapter;
    }

    /**
     * Instantiate and configure the recycler view adapter for videos
     */
    protected void createRecyclerView() {

        // Setup videos click listener from recycler view
        RecyclerViewClickListener videoClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Reads pagination when the click happens, so position refers to the page
                // currently shown.
                Video video = pagination.data.get(position);

                if (video != null) {

                    VideoPreviewFragment videoPreviewFragment = VideoPreviewFragment.newInstance(video);
                    FragmentManager fm = getActivitySafe().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.add(R.id.mainFrame, videoPreviewFragment, VideoPreviewFragment.TAG);

                    fragmentTransaction.addToBackStack(VideoPreviewFragment.TAG);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        };

        // Setup pagination click listeners
        RecyclerViewClickListener previousPageClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Never goes below page 1.
                if (page > 1) {
                    page--;
                    loadVideos();
                }
            }
        };
        RecyclerViewClickListener nextPageClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The server's hasMorePages flag is the only limit on paging forward.
                if (pagination.hasMorePages) {
                    page++;
                    loadVideos();
                }
            }
        };

        // Get display metrics on how to render the recycler view
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager windowManager = (WindowManager) getContextSafe().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }catch(Exception e) { metrics = getResources().getDisplayMetrics(); }

        // Setup recycle view adapter
        VideoRecyclerViewAdapter videoRecyclerViewAdapter =  new VideoRecyclerViewAdapter(videoClickListener, previousPageClickListener, nextPageClickListener, pagination, metrics);
        recyclerView.setAdapter(videoRecyclerViewAdapter);

        // Apply last scroll position of the recycler view if available
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The new adapter's item count, as no child views are attached yet. -1 is the value saved
        // for an empty list.
        int size = layoutManager.getItemCount();
        if ( scrollPosition != -1 && scrollPosition < size ) {
            layoutManager.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Safely force access activity object, handling null case (i.e. before onAttach)
     */
    protected FragmentActivity getActivitySafe() {

        FragmentActivity activity = getActivity();
        return activity == null ? this.activity : activity;
    }

    /**
     * Safely force access context object, handling null case (i.e. before onAttach)
     */
    protected Context getContextSafe() {

        Context context = getContext();
        return context == null ? this.context : context;
    }
}
