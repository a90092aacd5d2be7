/*
 * Runs the app's activities under Robolectric against a StubServer on a free port, so tests go
 * through real HTTP round trips. The constructor starts the server, points the saved server
 * setting and activity_main's static URLs at it, gives the device an id, and leaves the user
 * logged out. A test then calls logIn if it needs a user, opens screens with launch, open or
 * follow, and waits with idleUntil, which steps the paused main looper and sleeps in turn so
 * network threads can answer. Every launched controller goes into one static list, and close must
 * run after each test to destroy them and stop the server.
 */
package com.raldetia.aryamovies;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.aryamovies.Acts.activity_main;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.AppConfig;
import app.core.UrlBuilder;
import stubserver.StubServer;

/** Runs the app under Robolectric against the server stand-in, as Android would: used by the start and the tests. */
public class AppRunner {
    /**
     * The server this runner started; its baseUrl is wired into the app by the constructor, and
     * its request log is what requests counts.
     */
    public final StubServer server;

    /**
     * Static so the static launch helpers can record controllers; close empties it, so without
     * close the next test's close would also tear down this test's activities.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    public AppRunner() {
        // Port 0 lets the system choose a free port, and baseUrl then reports the one chosen, so
        // repeated runs never compete for a fixed port.
        server = StubServer.start(0);
        // The setting that points the app at its server (read by AppUtils.getSavedServerUrl).
        prefs().edit().putString("TextSize", server.baseUrl()).apply();
        // A device has an id; Robolectric's is null, and Volley refuses a null param.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The server URLs activity_main sets when it starts, for the screens a test opens without it.
        UrlBuilder urls = new UrlBuilder(server.baseUrl());
        // Tests later swap activity_main.userApiUrl for deadUrls to force network failures; since
        // these lines run in every constructor, a swap left unrestored only lasts until the next
        // test.
        activity_main.refreshBaseUrl = urls.profileUrl();
        activity_main.userApiUrl = urls.videoUrl();
        activity_main.siteUrl = urls.favsUrl();
        activity_main.languageUrl = urls.ticketUrl();
        activity_main.updateBaseUrl = urls.msgsUrl();
        // Runs last so each test starts logged out, whatever an earlier test left in the static
        // AppConfig fields.
        logOut();
    }

    /** Logs the stand-in's user "test" in, as a login would. */
    public void logIn() {
        // Sets the same statics logOut clears; the token is issued by this server, so the server
        // accepts it on later requests.
        AppConfig.userName = "test";
        AppConfig.token = server.token("test");
        AppConfig.loginState = "T";
    }

    /** Forgets the user and the account, as a new start of the app would. */
    public static void logOut() {
        // The chained assignment gives all five fields the same empty string.
        AppConfig.userName = AppConfig.token = AppConfig.userId = AppConfig.displayName = AppConfig.subscriptionDate = "";
        AppConfig.loginState = "F";
        AppConfig.accountState = "F";
    }

    /** How often the stand-in was asked for name ("video/movie_list"). */
    public int requests(String name) {
        // Counts exact matches in the server's log, so the name must have the logged form, such as
        // "video/cast_list"; a name never asked gives 0.
        return Collections.frequency(server.requestLog(), name);
    }

    /** Destroys the activities the test opened (AppCompat's night mode would recreate them later) and stops the stand-in. */
    public void close() {
        // A controller the app already finished may throw on pause or stop; the catch lets the
        // remaining controllers still be destroyed.
        for (ActivityController<?> c : launched) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app itself
            }
        }
        launched.clear();
        server.stop();
    }

    public static android.content.SharedPreferences prefs() {
        // The same preferences file the constructor writes the server URL into; tests also store
        // login data here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE);
    }

    /** Pulls the list down as the user would. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // The listener field is private, so reflection reaches it; setRefreshing(true) only shows
        // the spinner and never calls the listener itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shown first, as after a real pull, so tests can later check the screen turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The server URLs of an address that refuses every connection. */
    public static UrlBuilder deadUrls() {
        // Starting and stopping at once leaves a port with nothing listening, so every request to
        // these URLs fails with a connection error.
        StubServer dead = StubServer.start(0);
        dead.stop();
        return new UrlBuilder(dead.baseUrl());
    }

    /** Turns the device's VPN on or off (AppUtils.isVpnActive reads it). */
    public static void vpn(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // New capabilities carry no transport; with on false the VPN transport stays absent, so
        // the same call also turns the VPN off.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Replaces the active network's capabilities, so a later call overwrites an earlier one.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The live Volley network dispatcher threads: each request queue starts four that run until it stops. */
    public static long volleyThreads() {
        // Counts every live thread in the JVM, so dispatchers of queues not yet stopped, from this
        // test or an earlier one, are included.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Runs the main looper (Volley answers, Picasso batches, delayed posts) until done holds. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        // A wall-clock deadline, because idleFor only moves the looper's own clock while answers
        // arrive on real threads.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            // Checked after done, so a condition that already holds returns at once without
            // idling.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out after " + timeoutMs + " ms");
            // Runs the tasks due within the next 20 ms of looper time, such as answers posted to
            // the main thread.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // Real time for the network and server threads to produce answers to post.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending work run for a while. */
    public static void settle(long ms) {
        // Each round sleeps at least 10 ms of real time and moves the looper 20 ms, so settle(200)
        // runs at most about 20 rounds and moves looper time up to about 400 ms.
        long end = System.currentTimeMillis() + ms;
        // The timeout is padded by 5 s so the wait always ends by its own condition.
        idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // attached and views can be found.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        // An explicit intent with no extras.
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Launches cls with the extras given as name, value, name, value... */
    public static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come in pairs, all as Strings: open(X, "id", "3", "title", "a") puts id=3 and
        // title=a; an odd count throws on the last name.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return launch(cls, i);
    }

    /** The intent the activity started last, or null. */
    public static Intent next(Activity from) {
        // The shadow removes the intent it returns, so a second call gives the next one started,
        // or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent next(Activity from, long timeoutMs) {
        // A one-element array lets the lambda hand out the intent it found, since a lambda can't
        // assign a local.
        Intent[] next = new Intent[1];
        // Fails with idleUntil's AssertionError if nothing starts in time.
        idleUntil(() -> (next[0] = next(from)) != null, timeoutMs);
        return next[0];
    }

    /** Waits for the activity to start another one and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from, long timeoutMs) {
        Intent next = next(from, timeoutMs);
        try {
            // The intent must name its component, or getComponent is null; going through launch
            // records the new controller for close.
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The list id once its first rows are in and laid out. */
    public static RecyclerView loaded(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Needs an adapter, at least one item and at least one laid-out child; a list that stays
        // empty times out after 10 s.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 10000);
        return list;
    }

    /** The list's rows that hold an item (type 1; the loading row is type 2). */
    public static int rows(RecyclerView list) {
        int n = 0;
        // Only type-1 rows count, so getItemCount minus this is the number of loading rows; tests
        // assert the two are equal.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == 1) n++;
        return n;
    }

    /** Scrolls a list to its end; the adapters then load the next page after 2 s. */
    public static void scrollToEnd(RecyclerView list) {
        // Moving up first makes the long scroll a real movement even when the list already sits at
        // its end, so scroll listeners fire again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // 2100 ms of looper time passes the 2 s load-more delay in one step; settle then lets the
        // page request travel and its answer arrive.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle(200);
    }

    /** Types s into the EditText id. */
    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The text of the TextView id. */
    public static String text(Activity a, int id) {
        // Throws if the view is missing or not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id below v. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts the activity's window shows (see text(View)). */
    public static List<String> text(Activity a) {
        // The decor view is the window's root, so the action bar's texts are collected too.
        return text(a.getWindow().getDecorView());
    }

    /** The texts of the shown views, in order, with the size of each list. */
    public static List<String> text(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The popup window shown last (a new, hidden one before any). */
    public static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A fresh PopupWindow is never showing, so callers can test isShowing without a null
        // check.
        return p != null ? p : new PopupWindow();
    }

    /** The texts of that popup while it shows, else none. */
    public static List<String> popupText() {
        // Texts of the content view, so the popup's frame adds nothing.
        return popup().isShowing() ? text(popup().getContentView()) : List.of();
    }

    /** The title of the message popup shown last. */
    public static String popupTitle() {
        return text(popup().getContentView(), R.id.PopupShowMsg_TxtTitle);
    }

    /** The newest window: the popup or dialog shown last. */
    @SuppressWarnings("unchecked")
    public static View top() {
        try {
            // WindowManagerGlobal is hidden API reached by name; mViews holds the root view of
            // each added window in the order added, so the last is the newest.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
            // With no window at all, get(-1) throws.
            return all.get(all.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view skips its whole subtree, so nothing inside a hidden parent is
        // collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank fields add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            // The marker comes before the list's rows, which the recursion adds next; this is why
            // tests drop element 0 with subList(1, size).
            out.add("[list: " + ((RecyclerView) v).getAdapter().getItemCount() + " items]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
