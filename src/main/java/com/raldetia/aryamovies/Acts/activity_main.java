package com.raldetia.aryamovies.Acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldetia.aryamovies.Other.TouchImageView;
import com.raldetia.aryamovies.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cinema.CinemaFragment;
import app.cinema.FavoritesFragment;
import app.cinema.HomeFragment;
import app.cinema.MovieListFragment;
import app.cinema.SeriesFragment;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BaseStateActivity;
import app.core.CircleCropTransform;
import app.core.PersianDigits;
import app.core.PopupDialogs;
import app.core.TokenUtil;
import app.core.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class activity_main extends BaseStateActivity {
    private RelativeLayout updateAppItem;
    private RelativeLayout nightModeItem;
    private RelativeLayout searchNormalItem, searchCastItem;
    /**
     * Shared by the update check, the account refresh and the title-language change; each of them
     * assigns a new dialog here, so a callback dismisses whichever dialog was created last, not
     * necessarily its own.
     */
    private static ProgressDialog progressDialog;
    private LinearLayout fragmentItemList;
    /**
     * Set to 2000 in onCreate; onBackPressed finishes the activity only when a second press
     * arrives within this many milliseconds of the previous one.
     */
    private static int exitIntervalMs;
    /**
     * Starts at zero, so the first back press can never fall within the exit interval and only
     * shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Public and static so that other classes can reach the bar; it is assigned in onCreate and
     * stays null until then.
     */
    public static BottomNavigationView bottomNavigation;
    /**
     * Created fresh in each onCreate. Each fragment is added to R.id.main_container under its own
     * tag: favs "1", sekans "2", vitrin "3", serie "4" and cinema "5".
     */
    public static Fragment favsFragment, sekansFragment, vitrinFragment, serieFragment, cinemaFragment;
    public static FragmentManager fragmentManager;
    /**
     * The fragment that is visible now. Each show method hides it before showing its target, so it
     * must always point at a fragment that has already been added.
     */
    public static Fragment currentFragment;
    /**
     * True once the matching fragment has been added to the container. Later switches then only
     * hide and show it, so the fragment is never added twice. vitrinAdded starts true because
     * onCreate adds the home fragment itself.
     */
    public static boolean favsAdded, sekansAdded, vitrinAdded, serieAdded, cinemaAdded;
    /**
     * Opened in onCreate on the "MyPrefers" file; it holds the saved credentials, the last shown
     * news id and the first-run marker.
     */
    private static SharedPreferences prefs;
    private String prefsName;

    /**
     * Static so that the static refreshAccount can read refreshBaseUrl; onCreate assigns five of
     * these from the UrlBuilder built on the chosen server address.
     */
    public static String
            primaryUrl,
            refreshBaseUrl,
            userApiUrl,
            siteUrl,
            languageUrl,
            updateBaseUrl,
            mediaUrl;
    /**
     * The drawer views below are static so that the static helpers can reach them from other
     * classes; they point at the views of the latest onCreate and are null before it runs.
     */
    private static DrawerLayout drawerLayout;
    private static FrameLayout rightDrawer;
    private static TextView nightMoodText;
    private static RelativeLayout nightMoodItem,
            buyAccountItem,
            refreshAccountItem,
            registerItem,
            loginItem,
            exitAccountItem,
            myCommentItem,
            supportItem,
            changeTitleItem,
            disableGenreItem,
            shareItem,
            searchProItem,
            lastViewItem,
            favsItem,
            sekansItem,
            vitrinItem,
            cinemaItem,
            serieItem;
    private static TextView
            accountTimeText,
            nameText,
            changeTitleText;
    private static ImageView telegramImage, instaImage;
    /**
     * Stops a second title-language request from starting while one is already running; it is set
     * when a request starts and is not cleared anywhere in this class.
     */
    boolean changingTitle;

    /**
     * Asks the server for the newest version record and compares it with AppConfig.versionCode.
     * The request is sent only when AppUtils.isVpnActive() returns false; otherwise nothing
     * happens and no dialog is shown.
     */
    private void checkForUpdate(final Context ctx) {
        if (!AppUtils.isVpnActive()) {
            try {
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setMessage("لطفا شکیبا باشید!");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // The endpoint is the update base from UrlBuilder.msgsUrl() followed by the fixed
                // path "appupdate".
                final String apiUrl = updateBaseUrl + "appupdate";
                AppUtils.requestQueue(ctx).add(new StringRequest(
                        Request.Method.POST,
                        apiUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String resp) {
                                try {
                                    // Volley's StringRequest decodes the body as ISO-8859-1 when
                                    // the response names no charset; encoding it back to
                                    // ISO-8859-1 restores the raw bytes, which are then decoded as
                                    // UTF-8 so that Persian text survives.
                                    String stringUtf = new String(resp.getBytes("ISO-8859-1"), "UTF-8");
                                    try {
                                        JSONArray jArray = new JSONArray(stringUtf);
                                        // An empty array carries no version record, so the
                                        // callback returns at once and leaves the dialog on
                                        // screen.
                                        if (jArray.length() <= 0) {
                                            return;
                                        }
                                        JSONObject jObj = jArray.getJSONObject(0);
                                        try {
                                            String appVersion = jObj.getString("version");
                                            String appInfo = jObj.getString("msg");
                                            // The version arrives as a string and must be a plain
                                            // integer. For example "42" against a versionCode of
                                            // 41 shows the server's msg text, while "41" shows the
                                            // NoUpdate string; text such as "4.2" throws and is
                                            // caught just below.
                                            int appUpdateCode = Integer.parseInt(appVersion);
                                            if (appUpdateCode > AppConfig.versionCode) {
                                                // The popup is anchored on buyAccountItem only as a
                                                // view for placing it; the same anchor is used
                                                // whether or not an update exists.
                                                AppUtils.showMessagePopup(ctx, buyAccountItem, appInfo);
                                            } else {
                                                AppUtils.showMessagePopup(ctx, buyAccountItem, ctx.getResources().getString(R.string.NoUpdate));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Placed after the version try block, so the dialog closes
                                        // even when the record lacks "version" or "msg" or the
                                        // number does not parse.
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Any network or server error shows the generic ErrorMsg string and closes
                        // the dialog, so the user is never left on the progress dialog after a
                        // failed request.
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", AppConfig.userName);
                        params.put("token", AppConfig.token);
                        return params;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so that fragments and other code can close the drawer; it needs drawerLayout and
     * rightDrawer, which onCreate assigns.
     */
    public static void closeRightDrawer() {
        drawerLayout.closeDrawer(rightDrawer);
    }

    /**
     * The two-step form on first use hides the current fragment in one transaction and adds the
     * target in a second one under its tag; after that a single transaction swaps their
     * visibility. The same pattern repeats in the other four show methods.
     */
    private void showCinemaFragment() {
        if (!cinemaAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, cinemaFragment, "5").commit();
            cinemaAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(cinemaFragment).commit();
        }
        // Updated after the transactions are committed so that the next switch hides this
        // fragment.
        currentFragment = cinemaFragment;
    }

    /**
     * Uses tag "1" for the favorites slot.
     */
    private void showFavsFragment() {
        if (!favsAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, favsFragment, "1").commit();
            favsAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(favsFragment).commit();
        }
        currentFragment = favsFragment;
    }

    /**
     * Uses tag "2" for the sekans slot.
     */
    private void showSekansFragment() {
        if (!sekansAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, sekansFragment, "2").commit();
            sekansAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(sekansFragment).commit();
        }
        currentFragment = sekansFragment;
    }

    /**
     * Uses tag "4" for the serie slot.
     */
    private void showSerieFragment() {
        if (!serieAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, serieFragment, "4").commit();
            serieAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(serieFragment).commit();
        }
        currentFragment = serieFragment;
    }

    /**
     * Normally takes the else branch, because onCreate adds the home fragment itself and sets
     * vitrinAdded to true.
     */
    private void showVitrinFragment() {
        if (!vitrinAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, vitrinFragment, "3").commit();
            vitrinAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(vitrinFragment).commit();
        }
        currentFragment = vitrinFragment;
    }

    /**
     * Static counterpart of closeRightDrawer, for code outside this class that has to open the
     * menu.
     */
    public static void openRightDrawer() {
        drawerLayout.openDrawer(rightDrawer);
    }

    /**
     * This does nothing until the favorites fragment has been added. After that it always acts on
     * favsFragment, whichever fragment is current.
     */
    public static void reattachCurrentFragment() {
        if (!favsAdded) {
            return;
        }
        // Detaching and then attaching in two committed transactions makes the fragment manager
        // destroy and rebuild the fragment's view, so it redraws with the current AppConfig state,
        // for example after logout.
        fragmentManager.beginTransaction().detach(favsFragment).commit();
        fragmentManager.beginTransaction().attach(favsFragment).commit();
    }

    /**
     * Only touches views whose data is present. With an empty or null subscriptionDate the time
     * label keeps its text, and the name label changes only when loginState is "T", where it
     * shows, for example, "Sara (sara99)" for displayName "Sara" and userName "sara99".
     */
    public static void updateAccountLabels() {
        if (AppConfig.subscriptionDate != null && !AppConfig.subscriptionDate.equals("")) {
            // accountState "T" shows the subscription date after a label; any other value shows
            // the no-subscription text even though a date exists.
            if (AppConfig.accountState.equals("T")) {
                accountTimeText.setText("تاریخ اشتراک : " + AppConfig.subscriptionDate);
            } else {
                accountTimeText.setText("فاقد اشتراک");
            }
        }
        if (AppConfig.loginState != null && AppConfig.loginState.equals("T")) {
            nameText.setText(AppConfig.displayName + " (" + AppConfig.userName + ")");
        }
    }

    /**
     * Re-reads the user's account from the server and copies the result into AppConfig. It is
     * static so that other screens can trigger it; the result reaches the screen through
     * updateAccountLabels, which needs this activity's views to be bound.
     */
    public static void refreshAccount(final Context ctx) {
        // The base is UrlBuilder.profileUrl() of the chosen server address, followed by the path
        // "refresh_acc".
        String apiUrl = refreshBaseUrl + "refresh_acc";
        RequestQueue queue = AppUtils.requestQueue(ctx);
        Request<String> request = new StringRequest(Request.Method.POST,
                apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        try {
                            String stringUtf = new String(resp.getBytes("ISO-8859-1"), "UTF-8");
                            JSONObject jObj = new JSONObject(stringUtf);
                            // The reply is an object whose "infos" field holds a JSON array as
                            // text and whose "login" field gates the rest; both fields must be
                            // present, or getString throws and the whole reply is ignored.
                            String infos = jObj.getString("infos");
                            String response = jObj.getString("login");
                            if (response.equals("T")) {
                                // infos is parsed a second time because it arrives as a string;
                                // only its first element is read.
                                JSONArray jArray = new JSONArray(infos);
                                try {
                                    jObj = jArray.getJSONObject(0);
                                    String result = jObj.getString("login");
                                    // The inner record carries its own "login" flag, and AppConfig
                                    // changes only when both the outer and the inner flag are "T".
                                    // Any missing field throws before the assignments, so
                                    // AppConfig is left either fully updated or not updated at
                                    // all.
                                    if (result.equals("T")) {
                                        String tosal = jObj.getString("tosal");
                                        // The key is spelled "stete_account" in the reply and has
                                        // to match exactly.
                                        String state_acc = jObj.getString("stete_account");
                                        String name = jObj.getString("name");
                                        String sal = jObj.getString("sal");
                                        String state_user = jObj.getString("state_user");
                                        String uptime = jObj.getString("uptime");
                                        AppConfig.userId = jObj.getString("id");
                                        AppConfig.subscriptionDate = tosal;
                                        AppConfig.accountState = state_acc;
                                        AppConfig.displayName = name;
                                        AppConfig.subscriptionYear = sal;
                                        AppConfig.userState = state_user;
                                        AppConfig.loginState = "T";
                                        AppConfig.uptime = uptime;
                                        updateAccountLabels();
                                    }
                                    // Null-checked because this static method can run before any
                                    // dialog has been created, for example when it is called from
                                    // another screen.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", AppConfig.userName);
                params.put("token", AppConfig.token);
                return params;
            }
        };
        // Caching is turned off so that each refresh asks the server again instead of replaying an
        // earlier account reply.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Decides once per launch whether the server's news message and the first-run notice should be
     * shown, and records that decision in the preferences at once, so each one appears a single
     * time.
     */
    private void showStartupMessages(final Context ctx) {
        try {
            boolean showNotice = false, showMessage = false;

            // "msgid" stores the id of the last news message shown. A message shows when no id is
            // stored or when AppConfig.newsMessageId differs from it; for example, stored "17" and
            // current "18" shows the message and writes "18".
            if (prefs.contains("msgid")) {
                String checkNoticeId = prefs.getString("msgid", null);
                if (!AppConfig.newsMessageId.equals(checkNoticeId)) {
                    showMessage = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("msgid", AppConfig.newsMessageId);
                    editor.apply();
                }
            } else {
                showMessage = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("msgid", AppConfig.newsMessageId);
                editor.apply();
            }

            // Only the presence of "avalinejra" is checked; the "false" written here is never
            // read, so the notice shows only on the first run after the preferences are cleared.
            if (!prefs.contains("avalinejra")) {
                showNotice = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("avalinejra", "false");
                editor.apply();
            }

            if (showMessage) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // A message of zero or one character is treated as empty and skipped,
                            // as is the first-run message below.
                            if (AppConfig.newsMessage.length() > 1) {
                                AppUtils.showMessagePopup(ctx, bottomNavigation, AppConfig.newsMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 900);
            }

            if (showNotice) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (AppConfig.firstRunMessage.length() > 1) {
                                AppUtils.showMessagePopup(ctx, bottomNavigation, AppConfig.firstRunMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 700);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the two social icons and the share item to the links and text held in AppConfig. A
     * null value leaves its view untouched, an empty value hides the icon, and any other value
     * installs a click handler.
     */
    public static void bindSocialButtons(final Context context) {
        try {
            if (AppConfig.telegramLink != null) {
                if (!AppConfig.telegramLink.equals("")) {
                    telegramImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.openLink(context, AppConfig.telegramLink);
                        }
                    });
                } else {
                    telegramImage.setVisibility(View.GONE);
                }
            }

            if (AppConfig.instagramLink != null) {
                if (!AppConfig.instagramLink.equals("")) {
                    instaImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.openLink(context, AppConfig.instagramLink);
                        }
                    });
                } else {
                    instaImage.setVisibility(View.GONE);
                }
            }

            // An empty share text leaves the share item visible but with no click handler attached
            // here, unlike the icons above, which are hidden.
            if (AppConfig.shareText != null) {
                if (!AppConfig.shareText.equals("")) {
                    shareItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        context.getResources().getString(R.string.TitleMsg24));

                                sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);

                                // The chooser lets the user pick any app that accepts plain-text
                                // ACTION_SEND; if none can be started, the exception is swallowed
                                // and the tap does nothing.
                                context.startActivity(Intent.createChooser(sendIntent, "choose one"));
                            } catch (Exception e) {
                                return;
                            }
                        }

                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does two jobs in order. First, when AppConfig.nightMode is "1", it switches the drawer's
     * poster background and menu icons to their dark-theme drawables. Then it returns the server
     * address that onCreate uses when AppConfig.serverUrl is not set.
     */
    private String buildServerUrl(String urlHead, String urlMiddle) {
        try {
            final LinearLayout linPoster;
            final ImageView moon_img, signup_img, support_img, language_img, disableGenre_img,
                    searchPro_img, lastView_img, searchCast_img, search_img, tickt_img, share_img, exitAcc_img, accComment_img,
                    signin_img, buyAcc_img, update_img, favs_img, sekans_img, vitrin_img, serie_img, cinema_img;

            linPoster = (LinearLayout) findViewById(R.id.DrMenu_LinPoster);
            moon_img = (ImageView) findViewById(R.id.DrMenuImg3054);
            signup_img = (ImageView) findViewById(R.id.DrMenuImg3);
            support_img = (ImageView) findViewById(R.id.DrMenuImg7);
            language_img = (ImageView) findViewById(R.id.DrMenuImg110);
            disableGenre_img = (ImageView) findViewById(R.id.DrMenuImg11010);
            searchPro_img = (ImageView) findViewById(R.id.DrMenuImg10);
            lastView_img = (ImageView) findViewById(R.id.DrMenuImg1087154);
            searchCast_img = (ImageView) findViewById(R.id.DrMenuImg11);
            search_img = (ImageView) findViewById(R.id.DrMenuImg120);
            tickt_img = (ImageView) findViewById(R.id.DrMenuImg9);
            share_img = (ImageView) findViewById(R.id.DrMenuImg8);
            buyAcc_img = (ImageView) findViewById(R.id.DrMenuImg1);
            exitAcc_img = (ImageView) findViewById(R.id.DrMenuImg2);
            accComment_img = (ImageView) findViewById(R.id.DrMenuImg23);
            signin_img = (ImageView) findViewById(R.id.DrMenuImg4);
            update_img = (ImageView) findViewById(R.id.DrMenuImg17614);
            favs_img=(ImageView)findViewById(R.id.DrMenuImg7414497);
            sekans_img=(ImageView)findViewById(R.id.DrMenuImg962417);
            vitrin_img=(ImageView)findViewById(R.id.DrMenuImg7458827);
            serie_img=(ImageView)findViewById(R.id.DrMenuImg155727);
            cinema_img=(ImageView)findViewById(R.id.DrMenuImg7875415);

            // Only "1" changes the icons; any other value keeps the light drawables from the
            // layout. A failure inside this block is caught so that it never stops the address
            // from being built below.
            if (AppConfig.nightMode.equals("1")) {
                linPoster.setBackground(getResources().getDrawable(R.drawable.bg_dr_menu_dark));
                moon_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_moon_w));
                signup_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_signup_w));
                support_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_support_w2));
                language_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_change_langueg_w));
                disableGenre_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_disable_genre_country_w));
                searchPro_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_pro));
                lastView_img.setImageDrawable(getResources().getDrawable(R.drawable.preview_w));
                searchCast_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_w));
                search_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_w));
                tickt_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_inbox_w));
                share_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_w));
                buyAcc_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wallet_w));
                exitAcc_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_exit_w));
                accComment_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_comments_w));
                signin_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_signin_w));
                update_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_update_day));

                favs_img.setImageDrawable(getResources().getDrawable(R.drawable.menu_frag_w));
                sekans_img.setImageDrawable(getResources().getDrawable(R.drawable.menu_frag_w));
                vitrin_img.setImageDrawable(getResources().getDrawable(R.drawable.menu_frag_w));
                serie_img.setImageDrawable(getResources().getDrawable(R.drawable.menu_frag_w));
                cinema_img.setImageDrawable(getResources().getDrawable(R.drawable.menu_frag_w));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server address is assembled from parts unless a longer one is stored in the preferences
        String tempUrl = urlHead + AppUtils.urlTokenFilter + TokenUtil.saltKey + urlMiddle + AppUtils.urlTokenSalt + CircleCropTransform.configKeyB;
        // The default address joins urlHead, three constant pieces, urlMiddle, three more constant
        // pieces, and finally AppUtils.defaultGenre and PopupDialogs.schemePartB, in that order.
        String defaultUrl = tempUrl + AppUtils.defaultGenre + PopupDialogs.schemePartB;
        String savedUrl = AppUtils.getSavedServerUrl(prefs);

        // A stored address of ten characters or fewer counts as absent; for example, an empty
        // stored value falls back to defaultUrl.
        return savedUrl.length() > 10 ? savedUrl : defaultUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The callback passes each back press to onBackPressed, which implements the
        // press-twice-to-exit rule.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);

        nightMoodText = (TextView) findViewById(R.id.DrMenu_TxtNightMood);
        nightMoodItem = (RelativeLayout) findViewById(R.id.DrMenu_RelNightMood);
        buyAccountItem = (RelativeLayout) findViewById(R.id.DrMenu_RelBuyAcc);
        refreshAccountItem = (RelativeLayout) findViewById(R.id.DrMenu_RelRefreshAcc);
        registerItem = (RelativeLayout) findViewById(R.id.DrMenu_RelRegister);
        loginItem = (RelativeLayout) findViewById(R.id.DrMenu_RelLogin);
        exitAccountItem = (RelativeLayout) findViewById(R.id.DrMenu_RelExitAcc);
        myCommentItem = (RelativeLayout) findViewById(R.id.DrMenu_RelMyComment);
        supportItem = (RelativeLayout) findViewById(R.id.DrMenu_RelSupport);
        changeTitleItem = (RelativeLayout) findViewById(R.id.DrMenu_RelChangeMovieTitle);
        disableGenreItem = (RelativeLayout) findViewById(R.id.DrMenu_RelDisableGenreCountry);
        String urlMiddle = getResources().getString(R.string.Txt804);
        // This string and urlMiddle are the first and fourth pieces of the default server URL in
        // buildServerUrl.
        String urlHead = PopupDialogs.schemePartA + TouchImageView.urlPart + PersianDigits.schemeSeparator;
        shareItem = (RelativeLayout) findViewById(R.id.DrMenu_RelShare);
        searchProItem = (RelativeLayout) findViewById(R.id.DrMenu_RelSearchPro);
        lastViewItem = (RelativeLayout) findViewById(R.id.DrMenu_RelLastView);
        favsItem = (RelativeLayout) findViewById(R.id.DrMenu_RelFavs);
        sekansItem = (RelativeLayout) findViewById(R.id.DrMenu_RelSekons);
        vitrinItem = (RelativeLayout) findViewById(R.id.DrMenu_RelVitrin);
        serieItem = (RelativeLayout) findViewById(R.id.DrMenu_RelSerie);
        cinemaItem = (RelativeLayout) findViewById(R.id.DrMenu_RelCinema);
        nightModeItem = (RelativeLayout) findViewById(R.id.DrMenu_RelNightMode);
        updateAppItem = (RelativeLayout) findViewById(R.id.DrMenu_UpdateApp);
        searchNormalItem = (RelativeLayout) findViewById(R.id.DrMenu_RelSearchNormal);
        searchCastItem = (RelativeLayout) findViewById(R.id.DrMenu_RelSearchCast);
        accountTimeText = (TextView) findViewById(R.id.DrMenu_TxtTimeAcc);
        nameText = (TextView) findViewById(R.id.DrMenu_TxtName);
        changeTitleText = (TextView) findViewById(R.id.DrMenu_TxtChangeMovieTitle);
        telegramImage = (ImageView) findViewById(R.id.DrMenu_ImgTelegram);
        instaImage = (ImageView) findViewById(R.id.DrMenu_ImgInsta);
        fragmentItemList = (LinearLayout) findViewById(R.id.DrMenu_LinItemFrag);

        // Every drawer row gets the same focus colour, BgDrMenu, from AppUtils.setFocusColor.
        AppUtils.setFocusColor(
                activity_main.this,
                nightMoodItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                buyAccountItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                refreshAccountItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                registerItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                loginItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                exitAccountItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                myCommentItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                supportItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                changeTitleItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                disableGenreItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                shareItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                searchProItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                lastViewItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                favsItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                sekansItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                vitrinItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                serieItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                cinemaItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                nightModeItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                updateAppItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                searchNormalItem,
                getResources().getColor(R.color.BgDrMenu)
        );
        AppUtils.setFocusColor(
                activity_main.this,
                searchCastItem,
                getResources().getColor(R.color.BgDrMenu)
        );

        prefsName = "MyPrefers";
        // Must be opened before buildServerUrl and the credential check below, because both read
        // from it.
        prefs = getSharedPreferences("MyPrefers", MODE_PRIVATE);

        // Normalizes a null language to what AppUtils.nullToEmpty returns, so the equals checks
        // here and in the title-change handler can run without a null check.
        AppConfig.language = AppUtils.nullToEmpty(AppConfig.language);
        if (AppConfig.language.equals("EN")) {
            changeTitleText.setText(getResources().getString(R.string.Txt31));
        }

        // Called after the drawer views are bound, because buildServerUrl also applies the
        // night-mode icons to those views.
        String fullUrl = buildServerUrl(urlHead, urlMiddle);

        if (AppConfig.serverUrl == null) {
            AppConfig.serverUrl = "";
        }

        String redirectUrl = AppConfig.serverUrl;

        // Address precedence: an AppConfig.serverUrl longer than ten characters wins; otherwise
        // the address from buildServerUrl is used, which itself prefers a long enough stored
        // address over the built default.
        String nextUrl = redirectUrl.length() > 10 ? redirectUrl : fullUrl;

        // The endpoint bases are derived once per onCreate; refreshAccount, checkForUpdate and
        // changeMovieTitleLanguage later append their own paths to them.
        UrlBuilder builder = new UrlBuilder(nextUrl);
        refreshBaseUrl = builder.profileUrl();
        userApiUrl = builder.videoUrl();
        siteUrl = builder.favsUrl();
        languageUrl = builder.ticketUrl();
        updateBaseUrl = builder.msgsUrl();

        TokenUtil verifier = new TokenUtil();
        verifier.verify(getResources().getString(R.string.appversion), AppConfig.body);

        // Credentials are restored only when both "username" and "t" are stored; if one of them is
        // missing, AppConfig keeps whatever values it already held.
        if (prefs.contains("username") && prefs.contains("t")) {
            AppConfig.userName = prefs.getString("username", null);
            AppConfig.token = prefs.getString("t", null);
        }
        // New fragment instances are made on each onCreate, and the flags are reset to match: only
        // the home fragment counts as added, because it is the one added a few lines below.
        favsFragment = new FavoritesFragment();
        sekansFragment = new MovieListFragment();
        vitrinFragment = new HomeFragment();
        serieFragment = new SeriesFragment();
        cinemaFragment = new CinemaFragment();
        favsAdded = false;
        sekansAdded = false;
        vitrinAdded = true;
        serieAdded = false;
        cinemaAdded = false;
        exitIntervalMs = 2000;
        currentFragment = vitrinFragment;
        fragmentManager = getSupportFragmentManager();
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.inflateMenu(R.menu.bottom_menu);
        // Selecting the home item before the listener is attached keeps the switch code from
        // running for it; the home fragment is added directly in the next transaction.
        bottomNavigation.setSelectedItemId(R.id.mu_vitrin);
        fragmentManager.beginTransaction().add(R.id.main_container, vitrinFragment, "3").commit();

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.mu_vitrin:
                                showVitrinFragment();
                                return true;
                            case R.id.mu_cinema:
                                showCinemaFragment();
                                return true;
                            case R.id.mu_serie:
                                showSerieFragment();
                                return true;
                            case R.id.mu_sekans:
                                showSekansFragment();
                                return true;
                            case R.id.mu_favs:
                                showFavsFragment();
                                return true;
                            default:
                                return false;
                        }
                    }
                });

        // With a reselection listener set, tapping the current tab calls this empty handler
        // instead of the selection listener, so the visible fragment is not hidden and shown
        // again.
        bottomNavigation.setOnNavigationItemReselectedListener(
                new BottomNavigationView.OnNavigationItemReselectedListener() {
                    @Override
                    public void onNavigationItemReselected(MenuItem item) {

                    }
                }
        );

        try {
            // Runs after bottomNavigation is assigned, because the delayed popups use it as their
            // anchor.
            showStartupMessages(activity_main.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null loginState leaves the drawer rows as the layout defines them; "T" shows the
        // profile rows and any other value shows the register rows.
        if (AppConfig.loginState != null) {
            updateDrawerState(AppConfig.loginState.equals("T") ? "ShowProfile" : "ShowRegister");
        }

        registerItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent signupIntent = new Intent(
                        activity_main.this, activity_signup.class
                );
                signupIntent.putExtra("refrens", "home");
                activity_main.this.startActivity(
                        signupIntent
                );
            }
        });

        loginItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myLoginActivityIntent = new Intent(
                        activity_main.this, activity_login.class
                );
                myLoginActivityIntent.putExtra("refrens", "home");
                activity_main.this.startActivity(
                        myLoginActivityIntent
                );
            }
        });

        buyAccountItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent my = new Intent(
                        activity_main.this, activity_account_list.class
                );
                activity_main.this.startActivity(
                        my
                );
            }
        });

        // The dialog is created here, before the static refreshAccount runs, so the refresh
        // callbacks have a dialog to dismiss.
        refreshAccountItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                progressDialog = new ProgressDialog(activity_main.this);
                progressDialog.setMessage("در حال بروزرسانی تاریخ اشتراک ...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                refreshAccount(activity_main.this);
            }
        });

        exitAccountItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the stored credentials and the account fields in AppConfig, then updates
                // the drawer. The name and time labels are set by hand afterwards because
                // updateAccountLabels leaves them untouched when loginState is "F" and the date is
                // empty.
                AppUtils.saveCredentials(prefs, "", "");
                AppConfig.userName = "";
                AppConfig.displayName = "";
                AppConfig.subscriptionDate = "";
                AppConfig.userId = "";
                AppConfig.accountState = "F";
                AppConfig.loginState = "F";
                updateDrawerState("ShowRegister");
                reattachCurrentFragment();
                updateAccountLabels();
                nameText.setText(getResources().getString(R.string.NoSignup));
                accountTimeText.setVisibility(View.GONE);
                try {
                    // This local prefs shadows the static one and opens the same "MyPrefers" file,
                    // where login keeps the user name (and earlier versions kept the password).
                    SharedPreferences prefs = getSharedPreferences("MyPrefers", MODE_PRIVATE);
                    if (prefs.contains("username")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("username");
                        editor.remove("pass");
                        editor.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        myCommentItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Written as "T".equals(...) so that a null loginState counts as logged out and
                // goes to the login prompt.
                if ("T".equals(AppConfig.loginState)) {
                    Intent myactivity = new Intent(
                            activity_main.this, activity_my_comments.class
                    );
                    myactivity.putExtra("title", "من");
                    myactivity.putExtra(
                            "action",
                            "my-comments"
                    );
                    activity_main.this.startActivity(
                            myactivity
                    );
                } else {
                    AppUtils.showLoginRequired(
                            activity_main.this, loginItem,
                            "mycomment"
                    );
                }

            }
        });

        supportItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A null login state is stored as "F" here, so later checks in this handler and
                // elsewhere see a definite value.
                if (AppConfig.loginState == null) {
                    AppConfig.loginState = "F";
                }
                if (AppConfig.loginState.equals("T")) {
                    Intent my = new Intent(
                            activity_main.this, activity_tikets.class
                    );
                    activity_main.this.startActivity(
                            my
                    );
                } else {
                    AppUtils.showLoginRequired(activity_main.this, loginItem, "tiket");
                }
            }
        });

        changingTitle = false;
        changeTitleItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A null login state makes the tap do nothing at all. A logged-in user starts a
                // request only when none is running; in every other case the login prompt is
                // shown.
                String registerConditions = AppConfig.loginState;
                if (registerConditions != null) {
                    if (registerConditions.equals("T") && !changingTitle) {
                        changingTitle = true;
                        progressDialog = new ProgressDialog(activity_main.this);
                        progressDialog.setMessage("در حال تغییر عناوین ...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Flips the title language: an empty AppConfig.language sends "EN", and
                        // any other value, including "EN", sends "Fa".
                        changeMovieTitleLanguage(
                                activity_main.this,
                                AppConfig.language.equals("")
                                        ? "EN"
                                        : "Fa"
                        );
                    } else {
                        AppUtils.showLoginRequired(
                                activity_main.this, loginItem,
                                "ChangeTitleLang"
                        );
                    }
                }
            }
        });

        disableGenreItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String registerConditions = AppConfig.loginState;
                if (registerConditions != null) {
                    if (registerConditions.equals("T")) {
                        Intent genreCountryIntent = new Intent(
                                activity_main.this, activity_settings_genre_country.class
                        );
                        activity_main.this.startActivity(
                                genreCountryIntent
                        );
                    } else {
                        AppUtils.showLoginRequired(
                                activity_main.this, loginItem,
                                "DisableGenreCountry"
                        );
                    }
                }
            }
        });

        favsItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showFavsFragment();
                closeRightDrawer();
            }
        });

        sekansItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSekansFragment();
                closeRightDrawer();
            }
        });

        vitrinItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showVitrinFragment();
                closeRightDrawer();
            }
        });

        serieItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSerieFragment();
                closeRightDrawer();
            }
        });

        cinemaItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCinemaFragment();
                closeRightDrawer();
            }
        });

        // Only a flag of 0 shows the fragment shortcuts in the drawer; any other value keeps the
        // list at the visibility set in the layout.
        if (AppConfig.fragmentMenuFlag == 0) {
            fragmentItemList.setVisibility(View.VISIBLE);
        }

        lastViewItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myactivity = new Intent(
                        activity_main.this, activity_last_movie_view.class
                );
                activity_main.this.startActivity(
                        myactivity
                );
            }
        });

        searchProItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myactivity = new Intent(
                        activity_main.this, activity_filters.class
                );
                activity_main.this.startActivity(
                        myactivity
                );
            }
        });

        searchNormalItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myactivity = new Intent(
                        activity_main.this, activity_filters.class
                );
                // The same filters activity as the advanced search, opened with extras that set
                // its mode and toolbar title.
                myactivity.putExtra("RefrensFor", "SearchFilm");
                myactivity.putExtra("toolbar_title", "جستجوی فیلم و سریال");
                activity_main.this.startActivity(
                        myactivity
                );
            }
        });

        searchCastItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myactivity = new Intent(
                        activity_main.this, activity_search_cast.class
                );
                activity_main.this.startActivity(
                        myactivity
                );
            }
        });

        nightMoodItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                // Only "0" switches to "1"; any other stored value, including "1", switches back
                // to "0".
                if (AppConfig.nightMode.equals("0")) {
                    AppConfig.nightMode = "1";
                } else {
                    AppConfig.nightMode = "0";
                }
                AppUtils.saveNightMode(activity_main.this);
                // After saving, the splash screen is restarted 500 ms later and this activity
                // finishes, so the whole screen is rebuilt in the new theme, including the drawer
                // icons chosen in buildServerUrl.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Intent i = new Intent(
                                    activity_main.this,
                                    activity_splash.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity_main.this.startActivity(i);
                            activity_main.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });

        updateAppItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkForUpdate(activity_main.this);
            }
        });

        // The label text depends on the mode in effect for this launch.
        nightMoodText.setText(AppConfig.nightMode.equals("1")
                ? getResources().getString(R.string.Txt317)
                : getResources().getString(R.string.Txt316));
        updateAccountLabels();
        // Only an explicit "F" schedules the popup; a null value or any other value skips it. The
        // 2.5 s delay lets the screen settle before the popup is anchored on registerItem.
        if (AppConfig.startupNoticeState != null && AppConfig.startupNoticeState.equals("F")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AppUtils.showMessagePopup(
                            activity_main.this,
                            registerItem,
                            activity_main.this.getResources().getString(R.string.Txt361)
                    );
                }
            }, 2500);
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within the interval closes the activity. super.onBackPressed() is
        // not called: it hands the press to the dispatcher, whose callback calls this method again.
        if (lastBackPressTime + exitIntervalMs > System.currentTimeMillis()) {
            finish();
        } else {
            // The first press also closes the drawer, so one back press dismisses the open menu
            // while arming the exit.
            closeRightDrawer();
            Toast.makeText(getBaseContext(), "به منظور خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the chosen title language to the server and, on success, restarts the app from the
     * splash screen so that lists reload with the new titles. Like checkForUpdate it sends nothing
     * when AppUtils.isVpnActive() returns true, and in that case the dialog shown by the caller
     * stays open.
     */
    private void changeMovieTitleLanguage(final Context ctx, final String languge) {
        if (!AppUtils.isVpnActive()) {
            final String apiUrl = refreshBaseUrl + "SetLanguegTitleMovies";
            RequestQueue queue = AppUtils.requestQueue(ctx);
            Request<String> request = new StringRequest(Request.Method.POST,
                    apiUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String resp) {
                            try {
                                String stringUtf = new String(resp.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jArray = new JSONArray(stringUtf);
                                JSONObject jObj = jArray.getJSONObject(0);
                                String msg = jObj.getString("msg");
                                String state = jObj.getString("state");
                                // State "T" restarts from the splash screen and finishes this
                                // activity; any other state shows the server's msg text when it
                                // has one.
                                if (state.equals("T")) {
                                    startActivity(new Intent(activity_main.this, activity_splash.class));
                                    finish();
                                } else if (msg.length() > 0) {
                                    AppUtils.showMessagePopup(ctx, changeTitleItem, msg);
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Unlike the other requests, a failure here shows the raw VolleyError text
                    // instead of the ErrorMsg string.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            ) {
                // Besides the usual user name and token, this request also sends AppConfig.body
                // and the language code under the key "langueg".
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.token);
                    params.put("body", AppConfig.body);
                    params.put("langueg", languge);
                    return params;
                }
            };
            queue.add(request);
            // Sets a 50 s timeout with one retry and a backoff multiplier of 1, so the retry waits
            // up to 100 s; the policy is set on the same request object that was just queued.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        }
    }

    /**
     * Static so that login and signup screens can switch the drawer. Only "ShowRegister" and
     * "ShowProfile" change row visibility; any other value just refreshes the labels, and a null
     * mode throws and is caught below.
     */
    public static void updateDrawerState(String mode) {
        try {
            if (mode.equals("ShowRegister")) {
                registerItem.setVisibility(View.VISIBLE);
                loginItem.setVisibility(View.VISIBLE);
                exitAccountItem.setVisibility(View.GONE);
                myCommentItem.setVisibility(View.GONE);
                buyAccountItem.setVisibility(View.GONE);
                refreshAccountItem.setVisibility(View.GONE);
            } else if (mode.equals("ShowProfile")) {
                registerItem.setVisibility(View.GONE);
                loginItem.setVisibility(View.GONE);
                exitAccountItem.setVisibility(View.VISIBLE);
                myCommentItem.setVisibility(View.VISIBLE);
                // Both flags must be non-null, and either one being "T" reveals all three account
                // rows together; otherwise these rows keep their previous visibility, so after a
                // logout they stay hidden.
                if (AppConfig.buyAccountFlag != null && AppConfig.refreshAccountFlag != null) {
                    if (AppConfig.buyAccountFlag.equals("T") || AppConfig.refreshAccountFlag.equals("T")) {
                        buyAccountItem.setVisibility(View.VISIBLE);
                        refreshAccountItem.setVisibility(View.VISIBLE);
                        accountTimeText.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Called at the end so that the labels match whichever rows were just made visible.
            updateAccountLabels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
