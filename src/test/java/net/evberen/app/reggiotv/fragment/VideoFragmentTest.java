/*
 * Runs the video screen (screen 3) against the test backend's 12 videos. It covers paging forward
 * and back, filtering through the channel spinner, opening a tapped video preview, a push-opened
 * preview staying a single fragment after the activity is recreated, and paging that still works
 * after a failed page load. As on the news screen, the item count is the number of cards plus one
 * pagination row.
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

public class VideoFragmentTest extends BackendTest {

    @Test
    public void listsPagesAndChannelsAndOpensTheTappedVideo() {
        MainActivity activity = launch();
        openScreen(activity, 3);
        RecyclerView list = activity.findViewById(R.id.videosRecyclerView);
        Spinner channels = activity.findViewById(R.id.channels);

        // page 1 of 12 videos: ten cards and the pagination row
        View pagination = row(list, 10);
        assertEquals("1 / 2", ((TextView) pagination.findViewById(R.id.txtPage)).getText().toString());

        pagination.findViewById(R.id.btnNext).performClick();
        // Page 2 holds the remaining 2 of the 12 videos, which with the pagination row makes 3
        // items.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        pagination = row(list, 2);
        assertEquals("2 / 2", ((TextView) pagination.findViewById(R.id.txtPage)).getText().toString());
        assertEquals(View.VISIBLE, pagination.findViewById(R.id.btnPrevious).getVisibility());

        pagination.findViewById(R.id.btnPrevious).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // The channels load separately. Three entries are expected: "Tutte" and two channels.
        waitUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 3);
        assertEquals("Tutte", channels.getAdapter().getItem(0).toString());

        // Telegiornale holds the odd videos
        channels.setSelection(1);
        // Running the looper delivers the spinner's selection callback, which starts the filtered
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        // The 6 odd videos out of 12, plus the pagination row, make 7 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 7);

        // Row 1 is the second odd video, which is number 3.
        row(list, 1).findViewById(R.id.videoTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoPreviewFragment preview = (VideoPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(VideoPreviewFragment.TAG);
        assertEquals("Video numero 3", ((TextView) preview.getView().findViewById(R.id.videoPreviewTitle)).getText().toString());
    }

    @Test
    public void aPushedVideoStaysOnePreviewWhenTheActivityIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push("video", "3")).setup();
        waitForPreview(controller.get(), VideoPreviewFragment.TAG);

        // Exactly one preview must exist after recreation, not a restored one plus a second one
        // added from the push.
        assertEquals(1, recreateAndCount(controller, VideoPreviewFragment.class));
    }

    @Test
    public void aPageAnsweredWithAnErrorKeepsTheShownPageAndItsPaging() {
        MainActivity activity = launch();
        openScreen(activity, 3);
        RecyclerView list = activity.findViewById(R.id.videosRecyclerView);
        Spinner channels = activity.findViewById(R.id.channels);
        // Waiting for the channels lets the first load finish before the error status is set.
        waitUntil(() -> channels.getAdapter() != null);

        backend.errorStatus = 500;
        row(list, 10).findViewById(R.id.btnNext).performClick();
        // The list becoming visible again marks the end of the failed load. The status is then
        // reset to 0 so the next request gets a normal answer.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        backend.errorStatus = 0;

        // Row 10 is still the pagination row because the failed load kept page 1 in place.
        row(list, 10).findViewById(R.id.btnNext).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("2 / 2", ((TextView) row(list, 2).findViewById(R.id.txtPage)).getText().toString());
    }
}
