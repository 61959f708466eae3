/*
 * Shows a paged news list that can be filtered by category through a spinner, and opens a news
 * preview over the main frame when an item is tapped or, on first creation, for an id given to
 * newInstance. onActivityCreated drives setup: it restores the page, category, scroll position,
 * current page of news and category list from the saved bundle. It then either rebuilds the
 * spinner and list from them or requests them through the category and news services. The spinner
 * listener, the previous and next page listeners and loadNews share page, categoryId and
 * pagination. A click changes page or category, loadNews requests that page, and a response with a
 * body rebuilds the list; otherwise page is reset to the one still shown.
 */
package net.evberen.app.reggiotv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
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
import net.evberen.app.reggiotv.adapter.NewsRecyclerViewAdapter;
import net.evberen.app.reggiotv.common.RecyclerViewClickListener;
import net.evberen.app.reggiotv.entity.Category;
import net.evberen.app.reggiotv.entity.News;
import net.evberen.app.reggiotv.http.ApiServiceBuilder;
import net.evberen.app.reggiotv.response.PaginationResponse;
import net.evberen.app.reggiotv.service.CategoryService;
import net.evberen.app.reggiotv.service.NewsService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * getActivitySafe and getContextSafe fall back to the references kept in onAttach; neither is
 * cleared on detach.
 */
public class NewsFragment extends Fragment {
    public static String TAG = "NewsFragment";
    private boolean categoriesSpinnerInitialized = false;

    private FragmentActivity activity;
    private Context context;

    private Spinner categoriesSpinner;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private LinearLayout newsFilters;

    /**
     * First visible item to restore, taken from the saved bundle. It is not reset after use, so
     * every later rebuild, including page changes, scrolls to the same index when it fits.
     */
    private int scrollPosition = 0;
    /**
     * One-based page number of the request in flight, or of the page on screen once a request
     * ends.
     */
    private int page = 1;
    /**
     * Any value other than -1 switches loadNews to the category-filtered request.
     */
    private int categoryId = -1; //default (-1: all)
    /**
     * The name, not the id, is what loadCategories uses to reselect the spinner entry after a
     * fresh category list arrives.
     */
    private String categoryName = "Tutte"; //default (all)
    /**
     * When built by loadCategories, index 0 is the synthetic all-categories entry and the
     * positions match the spinner's, which the item listener depends on.
     */
    ArrayList<Category> categories;

    PaginationResponse<News> pagination;
    private final ApiServiceBuilder apiServiceBuilder = new ApiServiceBuilder();

    public NewsFragment() {
    }

    /**
     * The id is stored as a Serializable and read back with getString, which works because the
     * value is a String.
     */
    public static NewsFragment newInstance(String newsId) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("id", newsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the fields below can survive even when no
        // bundle is restored.
        setRetainInstance(true);
    }

    //dynamic state
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the paging and filter state, plus the loaded data when present, so recreation can
        // skip both requests.
        super.onSaveInstanceState(state);

        state.putInt("page", page);
        state.putInt("categoryId", categoryId);
        state.putString("categoryName", categoryName);


        //scroll position
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition yields -1 for an empty list, which createRecyclerView later
        // skips when restoring.
        int position = layoutManager instanceof LinearLayoutManager ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0;
        state.putInt("scrollPosition", position);
        if (pagination != null) state.putSerializable("pagination", pagination);
        // categories is saved as parcelables, while pagination is saved as a Serializable.
        if (categories != null) state.putParcelableArrayList("categories", categories);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView =  inflater.inflate(R.layout.fragment_news, container, false);
        categoriesSpinner = rootView.findViewById(R.id.categories);
        recyclerView = rootView.findViewById(R.id.newsRecyclerView);
        spinKitView = rootView.findViewById(R.id.newsSpinKit);
        newsFilters = rootView.findViewById(R.id.newsFilters);


        // The layout manager is installed once per view; createRecyclerView only swaps adapters
        // and reads this manager for scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContextSafe());
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoriesSpinnerInitialized = false;

        //dynamic state
        if (savedInstanceState != null) {
            // Each getInt returns 0 when the key is absent, but all of these keys are written
            // together in onSaveInstanceState.
            page = savedInstanceState.getInt("page");
            categoryId = savedInstanceState.getInt("categoryId");
            categoryName = savedInstanceState.getString("categoryName");
            scrollPosition = savedInstanceState.getInt("scrollPosition");
            pagination = (PaginationResponse<News>) savedInstanceState.getSerializable("pagination");
            categories = savedInstanceState.getParcelableArrayList("categories");
        }

        //request data
        if (categories == null) {
            // Restored categories rebuild the spinner without a request, and the spinner then
            // starts at position 0.
            loadCategories();
        } else {
            createCategoriesSpinnerAdapter();
        }

        if (pagination == null)  {
            loadNews();
        } else {
            // The page of the shown list overrides the saved counter, so a page request that was
            // in flight at save time is dropped. For example, a saved page 4 with page 3 on screen
            // resumes at 3.
            page = pagination.page;
            createRecyclerView();
        }

        FragmentManager manager = getActivitySafe().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Looks for a preview left in the fragment manager under the shared tag, whether opened by
        // id or by tapping an item.
        Fragment fragment = manager.findFragmentByTag(NewsPreviewFragment.TAG);

        // A preview that the fragment manager restored by itself is already added and stays as is.
        if (fragment != null && !fragment.isAdded()) {
            // Only a preview that is known but not yet added is attached again, over the same main
            // frame.
            transaction.add(R.id.mainFrame, fragment, NewsPreviewFragment.TAG);
            transaction.commitAllowingStateLoss();
        }

        // The arguments persist across recreation, where the preview opened by id is restored, so
        // only the first creation opens it.
        if (savedInstanceState == null && getArguments() != null) {
            //GET ID
            Bundle bundle = getArguments();
            String id = bundle.getString("id");

            if (id != null && id.length() >0) {
                // Opens only ids that are non-null and non-empty; anything else shows the list
                // alone.
                openNews(id);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void onSpinnerClick() {
        // A new listener replaces the old one each time the spinner adapter is rebuilt.
        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly, which holds because the spinner
                // adapter wraps this same list.
                Category category = categories.get(position);

                //set value
                categoryId = category.getId();
                categoryName = category.getName();
                // Switching category always restarts at page 1 before the new list is requested.
                page = 1;

                //refresh news
                loadNews();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches one news item by id and, when the reply has a body, shows it in the preview the same
     * way a tapped item is shown.
     */
    protected void openNews(String id) {
        Call<News> request = apiServiceBuilder.create(NewsService.class).getNews(id);
        request.enqueue(new Callback<News>() {
            @Override
            public void onResponse(@NotNull Call<News> call, @NotNull Response<News> response) {
                // An error status, such as for a news item that no longer exists, has no body.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                NewsPreviewFragment fragment = NewsPreviewFragment.newInstance(response.body());

                //open fragment news
                FragmentTransaction transaction = getActivitySafe().getSupportFragmentManager().beginTransaction();
                // An item opened by id is added over the main frame the same way as a tapped item.
                transaction.add(R.id.mainFrame, fragment, NewsPreviewFragment.TAG);
                // The back stack entry makes back remove the preview and reveal the list again.
                transaction.addToBackStack(NewsPreviewFragment.TAG);
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onFailure(@NotNull Call<News> call, @NotNull Throwable t) {
                Toast.makeText(getActivitySafe(), "Unable to load news", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the category list, prepends the all-categories entry and rebuilds the spinner; the
     * filter row stays hidden until that succeeds.
     */
    protected void loadCategories() {
        newsFilters.setVisibility(View.GONE);

        Call<List<Category>> request = apiServiceBuilder.create(CategoryService.class).listCategories();
        request.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(@NotNull Call<List<Category>> call, @NotNull Response<List<Category>> response) {
                // The spinner adapter needs an activity, so a reply arriving without one is
                // dropped and the filters stay hidden.
                if (getActivitySafe() == null) {
                    return;
                }

                // Id -1 and the name "Tutte" match the defaults of categoryId and categoryName, so
                // the default filter maps to this entry.
                Category allCategory = new Category(-1, "Tutte");
                categories = new ArrayList<>();
                categories.add(allCategory);

                // A reply without a body still builds a spinner holding only the all-categories
                // entry.
                if (response.body() != null) {
                    for(Category category : response.body()) {
                        categories.add(category);
                    }
                }

                //create category spinner adapter
                ArrayAdapter<Category> adapter = createCategoriesSpinnerAdapter();

                //preselect the saved category
                if (!categoryName.equals("Tutte")) {
                    for (Category category : categories) {
                        if (category.getName().equals(categoryName)) {
                            // getPosition finds the entry by equality in the same list; if names
                            // repeat, the last match is the one selected.
                            categoriesSpinner.setSelection(adapter.getPosition(category));
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<Category>> call, @NotNull Throwable t) {
                Toast.makeText(getActivitySafe(), "Unable to load channels", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the current page for the current category, hiding the list behind the spinner until
     * the request ends.
     */
    protected void loadNews() {

        recyclerView.setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);

        NewsService service = apiServiceBuilder.create(NewsService.class);
        Call<PaginationResponse<News>> request;

        // Ten items per page; for example, categoryId 5 and page 2 request the second ten news
        // items of category 5.
        if (categoryId != -1) {
            request = service.listNewsByCategory(categoryId, page, 10);
        }else request = service.listNews(page, 10);

        request.enqueue(new Callback<PaginationResponse<News>>() {
            @Override
            public void onResponse(@NotNull Call<PaginationResponse<News>> call, @NotNull Response<PaginationResponse<News>> response) {

                // A null body keeps the previous list and its page, which are then shown again.
                if (response.body() != null) {
                    // Only a reply with a body replaces pagination, so the next-page check always
                    // sees the last page that was actually shown.
                    pagination = response.body();
                    createRecyclerView();
                } else if (pagination != null) {
                    page = pagination.page;
                }

                // Both branches end here, so the spinner never stays visible after a reply.
                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(@NotNull Call<PaginationResponse<News>> call, @NotNull Throwable t) {
                // For example, tapping next on page 3 sets page to 4; if the request fails, page
                // is set back to 3.
                Toast.makeText(getActivitySafe(), "Unable to load video", Toast.LENGTH_SHORT).show();
                // The previous page stays on screen, so the page counter goes back to it.
                if (pagination != null) page = pagination.page;

                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wraps categories in a spinner adapter, shows the filter row and selects the first entry. The
     * item listener is attached only after that selection is made.
     */
    protected ArrayAdapter<Category> createCategoriesSpinnerAdapter() {

        //create adapter
        ArrayAdapter adapter = new ArrayAdapter<Category>(getActivitySafe(),  R.layout.spinner_item, categories);
        categoriesSpinner.setAdapter(adapter);

        //loader
        newsFilters.setVisibility(View.VISIBLE);

        categoriesSpinner.setSelected(false);
        // Position 0 is the all-categories entry when the list comes from loadCategories;
        // loadCategories then moves the selection to the saved category by name.
        categoriesSpinner.setSelection(0, true);

        //listener
        onSpinnerClick();

        return adapter;
    }

    //create recycler view
    protected void createRecyclerView() {

        // All three listeners read page and pagination when clicked, not when created, so they act
        // on the state current at that moment.
        RecyclerViewClickListener onItemClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                News news = pagination.data.get(position);
                if (news != null) {
                    NewsPreviewFragment fragment = NewsPreviewFragment.newInstance(news);

                    //open fragment news
                    FragmentTransaction transaction = getActivitySafe().getSupportFragmentManager().beginTransaction();
                    // Add, unlike replace, keeps this list in mainFrame beneath the preview.
                    transaction.add(R.id.mainFrame, fragment, NewsPreviewFragment.TAG);
                    transaction.addToBackStack(NewsPreviewFragment.TAG);
                    transaction.commitAllowingStateLoss();
                }
            }
        };

        RecyclerViewClickListener onPreviousPageItemClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                // On page 1 a tap on the previous-page item does nothing.
                if (page > 1) {
                    page--;
                    loadNews();
                }
            }
        };

        RecyclerViewClickListener onNextPageItemClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The next page is requested only when the last reply reported more pages.
                if (pagination.hasMorePages) {
                    page++;
                    loadNews();
                }
            }
        };

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) getContextSafe().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
        } catch (Exception ignored) {
            // If the window metrics cannot be read, the fragment's own resource metrics are used
            // instead.
            metrics = getResources().getDisplayMetrics();
        }

        //adapter
        NewsRecyclerViewAdapter adapter = new NewsRecyclerViewAdapter(onItemClickListener, onPreviousPageItemClickListener, onNextPageItemClickListener, pagination, metrics);
        // Setting a new adapter discards the old one, so each page or category change rebuilds the
        // whole list.
        recyclerView.setAdapter(adapter);

        //scroll position
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Restore the saved first visible item only when it is below the number of items of the
        // new adapter; no child views are attached yet.
        int itemCount = layoutManager.getItemCount();
        // For example, a saved position of 7 with 10 items scrolls to item 7, while 12 is skipped.
        // A value of -1, saved from an empty list, is never used.
        if (scrollPosition != -1 && scrollPosition < itemCount) {
            layoutManager.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Falls back to the activity kept by onAttach when getActivity returns null.
     */
    protected FragmentActivity getActivitySafe() {
        FragmentActivity activity = getActivity();
        if (activity == null) activity = this.activity;

        return activity;
    }

    /**
     * Unlike the live fragment, onDetach here does not clear context, so the kept context stays
     * available as a fallback after detach.
     */
    protected Context getContextSafe() {
        Context context = getContext();
        if (context == null) context = this.context;

        return context;
    }
}
