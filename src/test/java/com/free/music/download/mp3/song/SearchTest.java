/*
 * Robolectric tests of the search page inside MainActivity, against the local server that
 * TestSupport runs. The first load lists 8 tracks, and searches are submitted by the button or the
 * keyboard's search action. Each request shows the loading bar, and hiding it marks the end. Rows
 * show title, artist, duration and cover, and a tap starts PlayerActivity with the "videos",
 * "index" and "is_local" extras. The row's more dialog offers play, share and licence, a detached
 * and reattached page loads again, and a failed request leaves an empty list with the empty text
 * shown.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.player.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application app;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps the SearchFragment's view in page and waits for its first load before returning.
     */
    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                page = f.getView();
            }
        }
        waitDone();
    }

    private void waitDone() throws Exception {
        // A hidden loading bar marks the end of a request; the extra 100 ms lets work posted after
        // that run before rows are read.
        TestSupport.waitFor(() -> page.findViewById(R.id.loading_pb).getVisibility() == View.GONE);
        TestSupport.idle(100);
    }

    private void search(String query, boolean byIme) throws Exception {
        EditText box = main.findViewById(R.id.search_et);
        box.setText(query);
        if (byIme) {
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            main.findViewById(R.id.search_btn).performClick();
        }
        // The loading bar must show straight after submitting.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_pb).getVisibility());
        waitDone();
    }

    private RecyclerView rv() {
        return page.findViewById(R.id.rv);
    }

    private View row(int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // rows are read only after loading has finished.
        return rv().findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private boolean emptyShown() {
        return page.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchShowsMatchingTracksAndTapOpensPlayer() throws Exception {
        open();
        assertEquals(8, rv().getAdapter().getItemCount());
        search("lantern", false);
        assertEquals(3, rv().getAdapter().getItemCount());
        // Resubmits "lantern" and starts "rain" while it is still in flight; the list must end
        // with rain's 2 results, not lantern's 3.
        main.findViewById(R.id.search_btn).performClick();   // still in flight when the next starts
        search("rain", true);
        assertEquals(2, rv().getAdapter().getItemCount());
        assertFalse(emptyShown());
        // The order of the two rain rows is not fixed, so the row whose title starts with "Rain"
        // is picked.
        int at = text(row(0), R.id.title_tv).startsWith("Rain") ? 0 : 1;
        View rain = row(at);
        assertEquals("Rain on the Tin Roof", text(rain, R.id.title_tv));
        assertEquals("The Paper Lanterns", text(rain, R.id.artist_tv));
        assertEquals("3:05", text(rain, R.id.duration_tv));
        ImageView cover = rain.findViewById(R.id.image_iv);
        // Waits until the cover has loaded as a bitmap 128 pixels wide.
        TestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 128);

        // Tapping row 1 passes the whole 2-track list with index 1 and is_local false.
        row(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<Track> list = (ArrayList<Track>) intent.getSerializableExtra("videos");
        assertEquals(2, list.size());
        assertEquals(1, intent.getIntExtra("index", -1));
        assertEquals(text(row(1), R.id.title_tv), list.get(1).name);
        assertFalse(intent.getBooleanExtra("is_local", true));

        // A query with no matches empties the list and shows the empty text.
        search("zzz", true);
        assertEquals(0, rv().getAdapter().getItemCount());
        assertTrue(emptyShown());
    }

    private BottomOptionDialog more() {
        // Opens the more dialog of row 0 and returns it as the latest shown dialog.
        row(0).findViewById(R.id.more_iv).performClick();
        BottomOptionDialog dialog = (BottomOptionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void moreOffersPlayShareAndLicence() throws Exception {
        open();
        // "copper" matches one track, id 1003.
        search("copper", false);
        BottomOptionDialog dialog = more();
        assertEquals("Copper Kettle Waltz", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // Play closes the dialog and starts the player with a one-track list at index 0.
        dialog.findViewById(R.id.play_tv).performClick();
        assertFalse(dialog.isShowing());
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<Track> list = (ArrayList<Track>) play.getSerializableExtra("videos");
        assertEquals(1, list.size());
        assertEquals("1003", list.get(0).id);
        assertEquals(0, play.getIntExtra("index", -1));

        more().findViewById(R.id.share_tv).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the track URL on the local server's port.
        assertEquals("http://127.0.0.1:" + TestSupport.server().port() + "/track/1003",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The licence option opens the licence page with a view intent.
        more().findViewById(R.id.cc_tv).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://creativecommons.org/licenses/by/3.0/", view.getDataString());
    }

    @Test
    public void pageRebuiltOnTheSameFragmentSearchesAgain() throws Exception {
        open();
        // Detaching and attaching with commitNow runs at once and rebuilds the fragment's view, so
        // page is read again and the new view must load its 8 tracks again.
        Fragment search = main.getSupportFragmentManager().getFragments().get(0);
        main.getSupportFragmentManager().beginTransaction().detach(search).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(search).commitNow();
        page = search.getView();
        waitDone();
        assertEquals(8, rv().getAdapter().getItemCount());
    }

    @Test
    public void failedRequestShowsEmptyWithoutCrash() throws Exception {
        // Loopback port 1 makes the request fail; the finally block restores the server URL even
        // if open() throws.
        System.setProperty("jamendo.base.url", "http://127.0.0.1:1/v3.0/");
        try {
            open();
        } finally {
            System.setProperty("jamendo.base.url", TestSupport.server().baseUrl());
        }
        assertEquals(0, rv().getAdapter().getItemCount());
        assertTrue(emptyShown());
    }
}
