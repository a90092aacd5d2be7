/*
 * Robolectric tests that drive the real screens against a local test server through AppRunner:
 * details opened from the home list, casts, seasons and episodes, comments, favourites, the links
 * screen with its play and download choices, the Media3 player, the gesture screens and the image
 * viewer. Each test starts from the logged-in session made in setUp, then walks the UI by clicking
 * views, reads started intents with next or follow, and waits with idleUntil or settle before
 * asserting. Some tests change shared static state such as AppConfig.accountState or the
 * activity_main URLs. The private helpers at the end open screens and synthesise touch events.
 */
package com.raldetia.aryamovies;

import static com.raldetia.aryamovies.AppRunner.logOut;
import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.open;
import static com.raldetia.aryamovies.AppRunner.popup;
import static com.raldetia.aryamovies.AppRunner.popupText;
import static com.raldetia.aryamovies.AppRunner.text;
import static com.raldetia.aryamovies.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldetia.aryamovies.Acts.activity_account_list;
import com.raldetia.aryamovies.Acts.activity_casts;
import com.raldetia.aryamovies.Acts.activity_detials_video;
import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_my_comments;
import com.raldetia.aryamovies.Acts.activity_show_links;
import com.raldetia.aryamovies.Acts.activity_splash;
import com.raldetia.aryamovies.Acts.activity_video_player;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;
import app.core.UrlBuilder;


/** Details, comments, favourites, links, the video player, SelectedActivity and the image viewer (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class DetailsPlayerTest {
    /**
     * A new runner for every test; its server field is the test backend whose base URL, request
     * log and paid marks the assertions read and change.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
        // Every test starts logged in; the logged-out test calls logOut itself.
        app.logIn();
        // Set before any screen opens, so screens that show the user's name always have one.
        AppConfig.displayName = "کاربر آزمایشی";
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so each setUp builds on a closed
        // runner.
        app.close();
    }

    // ---- jobs

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, on a 360dp wide screen
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void posterOnHomeOpensDetailsAndFavouriteShowsInFavouritesTab() {
        // Saves a username and token so the splash screen finds a stored login and goes on to
        // main; follow waits up to 20 s for the activity it starts.
        AppRunner.prefs().edit().putString("username", "test").putString("t", AppConfig.token).apply();
        Activity main = AppRunner.follow(AppRunner.launch(activity_splash.class), 20000);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // The favourites tab is opened once first so its RecyclerView exists and can be kept for
        // the last check, after the showcase tab is selected again.
        nav.setSelectedItemId(R.id.mu_favs);
        AppRunner.settle(500);
        RecyclerView favs = main.findViewById(R.id.RecyclerCinema_Frg5);
        nav.setSelectedItemId(R.id.mu_vitrin);
        RecyclerView newMovies = main.findViewById(R.id.Recycler_NewMovie_Frg3);
        // Rows must be bound first, or findViewHolderForAdapterPosition(0) returns null and the
        // click fails.
        AppRunner.idleUntil(() -> newMovies.getChildCount() > 0, 10000);
        newMovies.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity_detials_video details = (activity_detials_video) AppRunner.follow(main, 3000);
        // The title is read now and reused later to find this video in the favourites list.
        String title = text(details, R.id.TxtTitle_ActDetialsVideo);
        loaded(details);
        List<String> shown = text(details);
        assertTrue(shown.toString(), shown.contains("کالکشن") && shown.contains("پیشنهادهای مشابه") && shown.contains("خلاصه داستان"));
        TextView fav = details.findViewById(R.id.TxtBtnFave_ADV);
        // With native graphics and a 360dp screen the label's layout is really measured, so this
        // catches a favourite label cut short by maxLines.
        assertTrue("the whole label shows", fav.getLayout().getLineCount() <= fav.getMaxLines());

        details.findViewById(R.id.BtnAddFave_ADV).performClick();
        // The label changes to the remove text only after the add request comes back, so the test
        // waits instead of asserting at once.
        AppRunner.idleUntil(() -> "حذف از علاقه‌مندی‌ها".equals(text(details, R.id.TxtBtnFave_ADV)), 3000);
        // Back returns to main; the favourites tab then has to list the same title, which shows
        // the add reached the server and the tab loads it again.
        details.onBackPressed();
        nav.setSelectedItemId(R.id.mu_favs);
        AppRunner.idleUntil(() -> text(favs).contains(title), 5000);
    }

    @Test
    public void detailsShowCastsCollectionAndSeriesSeasons() throws Exception {
        // The "seryal" kind is passed through the "what" extra; openDetails returns only after the
        // refresh spinner has stopped.
        activity_detials_video details = openDetails("26", "seryal");
        List<String> shown = text(details);
        assertTrue(shown.toString(), shown.contains("پرونده‌های مخفی") && shown.contains("کمدی - عاشقانه") && shown.contains("کنسل شده"));
        RecyclerView casts = details.findViewById(R.id.RecyclerCast_ADV);
        assertEquals(4, casts.getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.RecyclerCollection_ADV)).getAdapter().getItemCount());
        // pull to refresh loads the rows again instead of adding them twice
        SwipeRefreshLayout swipe = details.findViewById(R.id.Swipe_ActDetils);
        // After a refresh both lists must still hold 4 rows, not 8, so the rows are replaced
        // rather than appended.
        AppRunner.pullToRefresh(swipe);
        loaded(details);
        assertEquals(4, casts.getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.RecyclerCollection_ADV)).getAdapter().getItemCount());
        casts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent cast = next(details);
        assertEquals(activity_casts.class.getName(), cast.getComponent().getClassName());
        // The first cast row passes its id, "7" in this data, to activity_casts.
        assertEquals("7", cast.getStringExtra("id"));

        details.findViewById(R.id.BtnPlay_ActDetialsVideo).performClick();
        Activity links = AppRunner.follow(details, 3000);
        assertEquals("فصل 1", text(links, R.id.TxtTitleSession_ActDetialsVideo));
        links.findViewById(R.id.RelSelestSession_ActDetialsVideo).performClick();
        // sessionPopup is a static field of activity_show_links, read here to reach the season
        // list that the tap just opened.
        ListView seasons = (ListView) activity_show_links.sessionPopup.getContentView();
        assertEquals(3, seasons.getAdapter().getCount());
        // Position 2 with id 2 chooses the third of the 3 seasons, so the header changes from
        // season 1 to season 3.
        seasons.performItemClick(seasons.getAdapter().getView(2, null, seasons), 2, 2);
        assertEquals("فصل 3", text(links, R.id.TxtTitleSession_ActDetialsVideo));
        RecyclerView episodes = links.findViewById(R.id.RecyclerLinks_ADV);
        // Gives the episode adapter time to rebind for the new season before its 4 rows are
        // counted.
        AppRunner.settle(100);
        assertEquals(4, episodes.getAdapter().getItemCount());
        episodes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelMain_IPD).performClick();
        // Position 1 is the second episode, so the link title combines season 3 and the 1-based
        // episode number 2.
        assertEquals("فصل 3 - قسمت 2", text(links, R.id.TxtTitleLink_ADV));
    }

    @Test
    public void commentsAreSentAndListedFourAtATime() {
        // Video 6 starts with 2 comments in the test data.
        activity_detials_video details = openDetails("6", "movie");
        RecyclerView list = details.findViewById(R.id.RecyclerComments_ActDetialsVideo);
        assertEquals(2, list.getAdapter().getItemCount());
        // a spoiler hides its text until its button is tapped; the admin's answer is shown
        assertTrue(text(list).contains("پاسخ مدیر:   با تشکر از نظر شما."));
        assertFalse(text(list).contains("کیفیت تصویر خوب بود، ممنون."));
        // The first child is the spoiler comment; its hidden text shows only after its button is
        // clicked.
        list.getChildAt(0).findViewById(R.id.RelSpoyl_ItemComment).performClick();
        assertTrue(text(list).contains("کیفیت تصویر خوب بود، ممنون."));

        EditText input = details.findViewById(R.id.EditTxtComment_ActDetilsVideo);
        for (int i = 1; i <= 3; i++) {
            input.setText("نظر شماره " + i);
            details.findViewById(R.id.BtnSendComment_ActDetilsVideo).performClick();
            // n is a per-pass copy because the lambda can't capture the loop variable i; with 2
            // comments to start it expects 3, 4 and then 5.
            int n = 2 + i;
            AppRunner.idleUntil(() -> list.getAdapter().getItemCount() == n, 3000);
            // The input box has to be cleared after each comment is accepted.
            assertEquals("", input.getText().toString());
        }
        AppRunner.settle(100);
        // The newest comment is the top row, and its digit is expected back in Persian form
        // although ASCII 3 was typed.
        assertEquals("نظر شماره ۳", text(list.getChildAt(0), R.id.TxtDes_ItemComment));

        activity_detials_video again = openDetails("6", "movie");
        RecyclerView list2 = again.findViewById(R.id.RecyclerComments_ActDetialsVideo);
        View more = again.findViewById(R.id.TxtMoreComment), all = again.findViewById(R.id.BtnShowAllComment_ActDetilsVideo);
        // Opened again, the screen shows only 4 of the 5 comments.
        assertEquals(4, list2.getAdapter().getItemCount());
        // The first tap on more brings the count to 5 with show-all still hidden; the second tap
        // hides more and shows show-all.
        more.performClick();
        assertEquals(5, list2.getAdapter().getItemCount());
        assertEquals(View.GONE, all.getVisibility());
        more.performClick();
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.GONE, more.getVisibility());
        all.performClick();
        // Show-all opens activity_my_comments in "select_comment" mode for video 6.
        Intent next = next(again);
        assertEquals(activity_my_comments.class.getName(), next.getComponent().getClassName());
        assertEquals("select_comment", next.getStringExtra("action"));
        assertEquals("6", next.getStringExtra("videoid"));
    }

    @Test
    public void paidUserPlaysInPlayerOrHandsTheLinkToOtherApps() {
        // Marks the user paid on the server; refreshAccount fetches the account state, and the
        // wait lasts until it reads "T".
        app.server.markPaid("test");
        activity_main.refreshAccount(RuntimeEnvironment.getApplication());
        AppRunner.idleUntil(() -> AppConfig.accountState.equals("T"), 3000);
        Activity links = openLinks("1");
        RecyclerView list = links.findViewById(R.id.RecyclerLinks_ADV);
        // text(list) gives a list summary and then each row's texts: two qualities, each followed
        // by its size, with Persian digits.
        assertEquals(List.of("[list: 2 items]", "کیفیت ۱۰۸۰p", "۱.۴ GB", "کیفیت ۷۲۰p", "۸۰۰ MB"), text(list));
        // Choosing the first row, the 1080p one, sets the link that every button below uses.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.RelMain_IPD).performClick();
        String link = app.server.baseUrl() + "/media/m1_1080.mkv";

        links.findViewById(R.id.RelBtnPlay_ADV).performClick();
        Intent play = next(links);
        assertEquals(activity_video_player.class.getName(), play.getComponent().getClassName());
        assertEquals(link, play.getStringExtra("url"));
        // Link_Id is the media file name without its extension, which later serves as the key for
        // the saved position.
        assertEquals("m1_1080", play.getStringExtra("Link_Id"));
        // The player is started with the same intent the links screen built, and must load exactly
        // that URI.
        Player player = ((PlayerView) AppRunner.launch(activity_video_player.class, play).findViewById(R.id.player_view)).getPlayer();
        AppRunner.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 5000);
        assertEquals(link, player.getCurrentMediaItem().localConfiguration.uri.toString());
        links.findViewById(R.id.RelBtnPlayVlc_ADV).performClick();
        Intent vlc = next(links);
        // The external player intent names its package and carries the link as its data.
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals(link, vlc.getDataString());
        links.findViewById(R.id.RelBtnDownloadOther_ADV).performClick();
        Intent other = next(links);
        // The other-downloader choice is a plain ACTION_VIEW of the link, so the system picks the
        // app.
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(link, other.getDataString());
        links.findViewById(R.id.RelBtnDownload_ADV).performClick();
        DownloadManager dm = (DownloadManager) links.getSystemService(Context.DOWNLOAD_SERVICE);
        // The Robolectric shadow counts queued DownloadManager requests; the built-in download has
        // to queue exactly one.
        assertEquals(1, shadowOf(dm).getRequestCount());

        // the chosen link is marked seen, also when the list is opened again
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ImgEye_IPD).getVisibility());
        // Reopening goes through details again, so the seen mark has to be stored, not just kept
        // in the old adapter; the second row stays unmarked.
        RecyclerView again = openLinks("1").findViewById(R.id.RecyclerLinks_ADV);
        assertEquals(View.VISIBLE, again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ImgEye_IPD).getVisibility());
        assertEquals(View.GONE, again.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ImgEye_IPD).getVisibility());
    }

    @Test
    public void eachEpisodeShowsItsOwnButtonsAndPlaysItsOwnLink() {
        app.server.markPaid("test");
        activity_main.refreshAccount(RuntimeEnvironment.getApplication());
        AppRunner.idleUntil(() -> AppConfig.accountState.equals("T"), 3000);
        activity_detials_video details = openDetails("26", "seryal");
        details.findViewById(R.id.BtnPlay_ActDetialsVideo).performClick();
        Activity links = AppRunner.follow(details, 3000);
        AppRunner.settle(100);
        RecyclerView episodes = links.findViewById(R.id.RecyclerLinks_ADV);
        // Both buttons are looked up once; their state changes with each chosen episode.
        View mx = links.findViewById(R.id.RelBtnPlayMx_ADV), play = links.findViewById(R.id.RelBtnPlay_ADV);
        String media = app.server.baseUrl() + "/media/";
        // tapLink scrolls first because rows off screen have no view holder.
        tapLink(episodes, 0);
        assertEquals(View.GONE, mx.getVisibility());
        // the fourth episode offers MX Player and plays through its link with its suffix
        tapLink(episodes, 3);
        assertEquals(View.VISIBLE, mx.getVisibility());
        play.performClick();
        // The fourth episode's link is expected to carry the "?end=1" suffix when played.
        assertEquals(media + "s26_1_4.mkv?end=1", next(links).getStringExtra("url"));
        // the first one again: no MX Player, its own link unchanged
        tapLink(episodes, 0);
        assertEquals(View.GONE, mx.getVisibility());
        play.performClick();
        // Choosing the first episode again drops the suffix and hides the MX button, so no state
        // leaks from one episode to the next.
        assertEquals(media + "s26_1_1.mkv", next(links).getStringExtra("url"));
    }

    @Test
    public void playerPlaysTheMediaListsItsTracksAndLoadsTheSubtitleLink() {
        // The sidecar subtitle URL is passed through the sub_title extra.
        String media = app.server.baseUrl() + "/media/m1_1080.mkv", sub = app.server.baseUrl() + "/media/m1_1080.srt";
        activity_video_player a = openPlayer(media, sub, "");
        Player player = ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
        MediaItem.LocalConfiguration item = player.getCurrentMediaItem().localConfiguration;
        assertEquals(media, item.uri.toString());
        assertEquals(sub, item.subtitleConfigurations.get(0).uri.toString());
        // The sidecar subtitle is attached to the MediaItem with language "fa".
        assertEquals("fa", item.subtitleConfigurations.get(0).language);
        // Waits until playback passes 100 ms so the tracks are known before the counts are read.
        AppRunner.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 100, 5000);
        // One subtitle (the sidecar) and the file's two audio tracks.
        assertEquals("1 زیر نویس", text(a, R.id.subtitle_count));
        assertEquals("2 صوت", text(a, R.id.audio_count));

        a.findViewById(R.id.btn_subtitles).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subtitles).getVisibility());
        RecyclerView subs = a.findViewById(R.id.rv_subtitles_item);
        // Two rows: the off entry first, then the one subtitle.
        AppRunner.idleUntil(() -> subs.getChildCount() == 2, 2000);
        assertEquals(List.of("[list: 2 items]", "غیرفعال", "Persian (unknown)"), text(subs));
        assertTrue(textTrackSelected(player));
        // Row 0 turns subtitles off; the wait lasts until no text group is selected.
        subs.getChildAt(0).performClick();
        AppRunner.idleUntil(() -> !textTrackSelected(player), 3000);

        // (last: under Robolectric no decoder plays the chosen AAC track)
        a.findViewById(R.id.btn_audio).performClick();
        RecyclerView audio = a.findViewById(R.id.rv_audio_item);
        AppRunner.idleUntil(() -> audio.getChildCount() == 2, 2000);
        // in the file's order, each track in its own group; the default (Persian) is highlighted
        assertEquals(List.of("[list: 2 items]", "Persian (دوبله فارسی)", "English (English)"), text(audio));
        // The app's red marks the selected or default row; the other row must have a different
        // color.
        int red = a.getColor(R.color.app_red);
        assertEquals(red, ((TextView) audio.getChildAt(0).findViewById(R.id.name_text)).getCurrentTextColor());
        assertTrue(red != ((TextView) audio.getChildAt(1).findViewById(R.id.name_text)).getCurrentTextColor());
        audio.getChildAt(1).performClick();
        // Clicking the English row installs a track override whose group's first format has
        // language "en".
        assertEquals("en", player.getTrackSelectionParameters().overrides.values().iterator().next().mediaTrackGroup.getFormat(0).language);

        // text tracks of the file, each in its own group: in order, the default (English) highlighted
        activity_video_player b = openPlayer(app.server.baseUrl() + "/media/m1_subs.mkv", "", "");
        Player withSubs = ((PlayerView) b.findViewById(R.id.player_view)).getPlayer();
        AppRunner.idleUntil(() -> withSubs.getPlaybackState() == Player.STATE_READY, 5000);
        b.findViewById(R.id.btn_subtitles).performClick();
        RecyclerView texts = b.findViewById(R.id.rv_subtitles_item);
        AppRunner.idleUntil(() -> texts.getChildCount() == 3, 2000);
        assertEquals(List.of("[list: 3 items]", "غیرفعال", "Persian (فارسی)", "English (English)"), text(texts));
        // Child 2, English, is the file's default and is drawn in red.
        assertEquals(red, ((TextView) texts.getChildAt(2).findViewById(R.id.name_text)).getCurrentTextColor());
    }

    @Test
    public void playerGesturesChangeBrightnessVolumeAndPosition() {
        activity_video_player a = openPlayer(app.server.baseUrl() + "/media/m2_720.mkv", "", "");
        Player player = ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
        AppRunner.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 5000);
        // A vertical drag at x = 240, from y = 100 down to 220, should leave the volume at 0.98
        // and save "98" under "Sound".
        drag(a, 240, 100, 240, 210, 240, 220);
        assertEquals(0.98f, player.getVolume(), 0.001f);
        assertEquals("98", AppRunner.prefs().getString("Sound", ""));
        // no brightness was saved, and a volume drag saves none
        assertFalse(AppRunner.prefs().contains("Brigh"));
        // A vertical drag at x = 80, from y = 300 up to 180, should set window brightness to 0.02
        // and save "2" under "Brigh".
        drag(a, 80, 300, 80, 190, 80, 180);
        assertEquals(0.02f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("2", AppRunner.prefs().getString("Brigh", ""));
        long before = player.getCurrentPosition();
        // A horizontal drag from x = 100 to 210; the expected jump is (int)(210 × 1.3) = 273 ms,
        // with 50 ms of slack.
        drag(a, 100, 200, 210, 200);
        assertEquals(before + (int) (210 * 1.3), player.getCurrentPosition(), 50);
        // The seek overlay is hidden again once the finger lifts.
        assertEquals(View.GONE, a.findViewById(R.id.RelSeekMy).getVisibility());
    }

    @Test
    public void selectedActivityOpensAndReactsToGestures() {
        SelectedActivity a = AppRunner.launch(SelectedActivity.class);
        // The brightness label starts at "50".
        assertEquals("50", text(a, R.id.TxtRelBright));
        // Down, a move on the same spot, then a 60 px move up at x = 80.
        dispatch(a, MotionEvent.ACTION_DOWN, 80, 300);
        dispatch(a, MotionEvent.ACTION_MOVE, 80, 300);
        dispatch(a, MotionEvent.ACTION_MOVE, 80, 240);
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelBright).getVisibility());
        // That move shows the brightness panel, sets window brightness to 0.51 and the label to
        // "5".
        assertEquals(0.51f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("5", text(a, R.id.TxtRelBright));
        dispatch(a, MotionEvent.ACTION_UP, 80, 240);
        // Lifting the finger hides the panel.
        assertEquals(View.GONE, a.findViewById(R.id.RelBright).getVisibility());
        // A downward drag at x = 240 sets the sound label to "4".
        drag(a, 240, 100, 240, 160, 240, 170);
        assertEquals("4", text(a, R.id.TxtRelSound));
    }

    @Test
    public void posterOpensTheImageViewerWhichZoomsOnDoubleTap() {
        activity_detials_video details = openDetails("3", "movie");
        details.findViewById(R.id.ImgPoster_ActDetialsVideo).performClick();
        Activity viewer = AppRunner.follow(details, 2000);
        // The viewer gets the poster's server URL in the "picurl" extra.
        assertEquals(app.server.baseUrl() + "/img/movie3.png", viewer.getIntent().getStringExtra("picurl"));
        ImageView image = viewer.findViewById(R.id.touchImageView);
        AppRunner.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000);
        // The test image is 96 px wide, which shows the real bitmap was loaded.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The scale after fitting, used as the base for the zoom check.
        float fitted = scale(image);
        long t = SystemClock.uptimeMillis();
        // Two taps at (100, 100) sharing downTime t: down/up at 0/30 ms, then at 100/130 ms; the
        // second comes quickly enough to count as a double tap.
        for (long[] e : new long[][]{{0, MotionEvent.ACTION_DOWN}, {30, MotionEvent.ACTION_UP}, {100, MotionEvent.ACTION_DOWN}, {130, MotionEvent.ACTION_UP}}) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], 100, 100, 0));
        }
        // A double tap should double the fitted scale, within 0.01.
        assertEquals(2 * fitted, scale(image), 0.01f);
    }

    // ---- rules

    @Test
    public void unpaidUserGetsTheBuyPopupForEveryChoiceAndNeverThePlayer() {
        // setUp logs in but marks no one paid, so every choice below must be refused.
        Activity links = openLinks("1");
        ((RecyclerView) links.findViewById(R.id.RecyclerLinks_ADV)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.RelMain_IPD).performClick();
        String[] expected = {"برای پخش آنلاین نیاز به تهیه اشتراک می باشد", "برای پخش آنلاین با VLC player نیاز به تهیه اشتراک می باشد",
                "برای دانلود با دانلودر داخلی نیاز به تهیه اشتراک می باشد", "برای دانلود با سایر دانلودرها نیاز به تهیه اشتراک می باشد"};
        int[] buttons = {R.id.RelBtnPlay_ADV, R.id.RelBtnPlayVlc_ADV, R.id.RelBtnDownload_ADV, R.id.RelBtnDownloadOther_ADV};
        // Each button is paired by index with its own popup text; dismissing makes the next read
        // find the new popup.
        for (int i = 0; i < buttons.length; i++) {
            links.findViewById(buttons[i]).performClick();
            assertEquals(expected[i], popupText().get(0));
            popup().dismiss();
        }
        // No activity was started and no download was queued by any of the four choices.
        assertNull(next(links));
        assertEquals(0, shadowOf((DownloadManager) links.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        links.findViewById(R.id.RelBtnPlay_ADV).performClick();
        // OK in the buy popup opens the account list and finishes the links screen.
        popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        assertEquals(activity_account_list.class.getName(), next(links).getComponent().getClassName());
        assertTrue(links.isFinishing());

        // the subtitle files of the details screen need a paid account too
        activity_detials_video details = openDetails("1", "movie");
        details.findViewById(R.id.RelDownloadSubTitle_ActDetiles).performClick();
        assertEquals("حساب کاربری شما اشتراک فعال ندارد. جهت دانلود رسانه ابتدا اشتراک خریداری نمایید", popupText().get(0));
        // Setting the state locally is enough here: the subtitle button reads accountState without
        // asking the server again.
        AppConfig.accountState = "T";
        details.findViewById(R.id.RelDownloadSubTitle_ActDetiles).performClick();
        AppRunner.settle(200);
        // The popup shows a title, a list of two subtitle files and a close button.
        assertEquals(List.of("فهرست پخش و دانلود", "[list: 2 items]", "زیرنویس فارسی", "English", "بستن"), popupText());
    }

    @Test
    public void loggedOutUserIsAskedToLogInForFavouriteCommentAndPlay() {
        logOut();
        activity_detials_video details = openDetails("1", "movie");
        details.findViewById(R.id.BtnAddFave_ADV).performClick();
        assertEquals("جهت افزودن به لیست علاقه مندی ابتدا وارد حساب کاربری خود شوید", popupText().get(0));
        // type puts text into the comment box before the send click.
        type(details, R.id.EditTxtComment_ActDetilsVideo, "نظر من");
        details.findViewById(R.id.BtnSendComment_ActDetilsVideo).performClick();
        assertEquals("جهت ارسال نظر ابتدا وارد حساب کاربری خود شوید", popupText().get(0));
        // OK on the login prompt opens login with the typed comment and video id, so the comment
        // can be sent after logging in.
        popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        Intent login = next(details);
        assertEquals(activity_login.class.getName(), login.getComponent().getClassName());
        assertEquals("نظر من", login.getStringExtra("commentText"));
        assertEquals("1", login.getStringExtra("videoid"));

        Activity links = openLinks("1");
        ((RecyclerView) links.findViewById(R.id.RecyclerLinks_ADV)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.RelMain_IPD).performClick();
        links.findViewById(R.id.RelBtnPlay_ADV).performClick();
        assertEquals("برای پخش آنلاین ابتدا وارد حساب کاربری خود شوید", popupText().get(0));
        assertNull(next(links));
        AppRunner.settle(200);
        // Only the two details loads reach the server, one per openDetails; no favourite, comment
        // or play request goes out while logged out.
        assertEquals(List.of("video/detials_video", "video/detials_video"), app.server.requestLog());
    }

    @Test
    public void tooShortCommentIsRefusedByTheAppAndBlankOneByTheServer() {
        activity_detials_video details = openDetails("1", "movie");
        RecyclerView list = details.findViewById(R.id.RecyclerComments_ActDetialsVideo);
        EditText input = details.findViewById(R.id.EditTxtComment_ActDetilsVideo);
        // Empty and one-character comments are refused by the app with the Comment string toast.
        for (String s : new String[]{"", "a"}) {
            input.setText(s);
            details.findViewById(R.id.BtnSendComment_ActDetilsVideo).performClick();
            assertEquals(details.getString(R.string.Comment), ShadowToast.getTextOfLatestToast());
        }
        AppRunner.settle(200);
        // Neither refused comment produced a send_comment request.
        assertFalse(app.server.requestLog().contains("video/send_comment"));
        // Two spaces pass the app's check, but the server refuses them: the refusal toast shows,
        // the list stays at 2 and the send button comes back.
        input.setText("  ");
        details.findViewById(R.id.BtnSendComment_ActDetilsVideo).performClick();
        AppRunner.idleUntil(() -> "نظر ثبت نشد".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.BtnSendComment_ActDetilsVideo).getVisibility());
    }

    @Test
    public void favouriteAndCommentButtonsComeBackAfterANetworkError() {
        activity_detials_video details = openDetails("6", "movie");
        // Saved so the real URLs can be restored for the retry below.
        String site = activity_main.siteUrl, api = activity_main.userApiUrl;
        // deadUrls gives URLs that no server answers; the favourite call uses siteUrl and the
        // comment call uses userApiUrl.
        UrlBuilder dead = AppRunner.deadUrls();
        activity_main.siteUrl = dead.favsUrl();
        activity_main.userApiUrl = dead.videoUrl();
        details.findViewById(R.id.BtnAddFave_ADV).performClick();
        type(details, R.id.EditTxtComment_ActDetilsVideo, "نظر دوباره");
        details.findViewById(R.id.BtnSendComment_ActDetilsVideo).performClick();
        // Waits for at least three toasts before checking that both buttons are back.
        AppRunner.idleUntil(() -> ShadowToast.shownToastCount() >= 3, 5000);
        // The spinners are hidden and both buttons visible again, so each can be clicked once
        // more.
        assertEquals(View.GONE, details.findViewById(R.id.ProgBtn3).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.BtnAddFave_ADV).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.RelLoadingCommect_ActDetilsVideo).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.BtnSendComment_ActDetilsVideo).getVisibility());
        // once the server answers again, the same comment goes through
        activity_main.siteUrl = site;
        activity_main.userApiUrl = api;
        // The typed text is still in the box, so clicking again sends it and the list grows from 2
        // to 3.
        details.findViewById(R.id.BtnSendComment_ActDetilsVideo).performClick();
        RecyclerView list = details.findViewById(R.id.RecyclerComments_ActDetialsVideo);
        AppRunner.idleUntil(() -> list.getAdapter().getItemCount() == 3, 3000);
    }

    @Test
    public void playerResumesWhereTheLinkWasLeft() {
        String media = app.server.baseUrl() + "/media/m1_720.mkv";
        // "m1_720" is the key under which the "movie" preferences keep this link's position.
        activity_video_player a = openPlayer(media, "", "m1_720");
        Player player = ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
        AppRunner.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 100, 5000);
        a.findViewById(R.id.btn_forward).performClick();
        long left = player.getCurrentPosition();
        // The forward button moves playback past 10 s.
        assertTrue(left > 10000);
        a.findViewById(R.id.btn_back).performClick();
        // Back finishes the player, which saves the position as a string under the link id.
        AppRunner.idleUntil(a::isFinishing, 5000);
        assertEquals("" + left, a.getSharedPreferences("movie", 0).getString("m1_720", ""));

        Player again = ((PlayerView) openPlayer(media, "", "m1_720").findViewById(R.id.player_view)).getPlayer();
        AppRunner.idleUntil(() -> again.getPlaybackState() == Player.STATE_READY, 5000);
        // The same link opened again resumes at or after the saved position.
        assertTrue(again.getCurrentPosition() >= left);
    }

    @Test
    public void detailsOfAMissingVideoShowTheServerMessage() {
        openDetails("999", "movie");
        // Video 999 is unknown to the server; its message is shown in a popup with an OK button.
        assertEquals(List.of("فیلم مورد نظر یافت نشد", "تایید"), popupText());
    }

    // ---- helpers

    private activity_detials_video openDetails(String id, String what) {
        // Extras go in as key/value pairs with an empty title and poster; loaded waits for the
        // first load.
        return loaded(open(activity_detials_video.class, "videoid", id, "title", "", "poster", "", "what", what));
    }

    private static activity_detials_video loaded(activity_detials_video a) {
        // Waits up to 5 s for the refresh spinner to stop, then 100 ms more so adapters lay out
        // their rows.
        AppRunner.idleUntil(() -> !((SwipeRefreshLayout) a.findViewById(R.id.Swipe_ActDetils)).isRefreshing(), 5000);
        AppRunner.settle(100);
        return a;
    }

    private Activity openLinks(String id) {
        // Always opens the "movie" kind; series go through openDetails and the play button
        // directly.
        activity_detials_video details = openDetails(id, "movie");
        details.findViewById(R.id.BtnPlay_ActDetialsVideo).performClick();
        Activity links = AppRunner.follow(details, 3000);
        AppRunner.settle(100);
        return links;
    }

    private static void tapLink(RecyclerView list, int position) {
        // Rows off screen have no view holder, so the list is scrolled and laid out before the
        // lookup.
        list.scrollToPosition(position);
        AppRunner.settle(50);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.RelMain_IPD).performClick();
    }

    private activity_video_player openPlayer(String url, String subtitle, String linkId) {
        // Always a "movie" type with a fixed title; an empty linkId is passed when no position is
        // to be kept.
        return open(activity_video_player.class, "url", url, "title", "فیلم", "sub_title", subtitle, "type_movie", "movie", "Link_Id", linkId);
    }

    private static boolean textTrackSelected(Player player) {
        // True when any text group is selected; false when the file has no text tracks or all are
        // turned off.
        for (Tracks.Group g : player.getCurrentTracks().getGroups()) if (g.getType() == C.TRACK_TYPE_TEXT && g.isSelected()) return true;
        return false;
    }

    /** Down at the first point, moves through all, up at the last. */
    private static void drag(Activity a, float... xy) {
        // Needs at least one x,y pair; with an odd count the loop reads past the array and throws.
        dispatch(a, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // The first move repeats the down point, so a gesture sees a zero-distance move before the
        // real ones.
        for (int i = 0; i < xy.length; i += 2) dispatch(a, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        dispatch(a, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void dispatch(Activity a, int action, float x, float y) {
        // The current time serves as both down time and event time of every event.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static float scale(ImageView image) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        // MSCALE_X is the horizontal zoom factor of the image matrix, read after getValues fills
        // the 3×3 values.
        return v[Matrix.MSCALE_X];
    }
}
