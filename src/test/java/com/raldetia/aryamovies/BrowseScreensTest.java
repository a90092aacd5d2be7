/*
 * Runs the browsing screens end to end against the StubServer through AppRunner: each test opens a
 * screen, waits for text fed by the server to show, then taps, scrolls or types and checks the
 * shown text, request counts, toasts, popups and the intents started. setUp builds a fresh runner,
 * logs the test user in, and resets the night mode and filter statics, which would otherwise carry
 * over from earlier tests. tearDown closes the runner so no activity or server outlives its test.
 * Private helpers at the end wrap the repeated steps: paging to the end, failing a load-more once,
 * waiting for text or a popup, and tapping rows or popup lists. Several checks rest on the
 * server's fixed data, such as eleven films for person 3 and seven comments for the test user.
 */
package com.raldetia.aryamovies;

import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.open;
import static com.raldetia.aryamovies.AppRunner.scrollToEnd;
import static com.raldetia.aryamovies.AppRunner.text;
import static com.raldetia.aryamovies.AppRunner.top;
import static com.raldetia.aryamovies.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.Acts.activity_casts;
import com.raldetia.aryamovies.Acts.activity_casts_list;
import com.raldetia.aryamovies.Acts.activity_collection_list;
import com.raldetia.aryamovies.Acts.activity_detials_video;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.Acts.activity_last_movie_view;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_my_comments;
import com.raldetia.aryamovies.Acts.activity_search_cast;
import com.raldetia.aryamovies.Acts.activity_settings_genre_country;
import com.raldetia.aryamovies.Acts.activity_show_collection_movies;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;


/** Issue 11: casts, cast list and search, collections, filters, genre/country settings, last viewed, my comments. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * A new runner per test; setUp runs before each.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        // The constructor also logs out, so logIn must come after it.
        app = new AppRunner();
        app.logIn();
        // AppConfig fields are static and outlive a test, so each is set to a known value here.
        AppConfig.nightMode = "0";
        AppConfig.unselectedGenres = "";
        AppConfig.unselectedCountries = "";
    }

    @After
    public void tearDown() {
        // Without close the activities stay in the static list and the server keeps running.
        app.close();
    }

    // ---- jobs

    @Test
    public void castListShowsActorsAndStopsAtAnEmptyPage() {
        // "Cast_type" "cast" picks actors only, which the directors' check below relies on.
        Activity a = open(activity_casts_list.class, "title", "لیست بازیگران و هنرپیشگان", "Cast_type", "cast");
        waitFor(a, "آرش رحیمی");
        List<String> shown = text(a);
        assertTrue(shown.contains("لیست بازیگران و هنرپیشگان"));
        assertTrue(shown.contains("آرش رحیمی"));
        assertFalse("directors are not in the actors' list", shown.contains("جمشید کاظمی"));
        // page 1 holds the ten actors, page 2 comes back empty and ends the paging
        AppRunner.idleUntil(() -> app.requests("video/cast_list") == 2, 10000);
        AppRunner.settle(300);
        RecyclerView rv = list(a, R.id.Recycler_ActCountry);
        scrollToEnd(rv);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the load-more delay
        AppRunner.settle(500);
        // Still two: the empty page stopped further requests.
        assertEquals(2, app.requests("video/cast_list"));
        // Equal counts mean every item is a type-1 row, so no loading row is left.
        assertEquals("the loading row goes", AppRunner.rows(rv), rv.getAdapter().getItemCount());
    }

    @Test
    public void castScreenShowsThePersonsMoviesAndBiography() {
        Activity list = open(activity_casts_list.class, "title", "بازیگران", "Cast_type", "cast");
        waitFor(list, "کیان مرادی");
        // Row 2 as laid out; follow launches whatever the tap started.
        tapRow(list(list, R.id.Recycler_ActCountry), 2);
        Activity cast = AppRunner.follow(list, 3000);
        assertEquals("کیان مرادی", text(cast, R.id.TxtCatName_ActGenre));
        // eleven films: the eleventh, the oldest, comes with page 2
        AppRunner.idleUntil(() -> {
            scrollToEnd(list(cast, R.id.Recycler_ActCountry));
            return text(cast).contains("آخرین پرواز");
        }, 10000);
        // The popup this opens becomes top(), the newest window.
        cast.findViewById(R.id.RelBtnMore_ActGenre).performClick();
        // The popup's texts are joined with spaces before the prefix is checked.
        assertTrue(String.join(" ", text(top())).startsWith("کیان مرادی متولد سال"));
    }

    @Test
    public void castSearchFindsByNameAndOpensThePerson() {
        Activity a = AppRunner.launch(activity_search_cast.class);
        type(a, R.id.EditTxtSearch_ActSerachCast, "نگار");
        a.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        waitFor(a, "نگار صادقی");
        RecyclerView rv = list(a, R.id.Recycler_ActSerachCast);
        // subList(1, ...) drops collect's list marker; a single name left shows the query filtered
        // out everyone else.
        assertEquals(List.of("نگار صادقی"), text(rv).subList(1, text(rv).size()));
        tapRow(rv, 0);
        // Read at once, without waiting, since the tap starts the activity synchronously.
        Intent next = next(a);
        assertEquals(activity_casts.class.getName(), next.getComponent().getClassName());
        assertEquals("نگار صادقی", next.getStringExtra("title"));
    }

    @Test
    public void listsScrolledPastTheirEmptyLastPageKeepNoLoadingRow() {
        // Person 3 is the one the cast-screen test opens, with an empty picture URL.
        endsWithoutLoadingRow(open(activity_casts.class, "id", "3", "title", "کیان مرادی", "Cast_type", "cast", "pic_url", ""),
                R.id.Recycler_ActCountry, "video/show_movie_cast");
        endsWithoutLoadingRow(AppRunner.launch(activity_collection_list.class), R.id.Recycler_ASCM, "video/collection_list");
        Activity s = AppRunner.launch(activity_search_cast.class);
        // Two spaces pass the screen's empty check and list every person, enough to need paging.
        type(s, R.id.EditTxtSearch_ActSerachCast, "  ");
        s.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        endsWithoutLoadingRow(s, R.id.Recycler_ActSerachCast, "video/search_cast");
        // Twelve ids joined by "**" are stored as the view history, enough for the list to page.
        RuntimeEnvironment.getApplication().getSharedPreferences("LastViews", 0).edit().putString("itemsList", "1**2**3**4**5**6**7**8**9**10**11**12").commit();
        endsWithoutLoadingRow(AppRunner.launch(activity_last_movie_view.class), R.id.Recycler_ALMV, "video/last_view_movie");
        // The form must exist before its search button can be used.
        activity_filters f = formReady(AppRunner.launch(activity_filters.class));
        f.findViewById(R.id.TxtBtnSearch_ActFilter).performClick();
        endsWithoutLoadingRow(f, R.id.Recycler_ActFilter, "video/filter_search");
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainByTheNextScroll() {
        // Person 3 has eleven films, so 11 rows can only appear once the failed page 2 arrives.
        failOneLoadMore(open(activity_casts.class, "id", "3", "title", "کیان مرادی", "Cast_type", "cast", "pic_url", ""),
                R.id.Recycler_ActCountry, 11);
        // An empty "Cast_type" lists everyone, here needing 14 rows.
        failOneLoadMore(open(activity_casts_list.class, "title", "همه", "Cast_type", ""), R.id.Recycler_ActCountry, 14);
        Activity s = AppRunner.launch(activity_search_cast.class);
        type(s, R.id.EditTxtSearch_ActSerachCast, "  ");
        s.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        failOneLoadMore(s, R.id.Recycler_ActSerachCast, 14);
        RuntimeEnvironment.getApplication().getSharedPreferences("LastViews", 0).edit().putString("itemsList", "1**2**3**4**5**6**7**8**9**10**11**12").commit();
        // All twelve stored views must show, so the page that failed must come.
        failOneLoadMore(AppRunner.launch(activity_last_movie_view.class), R.id.Recycler_ALMV, 12);
        activity_filters f = formReady(AppRunner.launch(activity_filters.class));
        f.findViewById(R.id.buttonShowDropDown_5).performClick();
        pick(f.typePopup, 1); // سینمایی: 24 films, so a skipped page would leave 14 rows
        f.findViewById(R.id.TxtBtnSearch_ActFilter).performClick();
        // 20 rows need page 1 and the page that failed, since 24 films minus a skipped page leaves
        // 14.
        failOneLoadMore(f, R.id.Recycler_ActFilter, 20);
    }

    @Test
    public void collectionListOpensACollectionWhoseMovieOpensDetails() {
        Activity a = AppRunner.launch(activity_collection_list.class);
        waitFor(a, "کلاسیک‌های ماندگار");
        // Row 1 of the collections; follow opens the collection it starts.
        tapRow(list(a, R.id.Recycler_ASCM), 1);
        Activity col = AppRunner.follow(a, 3000);
        waitFor(col, "آخرین پرواز");
        assertTrue(text(col).contains("کالکشن بهترین‌های ماجرایی"));
        tapRow(list(col, R.id.Recycler_ASCM), 0);
        Intent next = next(col);
        assertEquals(activity_detials_video.class.getName(), next.getComponent().getClassName());
        assertEquals("آخرین پرواز", next.getStringExtra("title"));
    }

    @Test
    public void filterSearchByGenreCountryYearAndSortListsResultsThatOpenDetails() {
        activity_filters a = formReady(AppRunner.launch(activity_filters.class));
        a.findViewById(R.id.buttonShowListGenre).performClick();
        checkRowsAndOk(0, 1); // اکشن, درام
        a.findViewById(R.id.buttonShowListCountry).performClick();
        checkRowsAndOk(1, 2); // آمریکا, انگلستان
        a.findViewById(R.id.buttonShowDropDown_5).performClick();
        pick(a.typePopup, 1); // سینمایی
        a.findViewById(R.id.buttonShowDropDown_6).performClick();
        pick(a.sortPopup, 3); // امتیاز (بیشترین)
        a.findViewById(R.id.buttonShowDropDown_7).performClick();
        // The years popup just opened is the newest window.
        View years = top();
        ((EditText) years.findViewById(R.id.EditTxtYearFrom_PopupShowMsg)).setText("2000");
        // Only the "from" year is set, so the button below reads "از : 2000".
        years.findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        assertEquals("اکشن - درام", text(a, R.id.TxtListGenre));
        assertEquals("سینمایی", a.typeButton.getText().toString());
        assertEquals("از : 2000", a.yearButton.getText().toString());

        a.findViewById(R.id.TxtBtnSearch_ActFilter).performClick();
        waitFor(a, "ربات کوچک");
        // rows read title, IMDb, year: the stand-in's three matching films, best rated (not newest) first
        List<String> rows = text(a.findViewById(R.id.Recycler_ActFilter));
        // Element 0 is the list marker; each film then adds three texts, and the order shows
        // rating, not year, decides.
        assertEquals(List.of("سایه‌های شهر", "8.7", "2023", "ماموریت نیمه‌شب", "6.8", "2021", "ربات کوچک", "6.2", "2021"),
                rows.subList(1, rows.size()));
        tapRow(list(a, R.id.Recycler_ActFilter), 0);
        assertEquals("سایه‌های شهر", next(a).getStringExtra("title"));
    }

    @Test
    public void genreSettingsAreSavedOnTheServerAndTheMovieListHonoursThem() {
        // The user and the current token go into the preferences before activity_main starts.
        AppRunner.prefs().edit().putString("username", "test").putString("t", AppConfig.token).commit();
        Activity main = AppRunner.launch(activity_main.class);
        main.findViewById(R.id.DrMenu_RelDisableGenreCountry).performClick();
        Activity s = AppRunner.follow(main, 3000);
        // 800 ms lets the genre and country lists arrive; the popup waits for them, as the VPN
        // test shows.
        AppRunner.settle(800);
        s.findViewById(R.id.BtnSelecteGenre_ActSGC).performClick();
        checkRowsAndOk(0); // unticks اکشن
        waitForPopup("تنظیمات ذخیره شد");
        s.findViewById(R.id.BtnSelecteGenre_ActSGC).performClick(); // the popup again, on the same screen
        // Row 0 is unticked, so the reopened popup shows the saved choice.
        assertFalse(((ListView) top().findViewById(R.id.PopupListV_list_view)).isItemChecked(0));
        checkRowsAndOk(); // unchanged: nothing is sent
        AppRunner.settle(300);
        // Only the first OK sent a request.
        assertEquals(1, app.requests("video/set_filter_show_gc"));

        // A fresh screen reads the saved choice back and names the unticked genre.
        Activity again = AppRunner.launch(activity_settings_genre_country.class);
        waitFor(again, "اکشن");
        assertEquals("اکشن", text(again, R.id.TxtGenre_ActSGC));

        main.findViewById(R.id.DrMenu_RelCinema).performClick();
        waitFor(main, "گرگ تنها");
        assertFalse("the newest film is an action film", text(main).contains("آسمان سرخ"));
    }

    @Test
    public void lastViewedListsTheOpenedDetailsNewestFirst() {
        // Details 4 is opened first, then 7.
        viewDetails("4");
        viewDetails("7");
        Activity a = AppRunner.launch(activity_last_movie_view.class);
        waitFor(a, "جاده طلایی");
        List<String> shown = text(a.findViewById(R.id.Recycler_ALMV));
        // Index 1 is the first row's title and index 4 the second's, as each row adds three texts
        // after the marker; 7 comes before 4, newest first.
        assertEquals(List.of("خانه کنار رود", "جاده طلایی"), List.of(shown.get(1), shown.get(4)));
    }

    @Test
    public void myCommentsListsOwnCommentsAndDeletesOne() {
        Activity a = open(activity_my_comments.class, "title", "من", "action", "my-comments");
        waitFor(a, "نظرات من - تعدد کل : 7");
        assertTrue("rows name the movie", text(a).contains("خانه کنار رود"));
        RecyclerView rv = list(a, R.id.Recycler_ActMyCom);
        // Deletes the comment in row 0.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.RelDeleteCom_ItemComment).performClick();
        AppRunner.idleUntil(() -> "نظر حذف شد".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The former second comment now leads the list.
        assertEquals("جاده طلایی", text(rv.findViewHolderForAdapterPosition(0).itemView).get(0));
        // A fresh screen shows 6 of 7, so the server deleted it too.
        waitFor(open(activity_my_comments.class, "title", "من", "action", "my-comments"), "نظرات من - تعدد کل : 6");
    }

    @Test
    public void myCommentsTwoDeletesBeforeTheFirstAnswerRemoveTheirOwnRows() throws Exception {
        Activity a = open(activity_my_comments.class, "title", "من", "action", "my-comments");
        waitFor(a, "نظرات من - تعدد کل : 7");
        RecyclerView rv = list(a, R.id.Recycler_ActMyCom);
        // The third row's texts, taken before any delete, should lead once two rows go.
        List<String> third = text(rv.findViewHolderForAdapterPosition(2).itemView);
        for (int row = 0; row < 2; row++) { // the first answer is in, not yet handled, when the second row is tapped
            rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.RelDeleteCom_ItemComment).performClick();
            // Waits in real time, with the looper paused, until the server has logged delete
            // number row+1, at most 500 rounds of 10 ms, so its answer is not handled yet.
            for (int t = 0; t < 500 && app.requests("video/delete-comment") <= row; t++) Thread.sleep(10);
            Thread.sleep(300);
        }
        // One toast per handled delete.
        AppRunner.idleUntil(() -> ShadowToast.shownToastCount() == 2, 10000);
        AppRunner.settle(200);
        // 7 comments minus 2 leaves 5.
        assertEquals(5, rv.getAdapter().getItemCount());
        // The former third row leads, so each answer removed the row that was tapped.
        assertEquals(third, text(rv.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void myCommentsRetryAFailedPageAndEndWithoutALoadingRow() {
        // a refusal stops the spinner
        AppRunner.logOut();
        // Logged out, the server refuses the page.
        Activity refused = open(activity_my_comments.class, "title", "من", "action", "my-comments");
        waitForPopup("ابتدا وارد حساب کاربری خود شوید");
        // The refusal must stop the spinner.
        assertFalse(((SwipeRefreshLayout) refused.findViewById(R.id.Swipe_ActMyCom)).isRefreshing());
        // مریم has 13 comments: a page of 10 and one of 3
        AppConfig.userName = "09350000000";
        // A token for this user from the server, so the server accepts it.
        AppConfig.token = app.server.token("09350000000");
        AppConfig.loginState = "T";
        Activity a = open(activity_my_comments.class, "title", "من", "action", "my-comments");
        waitFor(a, "نظرات من - تعدد کل : 13");
        RecyclerView rv = list(a, R.id.Recycler_ActMyCom);
        // Saved to restore after the failing page.
        String good = activity_main.userApiUrl;
        // The next page fails on the network.
        activity_main.userApiUrl = AppRunner.deadUrls().videoUrl();
        scrollToEnd(rv);
        AppRunner.idleUntil(() -> a.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Only page 1's ten rows: the failure added nothing and left no loading row.
        assertEquals(10, rv.getAdapter().getItemCount());
        // the failed page is asked again, then an empty page ends the list
        activity_main.userApiUrl = good;
        scrollToEnd(rv);
        // 10 + 3 = 13: the failed page 2 came on the next scroll.
        AppRunner.idleUntil(() -> rv.getAdapter().getItemCount() == 13, 5000);
        // Two more scrolls reach the empty page; the count stays 13 with no loading row.
        scrollToEnd(rv);
        AppRunner.settle(300);
        scrollToEnd(rv);
        AppRunner.settle(300);
        assertEquals(13, rv.getAdapter().getItemCount());
    }

    // ---- rules

    @Test
    public void castSearchRefusesAnEmptyQueryButLetsSpacesThrough() {
        Activity a = AppRunner.launch(activity_search_cast.class);
        // Tapped with the field still empty.
        a.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        AppRunner.settle(300);
        assertEquals("لطفا نام بازیگر را جهت جستجو وارد نمایید", ShadowToast.getTextOfLatestToast());
        // The empty query is refused on the device, so nothing is sent.
        assertEquals(0, app.requests("video/search_cast"));
        // the code's own check lets blanks through; the server trims them and lists everyone
        type(a, R.id.EditTxtSearch_ActSerachCast, "  ");
        a.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        waitFor(a, "آرش رحیمی");
    }

    @Test
    public void castListOffersARetryAfterANetworkFailure() {
        String good = activity_main.userApiUrl;
        // Swapped before the screen opens, so its first load fails.
        activity_main.userApiUrl = AppRunner.deadUrls().videoUrl();
        Activity a = open(activity_casts_list.class, "title", "بازیگران", "Cast_type", "cast");
        // Waits for the disconnect popup's OK button to appear in the newest window.
        AppRunner.idleUntil(() -> top().findViewById(R.id.PopupShowDisConnect_BtnOk) != null, 10000);
        // Restored before the retry so it succeeds.
        activity_main.userApiUrl = good;
        top().findViewById(R.id.PopupShowDisConnect_BtnOk).performClick();
        waitFor(a, "آرش رحیمی");
    }

    @Test
    public void castScreenShowsTheServersRefusalForAnUnknownPerson() {
        // Id 999 is unknown to the server.
        Activity a = open(activity_casts.class, "id", "999", "title", "ناشناس", "Cast_type", "cast", "pic_url", "");
        waitForPopup("هنرمند مورد نظر یافت نشد");
        // The refusal leaves the list empty.
        assertEquals(0, list(a, R.id.Recycler_ActCountry).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.Swipe_ActGenre)).isRefreshing());
    }

    @Test
    public void collectionRefreshStopsAfterARefusalOrANetworkError() throws Exception {
        // Id 999 makes the server refuse the collection.
        Activity a = open(activity_show_collection_movies.class, "id", "999", "title", "ناشناس");
        waitForPopup("کالکشن مورد نظر یافت نشد");
        SwipeRefreshLayout swipe = a.findViewById(R.id.Swipe_ASCM);
        AppRunner.pullToRefresh(swipe);
        // Two requests: the first load and the pull.
        AppRunner.idleUntil(() -> app.requests("video/collection_show") == 2, 10000);
        AppRunner.settle(300);
        assertFalse("refused", swipe.isRefreshing());
        // Not restored here; the next test's AppRunner constructor sets it again.
        activity_main.userApiUrl = AppRunner.deadUrls().videoUrl();
        AppRunner.pullToRefresh(swipe);
        // Any toast shows the network error was handled.
        AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertFalse("network error", swipe.isRefreshing());
    }

    @Test
    public void filterYearsMustBeFourDigitsInOrderAndAnEmptyResultReturnsToTheForm() {
        activity_filters a = formReady(AppRunner.launch(activity_filters.class));
        a.yearButton.performClick();
        View years = top();
        EditText from = years.findViewById(R.id.EditTxtYearFrom_PopupShowMsg), to = years.findViewById(R.id.EditTxtYearTo_PopupShowMsg);
        // Two digits fail the four-digit rule.
        from.setText("99");
        years.findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        assertEquals("سال را به صورت عدد چهاررقمی وارد کنید", ShadowToast.getTextOfLatestToast());
        from.setText("2030");
        // A start after the end is refused.
        to.setText("2020");
        years.findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        assertEquals("سال شروع نباید از سال پایان بزرگ‌تر باشد", ShadowToast.getTextOfLatestToast());
        // Both refusals keep the button's earlier text.
        assertEquals("مهم نیست", a.yearButton.getText().toString());
        to.setText("");
        // An empty "to" is accepted, giving a start year alone.
        years.findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        assertEquals("از : 2030", a.yearButton.getText().toString());

        a.findViewById(R.id.TxtBtnSearch_ActFilter).performClick();
        // No film from 2030 on, so the result is empty.
        waitForPopup("نتیجه‌ای یافت نشد");
        // The form shows again and the results are hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinFilters_ActFilter).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.LinResult_ActFilter).getVisibility());
    }

    @Test
    public void textSearchRefusesEmptyTextAndRepeatsASearchFromHistory() {
        // These extras open the screen in text-search mode.
        activity_filters a = formReady(open(activity_filters.class, "RefrensFor", "SearchFilm", "toolbar_title", "جستجوی فیلم و سریال"));
        a.findViewById(R.id.LinBtnSearch_ActSearchFilm).performClick();
        assertEquals("لطفا متنی جهت جستجو وارد نمایید", ShadowToast.getTextOfLatestToast());
        // The empty text is refused on the device.
        assertEquals(0, app.requests("video/filter_search"));
        type(a, R.id.EditTxtSearch_ActSearchFilm, "Sea");
        a.findViewById(R.id.LinBtnSearch_ActSearchFilm).performClick();
        waitFor(a, "راز دریا");
        // Back leaves the results for the form.
        a.onBackPressed();
        assertFalse(text(a).contains("راز دریا"));
        // Emptied, so the repeated search can only come from the history.
        type(a, R.id.EditTxtSearch_ActSearchFilm, "");
        a.findViewById(R.id.TxtLastSearch_ActSearch).performClick();
        ListView history = a.findViewById(R.id.ListV_ASF);
        // "Sea", the last search, is first in the history.
        assertEquals("Sea", history.getItemAtPosition(0));
        // Taps history row 0 with no view passed.
        history.performItemClick(null, 0, 0);
        waitFor(a, "راز دریا");
    }

    @Test
    public void settingsResetClearsTheChoicesAndAnUnchangedChoiceSendsNothing() {
        Activity s = AppRunner.launch(activity_settings_genre_country.class);
        AppRunner.settle(800);
        s.findViewById(R.id.BtnSelecteCountry_ActSGC).performClick();
        // Nothing toggled: no request is sent.
        checkRowsAndOk();
        AppRunner.settle(500);
        assertEquals(0, app.requests("video/set_filter_show_gc"));
        s.findViewById(R.id.BtnSelecteCountry_ActSGC).performClick();
        checkRowsAndOk(2); // unticks انگلستان
        waitForPopup("تنظیمات ذخیره شد");
        assertEquals("انگلستان", text(s, R.id.TxtCountry_ActSGC));

        s.findViewById(R.id.BtnReset_ActSGC).performClick();
        waitForPopup("تنظیمات به حالت پیش فرض برگشت");
        // Reset empties the static as well.
        assertEquals("", AppConfig.unselectedCountries);
        s.findViewById(R.id.BtnSelecteCountry_ActSGC).performClick(); // the popup again, on the same screen
        // Row 2 is ticked again after the reset.
        assertTrue(((ListView) top().findViewById(R.id.PopupListV_list_view)).isItemChecked(2));
        checkRowsAndOk(); // unchanged: nothing is sent
        AppRunner.settle(300);
        // Two: the untick and the reset; both unchanged OKs sent none.
        assertEquals(2, app.requests("video/set_filter_show_gc"));
        Activity again = AppRunner.launch(activity_settings_genre_country.class);
        AppRunner.settle(800);
        // A fresh screen shows no country removed.
        assertEquals("هیچ کشوری حذف نشده است", text(again, R.id.TxtCountry_ActSGC));
    }

    @Test
    public void settingsPopupsWaitForTheListWhichAVpnStops() {
        // The VPN goes on before the screen loads its lists.
        AppRunner.vpn(true);
        Activity s = AppRunner.launch(activity_settings_genre_country.class);
        AppRunner.settle(800);
        s.findViewById(R.id.BtnSelecteGenre_ActSGC).performClick();
        s.findViewById(R.id.BtnSelecteCountry_ActSGC).performClick();
        // Neither button shows a popup, since the lists never came.
        assertFalse(AppRunner.popup().isShowing());
        // The VPN stopped the list request before it was sent.
        assertEquals(0, app.requests("video/list_genre_country"));
    }

    @Test
    public void settingsAreRefusedWithoutLogin() {
        // An empty token means no login.
        AppConfig.token = "";
        Activity s = AppRunner.launch(activity_settings_genre_country.class);
        AppRunner.settle(800);
        s.findViewById(R.id.BtnSelecteGenre_ActSGC).performClick();
        checkRowsAndOk(0);
        waitForPopup("برای ذخیره تنظیمات ابتدا وارد حساب کاربری خود شوید");
    }

    @Test
    public void lastViewedWithoutHistorySendsNothingAndDeleteEmptiesIt() {
        // No view history is stored yet.
        AppRunner.launch(activity_last_movie_view.class);
        AppRunner.settle(500);
        assertEquals("موردی در آخرین بازدیدها وجود ندارد", ShadowToast.getTextOfLatestToast());
        // With no history, nothing is requested.
        assertEquals(0, app.requests("video/last_view_movie"));
        viewDetails("4");
        Activity a = AppRunner.launch(activity_last_movie_view.class);
        waitFor(a, "جاده طلایی");
        a.findViewById(R.id.RelDelList_ALMV).performClick();
        assertEquals("فهرست آخرین بازدیدها پاک شد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(a, R.id.Recycler_ALMV).getAdapter().getItemCount());
        // The key is removed, not emptied, so the null default comes back.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("LastViews", 0).getString("itemsList", null));
    }

    @Test
    public void movieCommentsShowAuthorsHideSpoilersAndOfferNoDelete() {
        // "select_comment" with a video id shows that movie's comments.
        Activity a = open(activity_my_comments.class, "title", "ستاره دور", "action", "select_comment", "videoid", "6");
        waitFor(a, "نظرات ستاره دور - تعدد کل : 2");
        View row = list(a, R.id.Recycler_ActMyCom).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("مریم", text(row, R.id.TxtName_ItemComment));
        // The manage bar, with its delete, is hidden on others' comments.
        assertEquals(View.GONE, row.findViewById(R.id.LinManage_ItemComment).getVisibility());
        View body = row.findViewById(R.id.TxtDes_ItemComment);
        // A spoiler's body stays hidden until its spoiler button is tapped.
        assertEquals(View.GONE, body.getVisibility());
        row.findViewById(R.id.RelSpoyl_ItemComment).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
    }

    // ---- helpers


    /** Scrolls the list to its end until a scroll asks for no page, then checks no loading row stays. */
    private void endsWithoutLoadingRow(Activity a, int id, String request) {
        // Waits for the first rows before paging.
        RecyclerView rv = AppRunner.loaded(a, id);
        // 2500 ms passes the 2 s load-more delay plus the answer.
        AppRunner.settle(2500);
        int asked;
        // Each round notes the count and scrolls; the loop ends when a scroll sends no new
        // request.
        do {
            asked = app.requests(request);
            scrollToEnd(rv);
            AppRunner.settle(2500);
        } while (app.requests(request) > asked);
        // The request name is the message, naming the screen that fails.
        assertEquals(request, AppRunner.rows(rv), rv.getAdapter().getItemCount());
    }

    /** Lets the list's first load-more fail on the network, then scrolls again: the page that failed comes. */
    private void failOneLoadMore(Activity a, int id, int atLeast) {
        RecyclerView rv = AppRunner.loaded(a, id);
        String good = activity_main.userApiUrl;
        // Only the load-more fails; page 1 is already in.
        activity_main.userApiUrl = AppRunner.deadUrls().videoUrl();
        scrollToEnd(rv);
        AppRunner.settle(2500);
        // Dismisses the retry popup with its No button, where one is shown.
        View retry = top().findViewById(R.id.PopupShowDisConnect_BtnNo);
        if (retry != null) retry.performClick();
        // Restored so the next scroll's request succeeds.
        activity_main.userApiUrl = good;
        AppRunner.idleUntil(() -> {
            scrollToEnd(rv);
            // Needs enough item rows and no loading row left.
            return AppRunner.rows(rv) >= atLeast && rv.getAdapter().getItemCount() == AppRunner.rows(rv);
        }, 20000);
    }

    /** Opens details as a list row does; details remembers the view when it opens. */
    private void viewDetails(String id) {
        // All extras are Strings; the empty ones are still present.
        open(activity_detials_video.class, "videoid", id, "title", "", "des", "", "poster", "", "what", "");
    }

    private static void waitFor(Activity a, String shown) {
        AppRunner.idleUntil(() -> text(a).contains(shown), 10000);
    }

    private static void waitForPopup(String message) {
        AppRunner.idleUntil(() -> text(top()).contains(message), 10000);
    }

    /** The filter form is built a second after the genres and countries arrive. */
    private static activity_filters formReady(activity_filters a) {
        // yearButton stays null until the form is built.
        AppRunner.idleUntil(() -> a.yearButton != null, 10000);
        return a;
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void tapRow(RecyclerView rv, int position) {
        // The row must be laid out, or the holder is null and this throws.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps one row of a dropdown as the user would. */
    private static void pick(PopupWindow popup, int position) {
        // The popup's content view is the ListView itself.
        ListView lv = (ListView) popup.getContentView();
        // A fresh row view for position is passed as the tapped view; the id is the position.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Toggles rows of the shown multi-choice popup and confirms. */
    private static void checkRowsAndOk(int... positions) {
        View popup = top();
        ListView lv = popup.findViewById(R.id.PopupListV_list_view);
        // getChildAt counts visible children, so p matches the position only while the list starts
        // at its top.
        for (int p : positions) lv.performItemClick(lv.getChildAt(p), p, p);
        // With no positions nothing is toggled and the choice is confirmed unchanged.
        popup.findViewById(R.id.PopupListV_BtnOk).performClick();
    }
}
