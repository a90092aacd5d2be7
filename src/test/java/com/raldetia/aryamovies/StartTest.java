/*
 * Tests the start path: activity_splash leading to activity_main with the home list filled from
 * the server, a poster click that opens activity_detials_video, and a start with no server that
 * shows an error and recovers after Retry. post is shared with NewsVpnTest, which uses it to fetch
 * the answers the screens should match.
 */
package com.raldetia.aryamovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.raldetia.aryamovies.AppRunner.loaded;
import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.Acts.activity_detials_video;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_splash;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start: splash, then the home (vitrin) filled from the server; and the start without a server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppRunner app;
    /**
     * Set only by the retry test, so tearDown stops it only when it is not null.
     */
    StubServer again;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.close();
        if (again != null) again.stop();
    }

    @Test
    public void splashOpensHomeWithServerRowsAndPosterOpensDetails() throws Exception {
        Activity main = AppRunner.follow(AppRunner.launch(activity_splash.class), 10000);
        assertTrue(main instanceof activity_main);
        RecyclerView list = loaded(main, R.id.Recycler_NewMovie_Frg3);
        // The expected rows come from a fresh request to vp1_p with f=vitrin and an empty key; the
        // adapter count and the first title must match its "NewMovie" array.
        JSONArray sent = new JSONArray(new JSONObject(post(app.server.baseUrl() + "/video/vp1_p?key=&f=vitrin")).getString("NewMovie"));
        assertEquals(sent.length(), list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals(sent.getJSONObject(0).getString("title"), text(first, R.id.TxtTitle_ItemFilmHome));
        ImageView poster = first.findViewById(R.id.Img_ItemFilmHome);
        // Waits up to 10000 ms until the poster holds a BitmapDrawable, so the image load counts
        // as part of the test.
        AppRunner.idleUntil(() -> poster.getDrawable() instanceof BitmapDrawable, 10000);

        first.findViewById(R.id.RelMain_ItemFilmHome).performClick();
        Intent next = next(main);
        assertEquals(activity_detials_video.class.getName(), next.getComponent().getClassName());
        // The details intent must carry the row's videos_id under the extra "videoid".
        assertEquals(sent.getJSONObject(0).getString("videos_id"), next.getStringExtra("videoid"));
    }

    @Test
    public void startWithoutServerShowsErrorAndRetryGoesOn() {
        // The port is kept so that the server started again later listens on the same address the
        // app already uses, and Retry can succeed without any change to the config.
        int port = app.server.port();
        app.server.stop();
        activity_splash splash = AppRunner.launch(activity_splash.class);
        TextView error = splash.findViewById(R.id.TxtError_ActSplash);
        AppRunner.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        assertEquals(splash.getString(R.string.ErrorMsg), error.getText().toString());
        // On error the splash stays open instead of finishing, which is what lets the Retry button
        // be pressed afterwards.
        assertFalse(splash.isFinishing());

        again = StubServer.start(port);
        splash.findViewById(R.id.BtnRetry_ActSplash).performClick();
        assertTrue(AppRunner.follow(splash, 10000) instanceof activity_main);
    }

    /**
     * Sends a POST with an empty body and returns the answer decoded as UTF-8. Closing the output
     * stream at once sends the request with no content, and an error status from the server makes
     * getInputStream throw, which fails the calling test.
     */
    static String post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
