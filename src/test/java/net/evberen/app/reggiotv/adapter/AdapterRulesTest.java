/*
 * Tests the display rules of the news, live news and video list adapters without any network.
 * Items are written as JSON strings and Gson turns them into a PaginationResponse. Each position
 * is then created and bound through the adapter's own onCreateViewHolder and onBindViewHolder, and
 * the holder's views are read back. The cases cover cutting long category names and short texts
 * with "...", emptying the short text of a rebound card, and which pagination controls show on the
 * first and last page. Null is passed for the adapters' other constructor arguments, so the bound
 * paths run with those left null.
 */
package net.evberen.app.reggiotv.adapter;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.evberen.app.reggiotv.entity.News;
import net.evberen.app.reggiotv.entity.Video;
import net.evberen.app.reggiotv.response.PaginationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    /**
     * The string has 91 characters, one more than the 90 the news adapters keep whole. Its
     * substring(1) is exactly 90 characters and must pass unchanged.
     */
    static final String LONG_TEXT = "x".repeat(91);
    /**
     * Template for one item, where the two %s fill contentShort and categoryName. The single
     * quotes parse because Gson's fromJson reads in lenient mode.
     */
    static final String ITEM = "{'title': 't', 'publishAt': 'p', 'categoryColor': '#C62828', 'content': 'c', 'contentShort': '%s', 'categoryName': '%s'}";

    final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
    final DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Builds one page by joining the items with commas into the data array, with totalPages fixed
     * at 3, so page 1 shows as "1 / 3". With no items the data array is empty, and position 0 is
     * then the pagination row.
     */
    static <T> PaginationResponse<T> page(TypeToken<PaginationResponse<T>> type, int page, boolean hasMorePages, int count, String... items) {
        String json = String.format("{'data': [%s], 'page': %d, 'hasMorePages': %b, 'count': %d, 'totalPages': 3}", String.join(",", items), page, hasMorePages, count);
        return new Gson().fromJson(json, type.getType());
    }

    static String item(String contentShort, String categoryName) {
        return String.format(ITEM, contentShort, categoryName);
    }

    /**
     * Repeats what RecyclerView does for one row: it takes the view type for the position, creates
     * a holder of that type and binds it. Positions past the data items therefore get a pagination
     * holder.
     */
    RecyclerView.ViewHolder bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void newsCutsCategoryNamesOver14AndTextsOver90Characters() {
        // The first item has a 91-character text and a 14-character category, and the second has a
        // 90-character text and a 15-character category.
        PaginationResponse<News> news = page(new TypeToken<PaginationResponse<News>>() {}, 1, false, 2,
                item(LONG_TEXT, "Quattordici ch"), item(LONG_TEXT.substring(1), "Quindici chars."));

        NewsRecyclerViewAdapter listAdapter = new NewsRecyclerViewAdapter(null, null, null, news, metrics);
        // The raw Adapter cast lets the typed adapter pass as Adapter<ViewHolder>, which bind
        // requires.
        NewsRecyclerViewAdapter.NewsViewHolder first = (NewsRecyclerViewAdapter.NewsViewHolder) bind((RecyclerView.Adapter) listAdapter, 0);
        NewsRecyclerViewAdapter.NewsViewHolder second = (NewsRecyclerViewAdapter.NewsViewHolder) bind((RecyclerView.Adapter) listAdapter, 1);
        assertEquals("Quattordici ch", first.categoryName.getText().toString());
        // The 91-character text is cut to its first 90 characters plus "...".
        assertEquals(LONG_TEXT.substring(1) + "...", first.contentShort.getText().toString());
        // "Quindici chars." has 15 characters, so it is cut to its first 11 plus "...", which
        // gives 14 characters in all.
        assertEquals("Quindici ch...", second.categoryName.getText().toString());
        assertEquals(LONG_TEXT.substring(1), second.contentShort.getText().toString());

        LiveNewsRecyclerViewAdapter liveAdapter = new LiveNewsRecyclerViewAdapter(null, news, metrics);
        // The live adapter is called directly with view type 0, and one holder is bound to
        // position 1 and then to position 0, so the same rules must hold when a holder is rebound.
        LiveNewsRecyclerViewAdapter.NewsViewHolder live = liveAdapter.onCreateViewHolder(parent, 0);
        liveAdapter.onBindViewHolder(live, 1);
        assertEquals("Quindici ch...", live.categoryName.getText().toString());
        liveAdapter.onBindViewHolder(live, 0);
        assertEquals(LONG_TEXT.substring(1) + "...", live.contentShort.getText().toString());
    }

    @Test
    public void aRecycledCardOfNewsWithoutContentKeepsNoShortTextOfTheNewsBefore() {
        // The replace only hits the "'content': 'c'" text, so the second item keeps its short text
        // "Seconda" but gets an empty content.
        PaginationResponse<News> news = page(new TypeToken<PaginationResponse<News>>() {}, 1, false, 2,
                item("Prima", "Cronaca"), item("Seconda", "Cronaca").replace("'content': 'c'", "'content': ''"));

        NewsRecyclerViewAdapter listAdapter = new NewsRecyclerViewAdapter(null, null, null, news, metrics);
        NewsRecyclerViewAdapter.NewsViewHolder card = (NewsRecyclerViewAdapter.NewsViewHolder) bind((RecyclerView.Adapter) listAdapter, 0);
        // The card is rebound from item 0 to item 1, as recycling does. Its short text must become
        // empty and not keep "Prima".
        listAdapter.onBindViewHolder(card, 1);
        assertEquals("", card.contentShort.getText().toString());

        LiveNewsRecyclerViewAdapter liveAdapter = new LiveNewsRecyclerViewAdapter(null, news, metrics);
        LiveNewsRecyclerViewAdapter.NewsViewHolder live = liveAdapter.onCreateViewHolder(parent, 0);
        liveAdapter.onBindViewHolder(live, 0);
        liveAdapter.onBindViewHolder(live, 1);
        assertEquals("", live.contentShort.getText().toString());
    }

    @Test
    public void videosCutCategoryNamesOver17Characters() {
        // "Diciassette chars" has 17 characters and stays whole. "Diciotto caratteri" has 18, so
        // it is cut to its first 16 plus "...".
        PaginationResponse<Video> videos = page(new TypeToken<PaginationResponse<Video>>() {}, 1, false, 2,
                item("", "Diciassette chars"), item("", "Diciotto caratteri"));

        VideoRecyclerViewAdapter adapter = new VideoRecyclerViewAdapter(null, null, null, videos, metrics);
        assertEquals("Diciassette chars", ((VideoRecyclerViewAdapter.VideoViewHolder) bind((RecyclerView.Adapter) adapter, 0)).categoryName.getText().toString());
        assertEquals("Diciotto caratte...", ((VideoRecyclerViewAdapter.VideoViewHolder) bind((RecyclerView.Adapter) adapter, 1)).categoryName.getText().toString());
    }

    @Test
    public void thePaginationRowShowsPreviousFromPage2NextWhileMorePagesAndTheLabelForMoreThanOneItem() {
        // Page 1 of 3 with more pages, a count of 25 and no items, so position 0 is the pagination
        // row. Previous is hidden, next is shown, and the label reads "1 / 3".
        VideoRecyclerViewAdapter.PaginationViewHolder first = (VideoRecyclerViewAdapter.PaginationViewHolder) bind((RecyclerView.Adapter)
                new VideoRecyclerViewAdapter(null, null, null, page(new TypeToken<PaginationResponse<Video>>() {}, 1, true, 25), metrics), 0);
        assertEquals(View.INVISIBLE, first.btnPrevious.getVisibility());
        assertEquals(View.VISIBLE, first.btnNext.getVisibility());
        assertEquals("1 / 3", first.txtPage.getText().toString());

        // Page 3 with no more pages and a count of 1. Previous is shown and next is hidden. The
        // label is INVISIBLE rather than GONE because the count is not above one.
        NewsRecyclerViewAdapter.PaginationViewHolder last = (NewsRecyclerViewAdapter.PaginationViewHolder) bind((RecyclerView.Adapter)
                new NewsRecyclerViewAdapter(null, null, null, page(new TypeToken<PaginationResponse<News>>() {}, 3, false, 1), metrics), 0);
        assertEquals(View.VISIBLE, last.btnPrevious.getVisibility());
        assertEquals(View.INVISIBLE, last.btnNext.getVisibility());
        assertEquals(View.INVISIBLE, last.txtPage.getVisibility());
    }
}
