/*
 * Runs the news screen (screen 2) against the test backend's 14 news items. It covers paging
 * forward and back, filtering through the category spinner, opening a tapped news preview, a
 * push-opened preview staying a single fragment after the activity is recreated, and paging that
 * still works after a failed page load. The list holds the page's cards plus one pagination row,
 * so its item count is always the number of cards plus one.
 */
package net.evberen.app.reggiotv.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.MainActivity;
import net.evberen.app.reggiotv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsFragmentTest extends BackendTest {

    @Test
    public void listsPagesAndCategoriesAndOpensTheTappedNews() {
        MainActivity activity = launch();
        NewsFragment fragment = (NewsFragment) openScreen(activity, 2);
        RecyclerView list = activity.findViewById(R.id.newsRecyclerView);
        Spinner categories = activity.findViewById(R.id.categories);

        // page 1 of 14 news: ten cards and the pagination row
        View pagination = row(list, 10);
        // Ten cards plus the pagination row make 11 items.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("1 / 2", ((TextView) pagination.findViewById(R.id.txtPage)).getText().toString());
        assertEquals(View.INVISIBLE, pagination.findViewById(R.id.btnPrevious).getVisibility());

        pagination.findViewById(R.id.btnNext).performClick();
        // Page 2 holds the remaining 4 of the 14 news, which with the pagination row makes 5
        // items.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        pagination = row(list, 4);
        assertEquals("2 / 2", ((TextView) pagination.findViewById(R.id.txtPage)).getText().toString());
        assertEquals(View.INVISIBLE, pagination.findViewById(R.id.btnNext).getVisibility());

        pagination.findViewById(R.id.btnPrevious).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // The categories load separately, so the test waits for the adapter. It expects four
        // entries: "Tutte" at position 0, followed by the categories.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        assertEquals("Tutte", categories.getAdapter().getItem(0).toString());
        assertEquals("Sport", categories.getAdapter().getItem(2).toString());

        // Sport holds news 2, 5, 8, 11 and 14
        categories.setSelection(2);
        // Running the looper delivers the spinner's selection callback, which starts the filtered
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        // The five Sport news plus the pagination row make 6 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Sport", ((TextView) row(list, 0).findViewById(R.id.newsCategoryName)).getText().toString());

        // Row 1 is the second Sport news, which is number 5.
        row(list, 1).findViewById(R.id.newsTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewsPreviewFragment preview = (NewsPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(NewsPreviewFragment.TAG);
        assertEquals("Notizia numero 5", ((TextView) preview.getView().findViewById(R.id.newsPreviewTitle)).getText().toString());
    }

    @Test
    public void aPushedNewsStaysOnePreviewWhenTheActivityIsRecreated() {
        // The activity is launched with the push intent itself, so it opens news 5 directly.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push("news", "5")).setup();
        waitForPreview(controller.get(), NewsPreviewFragment.TAG);

        // Exactly one preview must exist after recreation. A restored fragment plus a second one
        // added again from the push would count 2.
        assertEquals(1, recreateAndCount(controller, NewsPreviewFragment.class));
    }

    @Test
    public void aPageAnsweredWithAnErrorKeepsTheShownPageAndItsPaging() {
        MainActivity activity = launch();
        openScreen(activity, 2);
        RecyclerView list = activity.findViewById(R.id.newsRecyclerView);
        Spinner categories = activity.findViewById(R.id.categories);
        // Waiting for the categories lets the first load finish before the error is set.
        waitUntil(() -> categories.getAdapter() != null);

        backend.errorStatus = 500;
        row(list, 10).findViewById(R.id.btnNext).performClick();
        // The list becoming visible again marks the end of the failed load.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        backend.errorStatus = 0;

        // Row 10 is still the pagination row because the failed load kept page 1 and its paging in
        // place.
        row(list, 10).findViewById(R.id.btnNext).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("2 / 2", ((TextView) row(list, 4).findViewById(R.id.txtPage)).getText().toString());
    }
}
