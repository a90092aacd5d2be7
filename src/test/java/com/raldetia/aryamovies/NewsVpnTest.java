/*
 * Robolectric tests that drive activity_off_filtershekan and activity_show_news against the server
 * held by AppRunner, and compare what the screens show with answers fetched again from that same
 * server. Each test builds its own AppRunner in setUp and closes it in tearDown. The first test
 * reaches the list through activity_splash with the server's VPN check turned on. The second opens
 * the list directly, then follows a row to the news page and from there to the player intent.
 */
package com.raldetia.aryamovies;

import static com.raldetia.aryamovies.AppRunner.loaded;
import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.popupTitle;
import static com.raldetia.aryamovies.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_off_filtershekan;
import com.raldetia.aryamovies.Acts.activity_show_news;
import com.raldetia.aryamovies.Acts.activity_splash;
import com.raldetia.aryamovies.Acts.activity_video_player;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppConfig;
import app.core.UrlBuilder;

/** The list shown when a VPN is on (activity_off_filtershekan) and the news page its rows open. */
@RunWith(RobolectricTestRunner.class)
public class NewsVpnTest {
    /**
     * Set anew before every test; its server field gives the base URL, request counts and the
     * VPN-check switch used below.
     */
    AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void startWithVpnOpensNoticeListThatExplainsAndRefreshes() throws Exception {
        AppRunner.vpn(true);
        // A VPN alone does not stop the start: only when the server asks for the check.
        assertEquals(activity_main.class.getName(), next(AppRunner.launch(activity_splash.class), 10000).getComponent().getClassName());
        // The VPN state stays the same; only the server flag changes, and that alone moves the
        // splash's next screen from activity_main to activity_off_filtershekan.
        app.server.setCheckVpn(true);
        activity_splash splash = AppRunner.launch(activity_splash.class);
        Intent intent = next(splash, 10000);
        assertEquals(activity_off_filtershekan.class.getName(), intent.getComponent().getClassName());

        // The intent the splash built is passed in, so the list starts with the same extras it
        // would get on a device.
        activity_off_filtershekan off = AppRunner.launch(activity_off_filtershekan.class, intent);
        RecyclerView list = loaded(off, R.id.Recycler_ActOff);
        // The expected id_pey text, titles and item count are read from a second request to
        // AppConfig.moviesUrl rather than written into the test, so the assertions hold only while
        // the server gives the same answer to repeated requests.
        JSONObject sent = new JSONObject(StartTest.post(AppConfig.moviesUrl));
        assertEquals(sent.getString("id_pey"), text(off, R.id.TxtPeygity));
        assertFirstRow(list, new JSONArray(sent.getString("all")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // load-more asks again: each news item still shows once
        AppRunner.settle(300);
        // The count is compared with the whole "all" array after the extra idle time, so a
        // load-more that added any item a second time would make the adapter larger than the array
        // and fail here.
        assertEquals(new JSONArray(sent.getString("all")).length(), list.getAdapter().getItemCount());

        // A tap on the toolbar title must open a popup titled with string Txt28, the same string
        // TicketsTest expects in the toast when a VPN blocks a ticket.
        off.findViewById(R.id.TxtTitleToolbar_ActOff).performClick();
        assertEquals(off.getString(R.string.Txt28), popupTitle());

        // Pull to refresh: the list empties and fills again from a new answer.
        SwipeRefreshLayout swipe = off.findViewById(R.id.Swipe_ActOff);
        // This waits out the first load's spinner so that the isRefreshing check after onRefresh
        // reflects only the refresh this test starts.
        AppRunner.idleUntil(() -> !swipe.isRefreshing(), 5000);
        // The request count is taken before the refresh so that the later comparison proves the
        // refresh went back to the server instead of reusing the old list.
        int asked = app.requests("video/off_filtershekan");
        // The test reads the listener held in SwipeRefreshLayout's private field mListener and
        // calls onRefresh on it, which is the same call a pull gesture ends in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The adapter is already empty right after onRefresh returns, so the list is cleared in
        // that call, before the new answer arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(swipe.isRefreshing());
        loaded(off, R.id.Recycler_ActOff);
        assertTrue(app.requests("video/off_filtershekan") > asked);
        assertTrue(!swipe.isRefreshing());
        assertFirstRow(list, new JSONArray(sent.getString("all")));
        assertEquals(new JSONArray(sent.getString("all")).length(), list.getAdapter().getItemCount());
    }

    @Test
    public void newsRowOpensNewsPageWhosePlayOpensThePlayer() throws Exception {
        // The splash is skipped here, so AppConfig.moviesUrl is set by hand to the server's
        // videoUrl plus "off_filtershekan"; the first test reads that field after the splash has
        // run.
        AppConfig.moviesUrl = new UrlBuilder(app.server.baseUrl()).videoUrl() + "off_filtershekan";
        activity_off_filtershekan off = AppRunner.launch(activity_off_filtershekan.class);
        RecyclerView list = loaded(off, R.id.Recycler_ActOff);
        // Item 0 of the server's "all" array is the one behind the first row, which is clicked on
        // the next line.
        JSONObject item = new JSONArray(new JSONObject(StartTest.post(AppConfig.moviesUrl)).getString("all")).getJSONObject(0);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Activity news = AppRunner.follow(off, 3000);
        assertTrue(news instanceof activity_show_news);
        assertEquals(item.getString("title"), text(news, R.id.TxtTitle_ActShowNews));
        ImageView picture = news.findViewById(R.id.Img2_ActShowNews);
        // Waits up to 5000 ms for the picture to become a BitmapDrawable, so the test only goes on
        // once the image has actually loaded into the view.
        AppRunner.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000);

        // The play button must start activity_video_player with the item's trailer_url as "url"
        // and the fixed value "film" as "stream".
        news.findViewById(R.id.Relplay_off).performClick();
        Intent play = next(news);
        assertEquals(activity_video_player.class.getName(), play.getComponent().getClassName());
        assertEquals(item.getString("trailer_url"), play.getStringExtra("url"));
        assertEquals("film", play.getStringExtra("stream"));
    }

    /**
     * Only the title of the row at layout position 0 is checked, so the list must be laid out and
     * scrolled to its top when this is called.
     */
    private static void assertFirstRow(RecyclerView list, JSONArray sent) throws Exception {
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(sent.getJSONObject(0).getString("title"), text(row, R.id.TxtTitle_ItemSeryalHome));
    }
}
