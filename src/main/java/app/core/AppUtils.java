/*
 * Static helpers used across the screens: a single Volley request queue, string and URL builders,
 * SharedPreferences reads and writes, a VPN test, focus colouring for remote-control navigation,
 * and full-screen or drop-down popups that start other activities. The shared state is appContext,
 * which isVpnActive needs set beforehand, plus the cached queue with the application it belongs to
 * and a few mutable defaults. Each popup is built fresh on every call, from an inflated layout or
 * from views made in code. It is shown against the caller's view and dismissed by its own buttons.
 */
package app.core;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.raldetia.aryamovies.Acts.activity_account_list;
import com.raldetia.aryamovies.Acts.activity_filters;
import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_signup;
import com.raldetia.aryamovies.R;

public class AppUtils {

    /// کانتکست برنامه برای بررسی VPN (در BaseStateActivity مقدار میگیرد)
    public static Context appContext;

    //---------------- parts of the server address ----------------
    // Hidden parts of the default address: neutral placeholders.
    public static String urlTokenFilter = "p1";
    public static String urlTokenSalt = "p2";
    public static String urlTokenHash = "p3";
    public static String defaultGenre = "p4";
    public static String defaultCountry = "_";
    // f value of the details request (video, comments, casts, links of one item)
    public static String detailsEndpoint = "detials_video";

    /**
     * The cached queue and the application context it was made for; they are replaced only when a
     * different application context arrives.
     */
    private static RequestQueue requestQueue;
    private static Context requestQueueApp;

    /// One request queue for the application: a queue per request starts dispatcher threads that never stop
    public static RequestQueue requestQueue(Context context) {
        // Keying on the application context rather than the caller's keeps one queue across
        // activities and avoids holding on to an Activity.
        Context app = context.getApplicationContext();
        if (requestQueueApp != app) {
            // The old queue is stopped first so its dispatcher threads end; requests still waiting
            // in it are left unprocessed.
            if (requestQueue != null) requestQueue.stop();
            requestQueue = Volley.newRequestQueue(app);
            requestQueueApp = app;
        }
        return requestQueue;
    }

    public static int minPageCount = 1;
    public static int scaleFactor = 1;
    public static int defaultSort = 0;

    /// آدرس سرور ذخیره شده ("" وقتی نیست)
    public static String getSavedServerUrl(SharedPreferences prefs) {
        // Reads the key "TextSize", so the address must be stored under that same key to be found;
        // a missing value gives "".
        return prefs.getString("TextSize", "");
    }

    public static String buildPlusPath(String seg) {
        // Example: "movies" gives "/movies/"; an empty seg gives "//".
        return "/" + seg + "/";
    }

    public static String buildUrl(String a, String keyParam, String appKey) {
        // Plain concatenation with no encoding: buildUrl("h?", "k=", "abc") gives "h?k=abc&f=",
        // ready for the caller to append the f value.
        return a + keyParam + appKey + "&f=";
    }

    public static int addToBaseOffset(int base, int offset) {
        // Plain int addition, which wraps around on overflow.
        return base + offset;
    }

    /// کد بررسی از مقادیر کانفیگ
    public static void updateCheckCode() {
        // Example: q1 "ab" and q2 "cd" give tokenKey "abcd"; it must run after both are set.
        AppConfig.tokenKey = AppConfig.q1 + AppConfig.q2;
    }

    //---------------- strings and links ----------------
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String rewriteUrl(String url) {
        // Only spaces are escaped, so "a b.mp4" becomes "a%20b.mp4"; a null url throws
        // NullPointerException.
        return url.replace(" ", "%20");
    }

    public static String wrapHtml(String html) {
        // Declares right-to-left direction and UTF-8, so the wrapped text lays out right to left
        // and its characters decode correctly.
        return "<html dir=\"rtl\"><head><meta charset=\"UTF-8\"></head><body>" + html + "</body></html>";
    }

    public static void openLink(Context context, String url) {
        // Throws ActivityNotFoundException when no installed app handles the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /// دانلود با دانلود منیجر اندروید
    public static void downloadFile(Context context, String url) {
        // No destination or title is set, so DownloadManager uses its defaults; the notification
        // stays visible after the download completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id that enqueue returns is dropped, so this method gives no handle to query or
        // cancel the download.
        manager.enqueue(request);
    }

    //---------------- VPN ----------------
    public static boolean isVpnActive() {
        // Returns false instead of throwing until appContext has been set.
        if (appContext == null) return false;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any network with the VPN transport counts, not only the active one.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
        }
        return false;
    }

    //---------------- stored values ----------------
    public static void saveCredentials(SharedPreferences prefs, String username, String token) {
        // Username and token go under the keys "username" and "t". apply writes in the background,
        // and a read in the same process sees the new values at once.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.putString("t", token);
        editor.apply();
    }

    public static void saveNightMode(Context context) {
        // Always writes the MyPrefers file, whatever preferences the caller uses elsewhere,
        // storing AppConfig.nightMode as a string under NightMode.
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit();
        editor.putString("NightMode", AppConfig.nightMode);
        editor.apply();
    }

    public static String getSetting(SharedPreferences prefs, String key) {
        // A missing key reads as ""; a value stored with another type throws ClassCastException.
        return prefs.getString(key, "");
    }

    public static void putSetting(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /// لینک های دیده شده ("movie" یا "serie"، شناسه ویدیو، شناسه لینک)
    public static boolean hasSavedItem(Context context, String type, String videoId, String linkId) {
        // Seen links live in their own SeenItems file. The key joins the three parts with
        // underscores; for example, "movie", "12", "3" give "movie_12_3".
        SharedPreferences prefs = context.getSharedPreferences("SeenItems", Context.MODE_PRIVATE);
        return prefs.getBoolean(type + "_" + videoId + "_" + linkId, false);
    }

    public static boolean addSavedItem(Context context, String type, String videoId, String linkId) {
        SharedPreferences prefs = context.getSharedPreferences("SeenItems", Context.MODE_PRIVATE);
        // Uses commit, so the write is synchronous and the result tells whether it was saved;
        // hasSavedItem later builds the same key.
        return prefs.edit().putBoolean(type + "_" + videoId + "_" + linkId, true).commit();
    }

    //---------------- focus colours (remote control) ----------------
    /// هنگام فوکوس روی view پس زمینه target رنگ فوکوس میگیرد و بعد از آن normal برمیگردد
    private static void onFocus(View view, final View target, final int focused, final Drawable normal) {
        // Replaces any focus listener the view already had, so the last helper called on a view
        // wins.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus sets a plain colour. Losing focus restores the drawable captured
                // when the helper was called, not any background set on the view in between.
                if (hasFocus) target.setBackgroundColor(focused);
                else target.setBackground(normal);
            }
        });
    }

    private static int focusColor(Context context) {
        // Every focus helper takes the same colour, R.color.Focus_btn1.
        return context.getResources().getColor(R.color.Focus_btn1);
    }

    /// رنگ پس زمینه هنگام فوکوس، و رنگ داده شده بدون فوکوس
    public static void setFocusColor(Context context, View view, int color) {
        onFocus(view, view, focusColor(context), new ColorDrawable(color));
    }

    /// فوکوس کم رنگ برای آیتم های لیست
    public static void setFocusColorLight(Context context, View view, int color) {
        // Keeps the RGB of the focus colour and sets alpha to 0x80, about half opaque: 0xFF3366CC
        // becomes 0x803366CC.
        onFocus(view, view, (focusColor(context) & 0x00FFFFFF) | 0x80000000, new ColorDrawable(color));
    }

    public static void setFocusDrawable(Context context, View view, Drawable drawable) {
        onFocus(view, view, focusColor(context), drawable);
    }

    /// پس زمینه فعلی (انتخاب شده یا نه) بعد از فوکوس برمیگردد
    public static void setFocusBackground(Context context, View view) {
        // The current background is read once, here, so a background set on the view later is
        // undone at the next loss of focus.
        onFocus(view, view, focusColor(context), view.getBackground());
    }

    /// فوکوس روی لایه، رنگ پس زمینه متن آن را عوض میکند
    public static void setFocusColorOf(Context context, View layout, TextView textView, int color) {
        // Focus is watched on layout, but only the background of textView changes.
        onFocus(layout, textView, focusColor(context), new ColorDrawable(color));
    }

    //---------------- messages and popups ----------------
    /// پنجره تمام صفحه از یک لایه
    private static PopupWindow fullScreenPopup(View popupView) {
        // Fills the screen in both directions and is focusable, so the popup receives key and back
        // events from a remote control.
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        return popup;
    }

    /// نمایش پیام؛ متن HTML (مثل بیوگرافی) با لینک های قابل کلیک
    private static void showMessage(Context context, View view, String msg, boolean html) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_show_msg, null);
        final PopupWindow popup = fullScreenPopup(popupView);
        TextView title = popupView.findViewById(R.id.PopupShowMsg_TxtTitle);
        TextView text = popupView.findViewById(R.id.PopupShowMsg_Txt2);
        // HTML mode hides the title and puts the parsed markup in the second text view, with
        // LinkMovementMethod so links can be tapped. Plain mode shows msg as the title and hides
        // the body.
        if (html) {
            title.setVisibility(View.GONE);
            text.setText(Html.fromHtml(msg));
            text.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            title.setText(msg);
            text.setVisibility(View.GONE);
        }
        popupView.findViewById(R.id.PopupShowMsg_BtnOk).setOnClickListener((v) -> {popup.dismiss();});
        // view must be attached to a window, because the popup is anchored through its window
        // token.
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public static void showMessagePopup(Context context, View view, String msg) {
        showMessage(context, view, msg, false);
    }

    public static void showWebMessagePopup(Context context, View view, String html) {
        showMessage(context, view, html, true);
    }

    /// ورود لازم است: ورود یا ثبت نام
    public static void showLoginRequired(final Context context, View view, final String action) {
        // Reuses the buy-account layout; its OK and No buttons become login and sign-up.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_buy_account, null);
        final PopupWindow popup = fullScreenPopup(popupView);
        Button login = popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        Button signup = popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView msg = popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);
        msg.setText("جهت استفاده از این بخش ابتدا وارد حساب کاربری خود شوید");
        login.setText("ورود");
        signup.setText("ثبت نام");
        // Both buttons share one listener body. Comparing the button with login picks the
        // activity, and action travels as the extra "refrens".
        for (final Button button : new Button[]{login, signup}) {
            button.setOnClickListener((v) -> {
                Intent intent = new Intent(context, button == login ? activity_login.class : activity_signup.class);
                intent.putExtra("refrens", action);
                context.startActivity(intent);
                // Dismissed after the activity starts, so the popup is not left over the screen
                // when the user comes back.
                popup.dismiss();
            });
        }
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /// اشتراک لازم است: خرید اشتراک
    public static void showBuyAccountPopup(final Context context, View view, String from) {
        // Same layout as the login prompt with its default button texts: OK opens
        // activity_account_list and No only closes the popup.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_buy_account, null);
        final PopupWindow popup = fullScreenPopup(popupView);
        TextView msg = popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);
        msg.setText("جهت استفاده از این بخش ابتدا اشتراک تهیه نمایید");
        popupView.findViewById(R.id.PopupBuyAcc_BtnOk).setOnClickListener((v) -> {
            context.startActivity(new Intent(context, activity_account_list.class));
            popup.dismiss();
        });
        popupView.findViewById(R.id.PopupBuyAcc_BtnNo).setOnClickListener((v) -> {popup.dismiss();});
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /// رفتن به صفحه: نتایج همان فیلتر در صفحه وارد شده (activity_filters)
    public static void showPageFilterPopup(final Context context, View view, final String type, final String dub,
                                           final String country, final String genre, final String sort, String totalPages) {
        // Built in code rather than inflated: a numbers-only field and a button on the BgAct
        // background.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.BgAct));
        final EditText pageEdit = new EditText(context);
        pageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // totalPages appears only in the hint text.
        pageEdit.setHint("صفحه (" + totalPages + ")");
        Button ok = new Button(context);
        ok.setText("برو");
        layout.addView(pageEdit);
        layout.addView(ok);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        ok.setOnClickListener((v) -> {
            String page = pageEdit.getText().toString();
            // Empty input or 0 starts nothing, but the popup still closes; TYPE_CLASS_NUMBER keeps
            // minus signs out of the field.
            if (page.length() > 0 && Integer.parseInt(page) > 0) {
                Intent intent = new Intent(context, activity_filters.class);
                intent.putExtra("type", type);
                intent.putExtra("dub", dub);
                intent.putExtra("country", country);
                intent.putExtra("genre", genre);
                intent.putExtra("sort", sort);
                // activity_filters asks for page + 1
                intent.putExtra("page", "" + (Integer.parseInt(page) - 1));
                // Example: typing 3 sends page "2", which activity_filters turns back into page 3.
                context.startActivity(intent);
            }
            popup.dismiss();
        });
        // Drops down under the anchor view, unlike the centred full-screen popups.
        popup.showAsDropDown(view);
    }

    /// لیست کشویی با آیتم های "عنوان::مقدار"؛ انتخاب به LinkItemClickListener میرود
    public static PopupWindow createListPopup(final Context context, int responseCode, String type,
                                              String[] items, TextView target, PopupWindow popup) {
        // A popup passed in is reused and its content replaced; otherwise a new one is made.
        PopupWindow popupWindow = popup != null ? popup : new PopupWindow(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each item must contain "::". The part before it becomes the row text and the
                // part after it the row's tag, so "720p::abc" shows 720p with tag "abc". An item
                // without "::" throws ArrayIndexOutOfBoundsException.
                String[] parts = getItem(position).split("::");
                TextView textView = new TextView(context);
                textView.setText(parts[0]);
                textView.setTag(parts[1]);
                textView.setTextSize(17);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.WHITE);
                return textView;
            }
        });
        // The click listener receives responseCode, the target text view, this popup window and
        // type.
        listView.setOnItemClickListener(new LinkItemClickListener(context, responseCode, target, popupWindow, type));
        popupWindow.setFocusable(true);
        // Width is a fixed 250 pixels; height wraps the list.
        popupWindow.setWidth(250);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        // Returned without being shown; the caller must show it.
        return popupWindow;
    }
}
