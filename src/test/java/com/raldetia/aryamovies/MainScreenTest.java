/*
 * Robolectric tests that drive the main screen against a local HTTP test server through AppRunner.
 * AppRunner launches activities, advances the main looper until a condition holds, and counts the
 * requests each server path receives. Each test opens the screen with main() and then clicks views
 * with click(), which idles the looper so posted work runs before the assertions. List assertions
 * read adapter item counts, so a leftover loading row adds one; several tests use this to prove
 * that no loading row is left behind. AppConfig and the default night mode are process-wide, so
 * setUp and tearDown reset them to keep tests from affecting one another.
 */
package com.raldetia.aryamovies;

import static android.os.Looper.getMainLooper;
import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.popup;
import static com.raldetia.aryamovies.AppRunner.popupText;
import static com.raldetia.aryamovies.AppRunner.rows;
import static com.raldetia.aryamovies.AppRunner.scrollToEnd;
import static com.raldetia.aryamovies.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.aryamovies.Acts.activity_account_list;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.Acts.activity_last_movie_view;
import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_my_comments;
import com.raldetia.aryamovies.Acts.activity_search_cast;
import com.raldetia.aryamovies.Acts.activity_settings_genre_country;
import com.raldetia.aryamovies.Acts.activity_signup;
import com.raldetia.aryamovies.Acts.activity_splash;
import com.raldetia.aryamovies.Acts.activity_tikets;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;
import app.core.AppUtils;

/** The main screen: its five tabs, their paging and filters, and the drawer's items. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh runner for each test; it owns the test server used as app.server, and tearDown
     * closes it.
     */
    private AppRunner app;
    /**
     * AppCompatDelegate keeps the default night mode in static state, and the night-mode test
     * changes it, so the value is saved here and restored afterwards.
     */
    private int nightMode;

    /**
     * AppConfig fields are static and outlive a test, so the ones the screen reads at launch are
     * set here before any activity starts.
     */
    @Before
    public void setUp() {
        app = new AppRunner();
        nightMode = AppCompatDelegate.getDefaultNightMode();
        AppConfig.serverUrl = "";
        AppConfig.language = "";
        // The night-mode test expects the drawer toggle to save "1", starting from this value.
        AppConfig.nightMode = "0";
        AppConfig.newsMessage = ""; // a start-up message would open its popup over the ones tested
        AppConfig.firstRunMessage = "";
    }

    @After
    public void tearDown() {
        // The theme is restored before the runner closes, so a test that switched it does not
        // change the next test's resources.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        app.close();
    }

    // ---- bottom navigation

    @Test
    public void seriesTabShowsTheServersSeriesAndTabsKeepTheirFragments() {
        // The series tab is the fourth fragment, found below under tag "4".
        activity_main a = main();
        click(a, R.id.mu_serie);
        waitCount(a, R.id.Recycler_Frg4, 10);
        List<String> shown = text(a);
        assertTrue(shown.contains("دبیرستان نو")); // the stand-in's newest series
        assertFalse(shown.contains("آسمان سرخ")); // its newest movie
        // Every other tab is visited before the request count is read, so any movie_list request
        // that follows can only come from the drawer click reloading the series tab.
        for (int tab : new int[]{R.id.mu_cinema, R.id.mu_sekans, R.id.mu_favs, R.id.mu_vitrin}) click(a, tab);
        AppRunner.settle(300);
        int lists = app.requests("video/movie_list");
        click(a, R.id.DrMenu_RelSerie); // the drawer's entry for the same tab
        AppRunner.settle(300);
        FragmentManager fm = a.getSupportFragmentManager();
        // One fragment for each of the five tabs; a tab rebuilt on each visit would raise this
        // count or make the tag lookup return another instance.
        assertEquals(5, fm.getFragments().size());
        assertSame(activity_main.serieFragment, fm.findFragmentByTag("4"));
        assertFalse(activity_main.serieFragment.isHidden());
        assertTrue(activity_main.vitrinFragment.isHidden());
        // Still exactly one page of 10 rows, so showing the tab again neither reloaded nor
        // appended it.
        assertEquals(10, count(a, R.id.Recycler_Frg4));
        assertEquals(lists, app.requests("video/movie_list"));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheServerHasNoMore() {
        activity_main a = main();
        click(a, R.id.mu_sekans);
        RecyclerView list = a.findViewById(R.id.Recycler_Frg1);
        waitCount(a, R.id.Recycler_Frg1, 10);
        // Each Volley request queue starts its own dispatcher threads, so an unchanged count after
        // paging shows that no new queue was created.
        long threads = AppRunner.volleyThreads();
        // Reaching the end starts the load more for page 2.
        scrollToEnd(list);
        waitCount(a, R.id.Recycler_Frg1, 20);
        // At 10 clips per page, pages 1 to 3 fill 30 rows, page 4 adds the last 6 and page 5 comes
        // back empty.
        for (int page = 3; page <= 5; page++) { // the stand-in has 36 clips: page 5 is empty
            scrollToEnd(list);
            final int p = page;
            // The wait counts requests rather than rows because the empty page 5 adds no rows.
            AppRunner.idleUntil(() -> app.requests("video/last_sekons") >= p, 5000);
        }
        AppRunner.settle(300);
        // Two more scrolls past the end must ask for no page 6 (the request count stays 5) and
        // must not add a loading row.
        scrollToEnd(list);
        scrollToEnd(list);
        // 10 + 10 + 10 + 6 = 36; a loading row left in place would make it 37.
        assertEquals(36, list.getAdapter().getItemCount()); // no loading row stays after the end
        assertEquals(5, app.requests("video/last_sekons"));
        assertEquals(threads, AppRunner.volleyThreads()); // every page goes through the app's one request queue
    }

    @Test
    public void aPageAskedForBeforeATabOrFilterSwitchLandsInItsOwnList() {
        activity_main a = main();
        // No looper idle follows, so the sekans tab's first page is still unanswered when the
        // filter changes.
        a.findViewById(R.id.mu_sekans).performClick();
        // Running the pending transaction creates the fragment's view and sends its first request
        // without letting the answer arrive.
        a.getSupportFragmentManager().executePendingTransactions(); // the first sekans page is asked for
        // The trailers list asks for its own first page while the first request is still open, so
        // each answer must land only in the list that asked for it.
        activity_main.sekansFragment.getView().findViewById(R.id.Tab2_FrCinema).performClick(); // trailers
        AppRunner.idleUntil(() -> app.requests("video/last_sekons") == 2, 5000);
        AppRunner.settle(500);
        // Both lists hold exactly one page; an answer delivered to the wrong list would give 20
        // and 0.
        assertEquals(10, count(a, R.id.Recycler_Frg1));
        assertEquals(10, count(a, R.id.RecyclerTrailer_FrS));
        // Each row lists the tab, its all list, the dubbed button, the all button, the dubbed list
        // and the dubbed list's expected size.
        int[][] tabs = {{R.id.mu_cinema, R.id.Recycler_FrCinema, R.id.LinDubM_FrCinema, R.id.LinAllM_FrCinema, R.id.Recycler_FrCinemaDub, 8},
                {R.id.mu_serie, R.id.Recycler_Frg4, R.id.LinDubM_Frg4, R.id.LinAllM_Frg4, R.id.Recycler_Frg4Dub, 4}};
        for (int[] t : tabs) { // the stand-in's 8 dubbed movies and 4 dubbed series
            click(a, t[0]);
            waitCount(a, t[1], 10);
            int lists = app.requests("video/movie_list");
            a.findViewById(t[2]).performClick(); // the dubbed list's first page is asked for
            a.findViewById(t[3]).performClick(); // back to all before it answers
            // The wait is for the dubbed request to reach the server; the settle then lets its
            // answer arrive after the switch back to all.
            AppRunner.idleUntil(() -> app.requests("video/movie_list") > lists, 5000);
            AppRunner.settle(500);
            // The all list still holds one page, so the late dubbed answer was not appended to it.
            assertEquals(10, count(a, t[1]));
            assertEquals(t[5], count(a, t[4]));
        }
    }

    @Test
    public void aFailedOrRefusedLoadMoreDropsItsLoadingRowAndTheNextScrollAsksForThatPageAgain() {
        activity_main a = main();
        // userApiUrl is static and is pointed at failing paths below, so the working value is kept
        // to restore it.
        String api = activity_main.userApiUrl;
        // Each row gives the tab, its list and the row count expected after a successful retry:
        // two pages of 10, or 10 + 2 for the 12 series.
        for (int[] t : new int[][]{{R.id.mu_sekans, R.id.Recycler_Frg1, 20}, {R.id.mu_cinema, R.id.Recycler_FrCinema, 20}, {R.id.mu_serie, R.id.Recycler_Frg4, 12}}) {
            click(a, t[0]);
            RecyclerView list = a.findViewById(t[1]);
            waitCount(a, t[1], 10);
            // The log size taken here lets the wait detect when the failing load-more request
            // reaches the server.
            int asked = app.server.requestLog().size();
            activity_main.userApiUrl = app.server.baseUrl() + "/down/?f="; // the stand-in answers 404
            scrollToEnd(list);
            AppRunner.idleUntil(() -> app.server.requestLog().size() > asked, 5000);
            AppRunner.settle(3500); // the list may ask once more as it lays out again, and fail again
            // Ten rows means the failed page added nothing and its loading row was removed.
            assertEquals(10, count(a, t[1])); // without the loading row
            activity_main.userApiUrl = api;
            scrollToEnd(list);
            // With the URL restored, the next scroll must ask for page 2 again and not skip to
            // page 3.
            waitCount(a, t[1], t[2]);
            AppRunner.settle(300);
            assertEquals(t[2], rows(list)); // page 2 (the stand-in has 12 series), not page 3
        }
        click(a, R.id.mu_sekans);
        RecyclerView sekans = a.findViewById(R.id.Recycler_Frg1);
        // Pages 3 and 4 bring the clips to 30 and then to all 36, so the refused request below is
        // for page 5.
        for (int n : new int[]{30, 36}) { // pages 3 and 4 of the stand-in's 36 clips
            scrollToEnd(sekans);
            waitCount(a, R.id.Recycler_Frg1, n);
        }
        activity_main.userApiUrl = app.server.baseUrl() + "/video/?key=&f=details&id=0&q="; // a refusal ("state_all" F)
        scrollToEnd(sekans);
        // The refusal is reported in a popup, which shows that its answer has been handled.
        AppRunner.idleUntil(() -> popupText().contains("فیلم مورد نظر یافت نشد"), 5000);
        AppRunner.settle(300);
        activity_main.userApiUrl = api;
        // The refused page added nothing and its loading row is gone, leaving the 36 clips.
        assertEquals(36, count(a, R.id.Recycler_Frg1));
    }

    @Test
    public void cinemaNoSubtitleFilterThenAllShowsOnlyTheAllList() {
        activity_main a = main();
        click(a, R.id.mu_cinema);
        waitCount(a, R.id.Recycler_FrCinema, 10);
        // The no-subtitle filter shows a popup with Txt54 and fills its own list, separate from
        // the all list.
        click(a, R.id.LinNoSubM_FrCinema);
        assertTrue(popupText().contains(a.getString(R.string.Txt54)));
        waitCount(a, R.id.Recycler_FrCinemaNoSub, 8); // the stand-in's 8 movies without subtitles
        click(a, R.id.LinAllM_FrCinema);
        // Switching back to all hides the no-subtitle list's container and shows the all list's
        // container again.
        assertEquals(View.GONE, a.findViewById(R.id.Swipe_FrCinemaNoSub).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Swipe_FrCinema).getVisibility());
    }

    @Test
    public void cinemaGenrePopupOpensTheGenresSearchAndTheChosenTabIsSortedByRating() {
        activity_main a = main();
        click(a, R.id.mu_cinema);
        waitCount(a, R.id.Recycler_FrCinema, 10);
        click(a, R.id.RelGenre_FrCinema);
        AppRunner.settle(200);
        // The genre list in the popup holds the server's 10 genres.
        RecyclerView genres = popup().getContentView().findViewById(R.id.PopupPlayList_Recycler);
        assertEquals(10, genres.getAdapter().getItemCount());
        // The first genre's click starts the filter screen, passing its id and its name as the
        // toolbar title.
        genres.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.RelMain_ItemGenre).performClick();
        Intent search = next(a);
        assertEquals(activity_filters.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("genre"));
        assertEquals("اکشن", search.getStringExtra("toolbar_title"));
        // The popup is dismissed so that the next click reaches the activity.
        popup().dismiss();
        // The second cinema tab loads its own list, sorted by rating.
        click(a, R.id.Tab2_FrCinema);
        waitCount(a, R.id.Recycler2_FrCinema, 10);
        // Positions 1 and 2 of the container's texts hold the first row's title and rating.
        List<String> shown = text(a.findViewById(R.id.Swipe2_FrCinema));
        assertEquals("پل شکسته", shown.get(1)); // the stand-in's best rated movie, 9.4
        assertEquals("9.4", shown.get(2));
    }

    @Test
    public void favoritesTabShowsTheUsersMoviesAndSeries() throws Exception {
        // Credentials are saved before the screen launches, so it starts logged in.
        login();
        activity_main none = main();
        click(none, R.id.mu_favs);
        // With no favorites, both empty messages become visible.
        AppRunner.idleUntil(() -> none.findViewById(R.id.TxtMsg1_Fr5).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, none.findViewById(R.id.TxtMsg2_Fr5).getVisibility());
        // The favorite is added through the server's API directly, and a new main screen is opened
        // so the tab loads the new state.
        post("/favs/favs_p?key=&f=new", "id=3");
        activity_main one = main();
        int shown = app.requests("favs/show");
        click(one, R.id.mu_favs);
        waitCount(one, R.id.RecyclerCinema_Frg5, 1);
        // First page plus one load more for page 2 makes two requests.
        AppRunner.idleUntil(() -> app.requests("favs/show") == shown + 2, 5000); // its load more asks for page 2
        AppRunner.settle(2500);
        assertEquals(0, count(one, R.id.RecyclerSeryal_Frg5)); // the empty series list keeps no loading row
        assertEquals(View.VISIBLE, one.findViewById(R.id.TxtMsg2_Fr5).getVisibility());
        // With the earlier favorite, these give two movies and one series on the next screen.
        for (int id : new int[]{7, 30}) post("/favs/favs_p?key=&f=new", "id=" + id);
        activity_main a = main();
        click(a, R.id.mu_favs);
        waitCount(a, R.id.RecyclerCinema_Frg5, 2);
        // The settle gives any extra load more time to run, so the counts below would show a
        // loading row left behind.
        AppRunner.settle(2500); // a load more after the end asks for nothing and leaves no loading row
        assertEquals(2, count(a, R.id.RecyclerCinema_Frg5));
        assertEquals(1, count(a, R.id.RecyclerSeryal_Frg5));
        // While logged in, the favorites tab hides its login prompt.
        assertEquals(View.GONE, a.findViewById(R.id.FrLayoutLogin_Frg5).getVisibility());
    }

    @Test
    public void favoritesAskForLoginWhenLoggedOut() {
        activity_main a = main();
        click(a, R.id.mu_favs);
        AppRunner.settle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.FrLayoutLogin_Frg5).getVisibility());
        click(a, R.id.IncShowMsg_BtnLogin);
        assertEquals(activity_login.class.getName(), next(a).getComponent().getClassName());
        // While logged out, the tab never asks the server for favorites.
        assertEquals(0, app.requests("favs/show"));
    }

    // ---- drawer

    @Test
    public void socialLinksBannerAndShareFromTheHomeAnswerOpenTheirPages() {
        activity_main a = main();
        // The home channel button opens the server's telegram link taken from the home answer.
        a.findViewById(R.id.RelTlgChannel_Frg3).performClick();
        assertEquals(app.server.baseUrl() + "/social/telegram", next(a).getDataString()); // the home's channel button
        a.findViewById(R.id.RelMain_AdsFrg3).performClick();
        assertEquals(app.server.baseUrl() + "/pay/", next(a).getDataString()); // the home's banner
        // The drawer's telegram button opens the same link with ACTION_VIEW.
        a.findViewById(R.id.DrMenu_ImgTelegram).performClick();
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.server.baseUrl() + "/social/telegram", view.getDataString());
        click(a, R.id.DrMenu_RelShare);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser, and that intent's text is the server's share
        // link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.server.baseUrl() + "/share", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeMazaminButtonFetchesTheListOnceAndShowsItInAPopup() {
        activity_main a = main();
        // The thread count before the fetch lets the test show that no new request queue was
        // started.
        long threads = AppRunner.volleyThreads();
        a.findViewById(R.id.RelBtnMoreMazamin_Frg3).performClick();
        AppRunner.idleUntil(() -> popupText().contains("مضامین"), 10000);
        assertTrue(popupText().contains("هوش مصنوعی"));
        assertEquals(threads, AppRunner.volleyThreads()); // the fetch goes through the app's one request queue
        popup().dismiss();
        // The second click shows the popup again without asking the server, so mazamin is
        // requested only once.
        a.findViewById(R.id.RelBtnMoreMazamin_Frg3).performClick();
        assertTrue(popup().isShowing());
        assertEquals(1, app.requests("video/mazamin"));
    }

    @Test
    public void nightModeIsSavedAndTheAppRestartsInTheOtherTheme() {
        activity_main a = main();
        click(a, R.id.DrMenu_RelNightMood);
        // The toggle stores the new mode in preferences before the restart.
        assertEquals("1", AppRunner.prefs().getString("NightMode", ""));
        // The restart runs after a delay, so the looper is advanced 600 ms before the started
        // intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent restart = next(a);
        assertEquals(activity_splash.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
        // The splash is launched with the restart intent, and follow waits up to 8000 ms for the
        // screen it opens.
        Activity splash = AppRunner.launch(activity_splash.class, restart);
        Activity b = AppRunner.follow(splash, 8000);
        // The new main screen runs in night mode, and its drawer label reads Txt317.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, b.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(b.getString(R.string.Txt317), text(b, R.id.DrMenu_TxtNightMood));
        AppRunner.settle(500);
        // A single config request shows that the splash ran once; a recreated splash would ask
        // again and open a second main screen.
        assertEquals(1, app.requests("connection/config")); // the splash is not recreated: one main screen opens
        assertNull(next(splash));
    }

    @Test
    public void titleLanguageChangeRestartsWithEnglishTitles() {
        login();
        activity_main a = main();
        // Changing the title language restarts through the splash, which follow returns.
        click(a, R.id.DrMenu_RelChangeMovieTitle);
        Activity splash = AppRunner.follow(a, 8000);
        assertTrue(a.isFinishing());
        Activity b = AppRunner.follow(splash, 8000);
        assertEquals(b.getString(R.string.Txt31), text(b, R.id.DrMenu_TxtChangeMovieTitle));
        // The wait matches main(): the home answer has arrived once the social buttons have
        // listeners.
        AppRunner.idleUntil(() -> b.findViewById(R.id.DrMenu_ImgTelegram).hasOnClickListeners(), 8000);
        AppRunner.settle(300);
        List<String> shown = text(b);
        // The home shows the English title and not the Persian one.
        assertTrue(shown.contains("Calm Lake"));
        assertFalse(shown.contains("دریاچه آرام"));
    }

    @Test
    public void accountEntriesAskForLoginWhenLoggedOut() {
        activity_main a = main();
        // Each of these entries needs a login: it shows the same popup and starts no screen.
        for (int item : new int[]{R.id.DrMenu_RelChangeMovieTitle, R.id.DrMenu_RelMyComment,
                R.id.DrMenu_RelSupport, R.id.DrMenu_RelDisableGenreCountry}) {
            click(a, item);
            assertTrue(popupText().contains("جهت استفاده از این بخش ابتدا وارد حساب کاربری خود شوید"));
            popup().dismiss();
            assertNull(next(a));
        }
        AppConfig.loginState = null; // not set yet: my comments asks for login as well
        click(a, R.id.DrMenu_RelMyComment);
        assertTrue(popupText().contains("جهت استفاده از این بخش ابتدا وارد حساب کاربری خود شوید"));
        popup().dismiss();
        // loginState is static, so it is set back to "F" before the rest of the test and later
        // tests.
        AppConfig.loginState = "F";
        AppRunner.settle(300);
        // A logged-out click on the title entry sends no language request to the server.
        assertEquals(0, app.requests("peofile/SetLanguegTitleMovies"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.DrMenu_RelRegister).getVisibility());
        click(a, R.id.DrMenu_RelLogin);
        // Login and register both receive "refrens" with the value "home".
        assertEquals("home", opened(a, activity_login.class).getStringExtra("refrens"));
        click(a, R.id.DrMenu_RelRegister);
        assertEquals("home", opened(a, activity_signup.class).getStringExtra("refrens"));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        login();
        activity_main a = main();
        // Each click's intent is checked by opened before the next click, so each screen is
        // matched to its own entry.
        click(a, R.id.DrMenu_RelMyComment);
        assertEquals("my-comments", opened(a, activity_my_comments.class).getStringExtra("action"));
        click(a, R.id.DrMenu_RelSupport);
        opened(a, activity_tikets.class);
        click(a, R.id.DrMenu_RelDisableGenreCountry);
        opened(a, activity_settings_genre_country.class);
        click(a, R.id.DrMenu_RelBuyAcc);
        opened(a, activity_account_list.class);
        click(a, R.id.DrMenu_RelLastView);
        opened(a, activity_last_movie_view.class);
        click(a, R.id.DrMenu_RelSearchNormal);
        // Normal search sends "SearchFilm" as RefrensFor, and advanced search sends no such extra.
        assertEquals("SearchFilm", opened(a, activity_filters.class).getStringExtra("RefrensFor"));
        click(a, R.id.DrMenu_RelSearchPro);
        assertNull(opened(a, activity_filters.class).getStringExtra("RefrensFor"));
        click(a, R.id.DrMenu_RelSearchCast);
        opened(a, activity_search_cast.class);
    }

    @Test
    public void updateCheckShowsTheServersMessageOnlyForANewerVersion() {
        activity_main a = main();
        click(a, R.id.DrMenu_UpdateApp);
        String noUpdate = a.getString(R.string.NoUpdate);
        // The server's version equals this build's, so the no-update message is shown.
        AppRunner.idleUntil(() -> popupText().contains(noUpdate), 5000); // the stand-in's version 1 is this build's
        popup().dismiss();
        // Once the server reports version 2, the check shows the server's own message.
        app.server.setAppUpdate(2, "نسخه 2 منتشر شد");
        click(a, R.id.DrMenu_UpdateApp);
        AppRunner.idleUntil(() -> popupText().contains("نسخه 2 منتشر شد"), 5000);
    }

    @Test
    public void refreshAccountShowsTheSubscriptionState() {
        login();
        activity_main a = main();
        assertEquals(View.VISIBLE, a.findViewById(R.id.DrMenu_RelRefreshAcc).getVisibility());
        click(a, R.id.DrMenu_RelRefreshAcc);
        // the answer is in once the refresh's progress dialog goes
        AppRunner.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        // An unpaid account shows this subscription text.
        assertEquals("فاقد اشتراک", text(a, R.id.DrMenu_TxtTimeAcc));
        app.server.markPaid("test");
        click(a, R.id.DrMenu_RelRefreshAcc);
        // Only the label and the first digits of the date are checked, because the date comes from
        // the server and is not fixed.
        AppRunner.idleUntil(() -> text(a, R.id.DrMenu_TxtTimeAcc).startsWith("تاریخ اشتراک : 20"), 5000);
        assertEquals("کاربر آزمایشی (test)", text(a, R.id.DrMenu_TxtName));
    }

    @Test
    public void exitAccountClearsCredentialsAndTheDrawerShowsLogin() {
        login();
        activity_main a = main();
        assertEquals(View.VISIBLE, a.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        click(a, R.id.mu_favs);
        // Favorites are loaded while logged in, so logging out must also reset that tab.
        AppRunner.idleUntil(() -> app.requests("favs/show") > 0, 5000);
        app.server.markPaid("test");
        click(a, R.id.DrMenu_RelRefreshAcc);
        // The wait lasts until the account is paid and has a user id, so the exit has both to
        // clear.
        AppRunner.idleUntil(() -> AppConfig.accountState.equals("T") && !AppConfig.userId.isEmpty(), 5000);
        click(a, R.id.DrMenu_RelExitAcc);
        AppRunner.settle(300);
        // Logging out clears the static account fields and the saved username and token.
        assertEquals("", AppConfig.userId);
        assertEquals("F", AppConfig.accountState);
        assertFalse(AppRunner.prefs().contains("username"));
        assertEquals("", AppRunner.prefs().getString("t", null));
        assertEquals("F", AppConfig.loginState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.DrMenu_RelRegister).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.DrMenu_RelMyComment).getVisibility());
        assertEquals(a.getString(R.string.NoSignup), text(a, R.id.DrMenu_TxtName));
        // The favorites tab, already loaded, shows its login prompt again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.FrLayoutLogin_Frg5).getVisibility());
    }

    @Test
    public void exitAccountBeforeFavoritesWereOpenedKeepsTheFavoritesTabWorking() {
        login();
        activity_main a = main();
        // Logging out happens before the favorites tab is ever shown, and opening it afterwards
        // must still show the login prompt.
        click(a, R.id.mu_cinema);
        click(a, R.id.DrMenu_RelExitAcc);
        click(a, R.id.mu_favs);
        AppRunner.settle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.FrLayoutLogin_Frg5).getVisibility());
    }

    @Test
    public void backTwiceExits() {
        activity_main a = main();
        // The first back press only shows a toast; the second, shown next, finishes the activity.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("به منظور خروج دوباره کلیک کنید", ShadowToast.getTextOfLatestToast());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    // ---- helpers

    /** Opens the main screen and waits for the home answer (it binds the social buttons). */
    private static activity_main main() {
        activity_main a = AppRunner.launch(activity_main.class);
        // The wait is for the home answer, up to 8000 ms; it binds the social buttons, so tests
        // can use them afterwards.
        AppRunner.idleUntil(() -> a.findViewById(R.id.DrMenu_ImgTelegram).hasOnClickListeners(), 8000);
        return a;
    }

    /**
     * The server logs the test user in, then the credentials are saved where the app reads them;
     * this must run before main() launches the screen.
     */
    private void login() {
        app.logIn();
        AppUtils.saveCredentials(AppRunner.prefs(), "test", AppConfig.token);
    }

    /**
     * Changes the server's data directly, bypassing the app, as the test user with the current
     * token.
     */
    private void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form body is sent as UTF-8 with the token inserted as it is.
            out.write(("user_name=test&token=" + AppConfig.token + "&" + body).getBytes(StandardCharsets.UTF_8));
        }
        // A response other than 200 fails the test here, at the setup step, and not at a later
        // assertion.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs posted work and fragment transactions; network answers may still need
        // idleUntil or waitCount.
        shadowOf(getMainLooper()).idle();
    }

    private static int count(Activity a, int id) {
        // The count is the adapter's, so a loading row counts as an item.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private static void waitCount(Activity a, int id, int n) {
        // The check is "at least n", so it also passes if more rows arrive; it gives up after 8000
        // ms.
        AppRunner.idleUntil(() -> count(a, id) >= n, 8000);
    }

    /** The intent a started, which must open cls. */
    private static Intent opened(Activity a, Class<?> cls) {
        // The next intent the activity started; each call takes the next one, so successive calls
        // check screens in the order they were opened.
        Intent i = next(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }
}
