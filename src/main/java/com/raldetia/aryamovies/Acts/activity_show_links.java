/*
 * Shows the links for one video and lets the user open a chosen link in the in-app player, an
 * external player or a downloader. onCreate reads the intent extras and the JSON cached in
 * AppConfig.cachedSeriesJson. That JSON is parsed either as one flat array of movie links or as an
 * array of sessions, each holding its own link array, and the parsed links fill the shared
 * linkItems list behind linkAdapter. setupLinks stores the picked link and its three-letter state
 * codes in static fields and opens the option panel. Each option button then passes through
 * handlePlayOption, which checks the state, the login and the account before starting the matching
 * intent. Nearly all state is static, so the static entry points setupLinks, onLinkSessionResult
 * and loadSessionLinks act on the views and lists of the instance that last ran onCreate.
 */
package com.raldetia.aryamovies.Acts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raldetia.aryamovies.R;

import app.adapters.PlaylistAdapter;

import app.core.AppConfig;

import app.core.AppUtils;

import app.core.BaseStateActivity;

import app.models.DownloadLink;

/**
 * Screen listing playable and downloadable links, with a slide-in option panel for the link that
 * is picked.
 */
public class activity_show_links extends BaseStateActivity {
    private RelativeLayout sessionSelector;
    private TextView learnLinkText, sessionTitle;
    /**
     * Copied from the intent extras in onCreate. seriesJson instead comes from
     * AppConfig.cachedSeriesJson and holds movie links or series sessions, depending on isMovie.
     */
    private static String videoId, isMovie, title, multiSession, seriesJson;
    /**
     * Backing list of linkAdapter. Movie parsing appends to it, and loadSessionLinks clears and
     * refills it for each session.
     */
    private static List<DownloadLink> linkItems;
    private static List<String> sessionNames;
    private static PlaylistAdapter linkAdapter;
    /**
     * One row per session, by its position in the JSON. Only column 1 (session title) and column 2
     * (that session's links as a JSON string) are written, and there are 1000 rows.
     */
    private static String[][] sessionLinks;
    public static PopupWindow sessionPopup;
    /**
     * Entries look like "title::index", built from sessionNames and handed to the session popup as
     * its choices.
     */
    private static String[] sessionNamesArray;
    private static RecyclerView linksRecycler;
    private static RelativeLayout playOptionPanel, closePanelButton, downloadButton, downloadAdmButton,
            downloadOtherButton, playButton, playVlcButton, playMxButton, helpLinkLayout;
    private static TextView titleLinkText, helpLinkText;
    /**
     * The six state fields hold three-letter codes of T and F for the current link. From their use
     * here: a leading F hides the button, "TF?" opens without checking the account, and "TFT" or
     * "TTT" turn on URL rewriting.
     */
    private static String link, linkTitle, linkSuffix, subtitleText, contentType, movieType, linkId,
            onlinePlayState, vlcPlayState, mxPlayState, helpText,
            downloaderState, admDownloaderState, otherDownloaderState;
    /**
     * popupShowing is true while the option panel is open and decides what onBackPressed does. The
     * *Enabled flags say whether each action rewrites link plus linkSuffix through
     * AppUtils.rewriteUrl.
     */
    private static boolean popupShowing, onlineStreamEnabled, vlcStreamEnabled,
            mxStreamEnabled, downloaderEnabled, admEnabled, otherDownloaderEnabled;
    /**
     * Set to 200 when the session selector is tapped; 200 is the code the session popup is built
     * with.
     */
    int requestCode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_links);

        sessionSelector = findViewById(R.id.RelSelestSession_ActDetialsVideo);
        sessionTitle = findViewById(R.id.TxtTitleSession_ActDetialsVideo);
        linksRecycler = findViewById(R.id.RecyclerLinks_ADV);
        playOptionPanel = findViewById(R.id.RelListPlayOption_ADV);
        final RelativeLayout backButton = findViewById(R.id.RelBack_ASL);
        final TextView titleToolbarText = findViewById(R.id.TxtTitleToolbar_ASL);
        closePanelButton = findViewById(R.id.RelCloseListPlayOption_ADV);
        downloadButton = findViewById(R.id.RelBtnDownload_ADV);
        downloadAdmButton = findViewById(R.id.RelBtnDownloadADM_ADV);
        downloadOtherButton = findViewById(R.id.RelBtnDownloadOther_ADV);
        playButton = findViewById(R.id.RelBtnPlay_ADV);
        playVlcButton = findViewById(R.id.RelBtnPlayVlc_ADV);
        playMxButton = findViewById(R.id.RelBtnPlayMx_ADV);
        helpLinkLayout = findViewById(R.id.RelTxtHelpLink_ADV);
        helpLinkText = findViewById(R.id.TxtHelpLink_ADV);
        titleLinkText = findViewById(R.id.TxtTitleLink_ADV);
        learnLinkText = findViewById(R.id.TxtLearn_ASL);

        // The back button gets a transparent focus color, and every other control gets a rounded
        // focus drawable for when it is focused.
        AppUtils.setFocusColor(this, backButton, Color.TRANSPARENT);
        AppUtils.setFocusDrawable(this, sessionSelector,  getResources().getDrawable(R.drawable.radius_select_session));
        AppUtils.setFocusDrawable(this, downloadButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        AppUtils.setFocusDrawable(this, downloadAdmButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        AppUtils.setFocusDrawable(this, downloadOtherButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        AppUtils.setFocusDrawable(this, playButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        AppUtils.setFocusDrawable(this, playVlcButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        AppUtils.setFocusDrawable(this, playMxButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        AppUtils.setFocusDrawable(this, closePanelButton,  getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));

        // The static flags outlive earlier instances of this screen, so they are cleared here.
        // setupLinks sets them again from the states of each link it opens.
        onlineStreamEnabled = false;
        // Without this reset, a stale true left by another instance would make the first link
        // opened here rewritten even before setupLinks runs.
        vlcStreamEnabled = false;
        mxStreamEnabled = false;
        downloaderEnabled = false;
        admEnabled = false;
        otherDownloaderEnabled = false;
        // Help text that setupLinks shows under the downloader options when the account is not
        // active.
        helpText = getResources().getString(R.string.Txt354);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reset to "" so that the equals checks in handlePlayOption work before any link is set.
        // "" matches no open state, so the login and account checks apply.
        onlinePlayState = "";
        vlcPlayState = "";
        mxPlayState = "";
        downloaderState = "";
        admDownloaderState = "";
        otherDownloaderState = "";

        // All setup below needs the extras. Without them no list, adapter or button listener is
        // prepared.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoId = extras.getString("videoid");
            isMovie = extras.getString("is_movie");
            // This JSON is not read from the extras; it must already be cached in AppConfig before
            // this screen starts.
            seriesJson = AppConfig.cachedSeriesJson;
            title = extras.getString("title");
            multiSession = extras.getString("IsMultiSession");

            titleToolbarText.setText(title);

            // Clears the data of any link picked on an earlier screen, so handlePlayOption sees an
            // empty link until setupLinks runs.
            link = "";
            linkTitle = "";
            linkSuffix = "";
            subtitleText = "";
            popupShowing = false;
            // Fresh lists for this screen. The static adapter and recycler are rebound to them, so
            // static callers reach this instance.
            linkItems = new ArrayList<>();
            sessionNames = new ArrayList<>();
            linksRecycler.setLayoutManager(new LinearLayoutManager(this));
            linkAdapter = new PlaylistAdapter(linkItems, activity_show_links.this);
            linksRecycler.setAdapter(linkAdapter);

            sessionSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCode = 200;
                    // The current sessionPopup is passed in and the returned popup replaces it.
                    // Code 200 matches the case handled in onLinkSessionResult.
                    sessionPopup = AppUtils.createListPopup(activity_show_links.this,
                            200, "ActDetiles", sessionNamesArray, sessionTitle, sessionPopup);
                    // Drops the popup just under the selector, shifted 5 pixels to the left.
                    sessionPopup.showAsDropDown(v, -5, 0);
                }
            });

            // Tapping the panel background closes it the same way the close button does.
            playOptionPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupShowing = false;
                    playOptionPanel.setVisibility(View.GONE);
                }
            });

            closePanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupShowing = false;
                    playOptionPanel.setVisibility(View.GONE);
                }
            });

            // Each option button passes a fixed key, and handlePlayOption compares against exactly
            // these keys.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayOption("Downloader");
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayOption("MainPlay");
                }
            });

            playVlcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayOption("PlayVlc");
                }
            });

            playMxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayOption("PlayMx");
                }
            });

            downloadAdmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayOption("DownloaderAdm");
                }
            });

            downloadOtherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayOption("DownloaderOther");
                }
            });


            // "0" means a series and "1" a movie. Any other value leaves the list empty and the
            // session selector in its layout state.
            if (isMovie.equals("0")) {
                contentType = "seryal";
                // A missing multi-session flag counts as "F", which hides the learn text just as
                // an explicit "F" does.
                if (multiSession == null) multiSession = "F";
                if (multiSession.equals("F")) learnLinkText.setVisibility(View.GONE);
                // Series use the session selector. The first session is loaded right after
                // parsing.
                parseSeriesSessions(activity_show_links.this, seriesJson);
            } else if (isMovie.equals("1")) {
                contentType = "movie";
                learnLinkText.setVisibility(View.GONE);
                parseMovieLinks(seriesJson);
            }
        }
    }

    /**
     * Decides whether the action named by playType may run, then runs it. The matching state field
     * of the current link is checked first, where "TFT" or "TFF" grant access at once. Otherwise
     * the user must be logged in and hold an active account. For example, state "TTF" with
     * loginState "T" and accountState "T" passes on the final else. With loginState not "T", it
     * shows the login popup and nothing is opened.
     */
    private void handlePlayOption(String playType) {
        boolean access = false;

        // "TFT" and "TFF" states are opened without checking the account
        if (playType.equals("MainPlay")) {
            if (onlinePlayState.equals("TFT") || onlinePlayState.equals("TFF")) {
                access = true;
            }
        } else if (playType.equals("PlayVlc")) {
            if (vlcPlayState.equals("TFT") || vlcPlayState.equals("TFF")) {
                access = true;
            }
        } else if (playType.equals("PlayMx")) {
            if (mxPlayState.equals("TFT") || mxPlayState.equals("TFF")) {
                access = true;
            }
        } else if (playType.equals("Downloader")) {
            if (downloaderState.equals("TFT") || downloaderState.equals("TFF")) {
                access = true;
            }
        } else if (playType.equals("DownloaderAdm")) {
            if (admDownloaderState.equals("TFT") || admDownloaderState.equals("TFF")) {
                access = true;
            }
        } else if (playType.equals("DownloaderOther")) {
            if (otherDownloaderState.equals("TFT") || otherDownloaderState.equals("TFF")) {
                access = true;
            }
        }

        // Login is checked before the account, so a logged-out user only ever sees the login
        // popup, never the buy-account one.
        if (!access) {
            if (!AppConfig.loginState.equals("T")) {
                // Mode "all" makes showLoginPopup show this message unchanged. The nested
                // conditionals pick the text for the action, and an unknown playType gives "".
                showLoginPopup("all", playType.equals("MainPlay") ?
                                "برای پخش آنلاین ابتدا وارد حساب کاربری خود شوید" :
                                (playType.equals("PlayVlc") ?
                                        "برای پخش آنلاین با VLC player ابتدا وارد حساب کاربری خود شوید" :
                                        (playType.equals("PlayMx") ?
                                                "برای پخش آنلاین با MX player ابتدا وارد حساب کاربری خود شوید" :
                                                (playType.equals("Downloader") ?
                                                        "برای دانلود با دانلودر داخلی ابتدا وارد حساب کاربری خود شوید" :
                                                        (playType.equals("DownloaderAdm") ?
                                                                "برای دانلود با دانلودر ADM ابتدا وارد حساب کاربری خود شوید" :
                                                                (playType.equals("DownloaderOther") ?
                                                                        "برای دانلود با سایر دانلودرها ابتدا وارد حساب کاربری خود شوید" : ""))))));
            } else if (!AppConfig.accountState.equals("T")) {
                // Shown only to logged-in users whose accountState is not "T". The message again
                // follows playType.
                showBuyAccountPopup(playType.equals("MainPlay") ?
                                "برای پخش آنلاین نیاز به تهیه اشتراک می باشد" :
                                (playType.equals("PlayVlc") ?
                                        "برای پخش آنلاین با VLC player نیاز به تهیه اشتراک می باشد" :
                                        (playType.equals("PlayMx") ?
                                                "برای پخش آنلاین با MX player نیاز به تهیه اشتراک می باشد" :
                                                (playType.equals("Downloader") ?
                                                        "برای دانلود با دانلودر داخلی نیاز به تهیه اشتراک می باشد" :
                                                        (playType.equals("DownloaderAdm") ?
                                                                "برای دانلود با دانلودر ADM نیاز به تهیه اشتراک می باشد" :
                                                                (playType.equals("DownloaderOther") ?
                                                                        "برای دانلود با سایر دانلودرها نیاز به تهیه اشتراک می باشد" : ""))))));
            } else {
                // Logged in with an active account: every action is allowed, whatever its state
                // code.
                access = true;
            }
        }

        if (access) {
            // setupLinks may store null, so it is normalized here. An empty link makes every
            // action below do nothing.
            if (link == null) link = "";
            if (playType.equals("MainPlay")) {
                if (!link.equals("")) {
                    final Intent showMovie = new Intent(activity_show_links.this, activity_video_player.class);
                    String linkAddress = link;
                    // The suffix is appended only when rewriting is on, and then the joined string
                    // goes to rewriteUrl. For link "L" and suffix "S" the player gets
                    // rewriteUrl("LS"); with rewriting off it gets just "L".
                    if (onlineStreamEnabled) linkAddress = AppUtils.rewriteUrl(linkAddress + linkSuffix);
                    showMovie.putExtra("url", linkAddress);
                    showMovie.putExtra("stream", "film");
                    showMovie.putExtra("title", linkTitle);
                    showMovie.putExtra("sub_title", "");
                    // movieType and linkId are the values last passed to setupLinks for this link.
                    showMovie.putExtra("type_movie", movieType);
                    showMovie.putExtra("Link_Id", linkId);
                    startActivity(showMovie);
                }
            } else if (playType.equals("PlayVlc")) {
                // The external player and downloader helpers read the static link fields
                // themselves and do their own empty-link check.
                openVlcPlayer(activity_show_links.this);
            } else if (playType.equals("PlayMx")) {
                openMxPlayer(activity_show_links.this);
            } else if (playType.equals("Downloader")) {
                openInnerDownloader(activity_show_links.this);
            } else if (playType.equals("DownloaderAdm")) {
                openAdmDownloader(activity_show_links.this);
            } else if (playType.equals("DownloaderOther")) {
                // Starts a plain VIEW intent with no package, so the system picks whichever app
                // handles the URL.
                if (!link.equals("")) {
                    String linkAddress = link;
                    // Same rewrite rule as online play, driven by otherDownloaderEnabled.
                    if (otherDownloaderEnabled) linkAddress = AppUtils.rewriteUrl(linkAddress + linkSuffix);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(linkAddress));
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Receives the choice from a list popup. For code 200, value is the chosen session index as a
     * decimal string and reloads the list; other codes are ignored.
     */
    public static void onLinkSessionResult(Context context, int responseCode, String value) {
        switch (responseCode) {
            case 200:
                // The index is the position that parseSeriesSessions used for that session's row
                // in sessionLinks.
                loadSessionLinks(context, Integer.parseInt(value));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the link in one fixed downloader app, chosen by package name. If that app is missing,
     * the ActivityNotFoundException is caught and a dialog offers its store page.
     */
    private void openAdmDownloader(final Context context) {
        if (link == null) link = "";
        if (!link.equals("")) {
            String linkAddress = link;
            // With admEnabled set, the link plus suffix is rewritten, as for the other actions.
            if (admEnabled) linkAddress = AppUtils.rewriteUrl(linkAddress + linkSuffix);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkAddress));
            // The new-task flag is set on this intent only; the player intents below omit it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.dv.adm");
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    // A market: URI opens the app's page in whatever store app
                                    // handles that scheme.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dv.adm"));
                                    context.startActivity(i);
                                } catch (ActivityNotFoundException e2) {
                                    // No store app handles the market: URI either, so only a toast
                                    // is shown.
                                    Toast.makeText(context, "مارکت مورد نظر یافت نشد!", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The install dialog lives inside the catch, so it appears only when the
                // downloader app is missing.
                builder.setMessage("برای دانلود با دانلودر ADM باید این نرم افزار را نصب کنید")
                        .setPositiveButton("نصب", dialogClickListener)
                        .setNegativeButton("لغو", dialogClickListener).show();
            }
        }
    }

    /**
     * Same flow as openAdmDownloader, but for an external video player package. The intent also
     * carries an "application/mp4" type so the player treats the URL as video.
     */
    private void openMxPlayer(final Context context) {
        if (link == null) link = "";
        if (!link.equals("")) {
            String linkAddress = link;
            if (mxStreamEnabled) linkAddress = AppUtils.rewriteUrl(linkAddress + linkSuffix);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.mxtech.videoplayer.ad");
            // setDataAndType is used because setting data and type one after the other would clear
            // the first.
            intent.setDataAndType(Uri.parse(linkAddress), "application/mp4");
            // When the player package is missing, the catch offers its store page instead of
            // failing.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                                    context.startActivity(i);
                                } catch (ActivityNotFoundException e2) {
                                    Toast.makeText(context, "مارکت مورد نظر یافت نشد!", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("برای پخش با پلیر MX Player باید این نرم افزار را نصب کنید")
                        .setPositiveButton("نصب", dialogClickListener)
                        .setNegativeButton("لغو", dialogClickListener).show();
            }
        }
    }

    /**
     * Same pattern as openMxPlayer for another player package. Only the package name, the rewrite
     * flag vlcStreamEnabled and the dialog text differ.
     */
    private void openVlcPlayer(final Context context) {
        if (link == null) link = "";
        if (!link.equals("")) {
            String linkAddress = link;
            if (vlcStreamEnabled) linkAddress = AppUtils.rewriteUrl(linkAddress + linkSuffix);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("org.videolan.vlc");
            intent.setDataAndType(Uri.parse(linkAddress), "application/mp4");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.videolan.vlc"));
                                    context.startActivity(i);
                                } catch (ActivityNotFoundException e2) {
                                    Toast.makeText(context, "مارکت مورد نظر یافت نشد!", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("برای پخش با پلیر VLC باید این نرم افزار را نصب کنید")
                        .setPositiveButton("نصب", dialogClickListener)
                        .setNegativeButton("لغو", dialogClickListener).show();
            }
        }
    }

    /**
     * Fills linkItems from a flat JSON array of link objects. Every field is read with getString,
     * so a link missing any key throws and is skipped by the inner catch while later links are
     * still added. A malformed array, or a seriesJson that is not an array, ends in the outer
     * catch and leaves the list empty.
     */
    private void parseMovieLinks(String LinksArray) {
        boolean isSaved = false;
        // Movies have no sessions, so the selector is hidden.
        sessionSelector.setVisibility(View.GONE);
        try {
            JSONArray jsonArray = new JSONArray(LinksArray);
            int count = jsonArray.length();
            // The adapter is notified after each element, so the list grows as links are parsed.
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    String Name = jsonObject.getString("name");
                    String Link = jsonObject.getString("link");
                    String SubtitleUrl = jsonObject.getString("subtitle");
                    String VideoSize = jsonObject.getString("video_size");
                    String LinkId = jsonObject.getString("id");
                    String SubscribeType = jsonObject.getString("end");

                    String BtnPlayOnline = jsonObject.getString("BtnPlayOnline");
                    String BtnPlayVlc = jsonObject.getString("BtnPlayVlc");
                    String BtnPlayMx = jsonObject.getString("BtnPlayMx");
                    String BtnDownloaderADM = jsonObject.getString("BtnDownloaderADM");
                    String BtnDownloaderOther = jsonObject.getString("BtnDownloaderOther");
                    String BtnDownloaderInner = jsonObject.getString("BtnDownloaderInner");

                    // The saved or seen mark is looked up only when AppConfig.enableSeenSet is on,
                    // keyed by type "movie", video id and link id.
                    if (AppConfig.enableSeenSet)
                        isSaved = AppUtils.hasSavedItem(this, "movie", videoId, LinkId);
                    else isSaved = false;
                    // Arguments are positional. For movies the whole video title is used as the
                    // link title, and type is "movie" with fixed "play" and empty values.
                    linkItems.add(new DownloadLink(LinkId, Name, Link, "", "",
                            "play", title, SubtitleUrl, "", VideoSize, isSaved, "movie", videoId,
                            BtnPlayOnline, BtnPlayVlc, BtnPlayMx, BtnDownloaderADM, BtnDownloaderOther,
                            BtnDownloaderInner, SubscribeType));
                } catch (Exception e) {
                    // Only this link is dropped; the loop goes on with the next element.
                    e.printStackTrace();
                }
                linkAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an array of {session_title, links} objects, where links is itself a JSON string. Each
     * session's title and links are stored in its row of sessionLinks, and its name goes into
     * sessionNames for the popup. Any error stops the whole parse, since there is no catch per
     * session. Rows already stored stay, but sessionNamesArray is not built.
     */
    private void parseSeriesSessions(Context context, String SessionsJson) {
        sessionSelector.setVisibility(View.VISIBLE);
        // Allocates a new table on every call, so rows from an earlier parse do not survive.
        sessionLinks = new String[1000][8];
        try {
            JSONArray jsonArray = new JSONArray(SessionsJson);
            int count = jsonArray.length();
            // With zero sessions, nothing is added and sessionNamesArray keeps its previous static
            // value.
            if (count > 0) {
                boolean isfirst = true;
                    for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String s_title = jsonObject.getString("session_title");
                    String LinksJson = jsonObject.getString("links");
                    // Adding the index keeps names unique and keeps the position. Session "A" at
                    // position 2 becomes "A::2".
                    String sn = s_title + "::" + i;
                    sessionNames.add(sn);
                    if (isfirst) {
                        sessionTitle.setText(s_title);
                        isfirst = false;
                    }
                    // Column 0 is not written; loadSessionLinks reads columns 1 and 2.
                    sessionLinks[i][1] = s_title;
                    sessionLinks[i][2] = LinksJson;
                }
                // Converted only after the loop succeeds, for use by the list popup.
                sessionNamesArray = new String[sessionNames.size()];
                sessionNames.toArray(sessionNamesArray);
            }
            // Row 0 has a title only if at least one session parsed, so an empty series loads
            // nothing.
            if (sessionLinks[0][1] != null) {
                loadSessionLinks(context, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the links of the session at sessionIndex. The list and recycler are
     * emptied first, so a parse error leaves them empty or partly filled.
     */
    private static void loadSessionLinks(Context context, int sessionIndex) {
        boolean isSaved = false;
        try {
            // Cleared and notified before parsing, so the old session's links vanish even if the
            // new JSON fails.
            linkItems.clear();
            linkAdapter.notifyDataSetChanged();
            // Removes the recycler's current child views right away, without waiting for the next
            // layout pass.
            linksRecycler.removeAllViewsInLayout();
            // The index must be below 1000. A row that was never filled holds null in column 2,
            // the parse throws, and the list stays empty.
            JSONArray jsonArray2 = new JSONArray(sessionLinks[sessionIndex][2]);
            int Count = jsonArray2.length();
            for (int i = 0; i < Count; i++) {
                JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                String Name = jsonObject2.getString("name");
                String Link = jsonObject2.getString("link");
                String SubtitleUrl = jsonObject2.getString("subtitle");
                String VideoSize = jsonObject2.getString("video_size");
                String LinkId = jsonObject2.getString("id");
                String SubscribeType = jsonObject2.getString("end");

                String BtnPlayOnline = jsonObject2.getString("BtnPlayOnline");
                String BtnPlayVlc = jsonObject2.getString("BtnPlayVlc");
                String BtnPlayMx = jsonObject2.getString("BtnPlayMx");
                String BtnDownloaderADM = jsonObject2.getString("BtnDownloaderADM");
                String BtnDownloaderOther = jsonObject2.getString("BtnDownloaderOther");
                String BtnDownloaderInner = jsonObject2.getString("BtnDownloaderInner");
                // Same seen lookup as movies, but keyed by type "serie" and the given context,
                // since this method is static.
                if (AppConfig.enableSeenSet)
                    isSaved = AppUtils.hasSavedItem(context, "serie", videoId, LinkId);
                else isSaved = false;
                // For series, the link title is the session title from column 1 and the type is
                // "serie". The adapter is not notified after these adds.
                linkItems.add(new DownloadLink(LinkId, Name, Link, "", "", "play",
                        sessionLinks[sessionIndex][1], SubtitleUrl, "",
                        VideoSize, isSaved, "serie", videoId,
                        BtnPlayOnline, BtnPlayVlc, BtnPlayMx, BtnDownloaderADM,
                        BtnDownloaderOther, BtnDownloaderInner, SubscribeType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for a picked link. It copies the link, its title, suffix, type, id and
     * six state codes into the static fields read by handlePlayOption. It then sets the option
     * panel for this link and shows it. It must run after onCreate, because it touches the static
     * views and calls equals on every state argument.
     */
    public static void setupLinks(final String linkAddress,
                                  final String linkTitleText,
                                  final String playState, final String playVLCState,
                                  final String MXState, final String ADMState,
                                  final String otherDownloadState,
                                  final String downloaderState,
                                  final String suffix, final String linkType,
                                  final String linkId) {
        // Set first, so a back press while the panel is shown closes the panel instead of the
        // screen.
        popupShowing = true;
        link = linkAddress;
        movieType = linkType;
        activity_show_links.linkId = linkId;
        linkTitle = linkTitleText;
        linkSuffix = suffix;
        onlinePlayState = playState;
        vlcPlayState = playVLCState;
        mxPlayState = MXState;
        admDownloaderState = ADMState;
        otherDownloaderState = otherDownloadState;
        activity_show_links.downloaderState = downloaderState;

        // Each link starts with every button shown and no help text; its states below hide what
        // it does not offer.
        for (View button : new View[]{playButton, playVlcButton, playMxButton, downloadAdmButton, downloadOtherButton, downloadButton}) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setFocusable(true);
        }
        helpLinkLayout.setVisibility(View.GONE);

        // Any state starting with F hides and disables the button. Other values, including "" or
        // unknown codes, leave it visible.
        if (playState.equals("FFF") || onlinePlayState.equals("FFT") ||
                onlinePlayState.equals("FTF") || onlinePlayState.equals("FTT")) {
            playButton.setVisibility(View.GONE);
            playButton.setEnabled(false);
            playButton.setFocusable(false);
        }

        // Same rule for the remaining buttons, each judged by its own state field.
        if (vlcPlayState.equals("FFF") || vlcPlayState.equals("FFT") ||
                vlcPlayState.equals("FTF") || vlcPlayState.equals("FTT")) {
            playVlcButton.setVisibility(View.GONE);
            playVlcButton.setEnabled(false);
            playVlcButton.setFocusable(false);
        }

        if (mxPlayState.equals("FFF") || mxPlayState.equals("FFT") ||
                mxPlayState.equals("FTF") || mxPlayState.equals("FTT")) {
            playMxButton.setVisibility(View.GONE);
            playMxButton.setEnabled(false);
            playMxButton.setFocusable(false);
        }

        if (admDownloaderState.equals("FFF") || admDownloaderState.equals("FFT") ||
                admDownloaderState.equals("FTF") || admDownloaderState.equals("FTT")) {
            downloadAdmButton.setVisibility(View.GONE);
            downloadAdmButton.setEnabled(false);
            downloadAdmButton.setFocusable(false);
        }

        if (otherDownloaderState.equals("FFF") || otherDownloaderState.equals("FFT") ||
                otherDownloaderState.equals("FTF") || otherDownloaderState.equals("FTT")) {
            downloadOtherButton.setVisibility(View.GONE);
            downloadOtherButton.setEnabled(false);
            downloadOtherButton.setFocusable(false);
        }

        if (downloaderState.equals("FFF") || downloaderState.equals("FFT") ||
                downloaderState.equals("FTF") || downloaderState.equals("FTT")) {
            downloadButton.setVisibility(View.GONE);
            downloadButton.setEnabled(false);
            downloadButton.setFocusable(false);
        }

        // Only "TFT" and "TTT" turn on rewriting for that action; any other state of this link
        // turns it off.
        onlineStreamEnabled = onlinePlayState.equals("TFT") || onlinePlayState.equals("TTT");
        // For example, "TTT" rewrites the link but still needs an account in handlePlayOption,
        // while "TFT" rewrites and opens without one.
        vlcStreamEnabled = vlcPlayState.equals("TFT") || vlcPlayState.equals("TTT");
        mxStreamEnabled = mxPlayState.equals("TFT") || mxPlayState.equals("TTT");
        downloaderEnabled = activity_show_links.downloaderState.equals("TFT") || activity_show_links.downloaderState.equals("TTT");
        admEnabled = admDownloaderState.equals("TFT") || admDownloaderState.equals("TTT");
        otherDownloaderEnabled = otherDownloaderState.equals("TFT") || otherDownloaderState.equals("TTT");
        // The help line appears only for users without an active account whose inner-downloader
        // state lets them download freely ("TFT" or "TFF").
        if (AppConfig.accountState != null) {
            if (!AppConfig.accountState.equals("T")) {
                if (activity_show_links.downloaderState.equals("TFT") || activity_show_links.downloaderState.equals("TFF")) {
                    helpLinkLayout.setVisibility(View.VISIBLE);
                    helpLinkText.setText(helpText);
                }
            }
        }
        // The panel is shown only after every button is set, so it never appears with the last
        // link's buttons.
        playOptionPanel.setVisibility(View.VISIBLE);
        // Moves focus to the play button so key navigation starts there. If play is hidden for
        // this link, it is not focusable when requestFocus runs.
        playButton.requestFocus(View.FOCUS_BACKWARD);
        playButton.setFocusable(true);
        playButton.requestFocus();
        playButton.isFocused();
        // Shows the raw title passed in, not linkTitle, though both hold the same value here.
        titleLinkText.setText(linkTitleText);
    }

    /**
     * Hands the link, rewritten when downloaderEnabled is set, to AppUtils.downloadFile. An empty
     * or null link does nothing.
     */
    private void openInnerDownloader(final Context context) {
        if (link == null) link = "";
        if (!link.equals("")) {
            String linkAddress = link;
            // The suffix is added only together with rewriting, matching the other actions.
            if (downloaderEnabled) linkAddress = AppUtils.rewriteUrl(linkAddress + linkSuffix);
            AppUtils.downloadFile(context, linkAddress);
        }
    }

    /**
     * Full-screen popup that shows message. Confirming opens the account list and finishes
     * this screen.
     */
    void showBuyAccountPopup(String message) {
        // A new popup is built on every call; nothing keeps a reference after it is dismissed.
        PopupWindow popup;
        View layout;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = layoutInflater.inflate(R.layout.popup_buy_account, null);
        // Fills the whole window and is focusable, so it takes key and touch input while shown.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        // Applies the focusable setting to the popup window.
        popup.update();
        final Button oki = layout.findViewById(R.id.PopupBuyAcc_BtnOk);
        final Button nel = layout.findViewById(R.id.PopupBuyAcc_BtnNo);
        final TextView msg = layout.findViewById(R.id.PopupBuyAcc_TxtMsg);

        msg.setText(message);
        oki.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent accountListIntent = new Intent(activity_show_links.this, activity_account_list.class);
                startActivity(accountListIntent);
                popup.dismiss();
                finish();
            }
        });
        nel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // downloadButton only supplies the window token; Gravity.CENTER with zero offsets centers
        // the popup in the window.
        popup.showAtLocation(downloadButton, Gravity.CENTER, 0, 0);
    }

    /**
     * Login popup that reuses the buy-account layout. msgMode "all" shows message as given; any
     * unrecognised mode falls back to the download message.
     */
    void showLoginPopup(String msgMode, String message) {
        // Built from the same layout and sizes as showBuyAccountPopup. Only the button colors, the
        // confirm label and its target differ.
        PopupWindow popup;
        View layout;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = layoutInflater.inflate(R.layout.popup_buy_account, null);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        final Button oki = layout.findViewById(R.id.PopupBuyAcc_BtnOk);
        final Button nel = layout.findViewById(R.id.PopupBuyAcc_BtnNo);
        final TextView msg = layout.findViewById(R.id.PopupBuyAcc_TxtMsg);
        // Gives the two buttons distinct focus colors so the focused one can be told apart with
        // key navigation.
        AppUtils.setFocusColor(activity_show_links.this, oki, getResources().getColor(R.color.BtnPopLogin));
        AppUtils.setFocusColor(activity_show_links.this, nel, getResources().getColor(R.color.BgRadius));

        // Mode picks the message. Only "all" uses the message argument, and handlePlayOption
        // always passes "all".
        if (msgMode.equals("play")) {
            msg.setText("جهت پخش رسانه ابتدا وارد حساب کاربری خود شوید");
        } else if (msgMode.equals("fav")) {
            msg.setText("جهت افزودن به لیست علاقه مندی ابتدا وارد حساب کاربری خود شوید");
        } else if (msgMode.equals("comment")) {
            msg.setText("جهت ارسال نظر ابتدا وارد حساب کاربری خود شوید");
        }else if (msgMode.equals("all")) {
            msg.setText(message);
        } else {
            msg.setText("جهت دانلود ابتدا وارد حساب کاربری خود شوید");
        }

        // Replaces the layout's confirm label with the login label.
        oki.setText("ورود");
        oki.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent loginIntent = new Intent(activity_show_links.this, activity_login.class);
                // The login screen gets the video id, title and contentType ("seryal" or "movie")
                // saved in onCreate. The poster is passed empty.
                loginIntent.putExtra("refrens", "ActDetialsVideo");
                loginIntent.putExtra("videoid", videoId);
                loginIntent.putExtra("title", title);
                loginIntent.putExtra("poster", "");
                loginIntent.putExtra("what", contentType);
                startActivity(loginIntent);
                // This screen is finished after login opens, so returning from login does not come
                // back here.
                popup.dismiss();
                finish();
            }
        });
        nel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Anchored and centered the same way as the buy-account popup.
        popup.showAtLocation(downloadButton, Gravity.CENTER, 0, 0);
    }

    /**
     * Back first closes the option panel if setupLinks opened it, and only a later back leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        // Both the backdrop and close-button listeners also clear this flag, so it stays in step
        // with the panel's visibility.
        if (popupShowing) {
            popupShowing = false;
            playOptionPanel.setVisibility(View.GONE);
        } else {
            // finish and then the default back handling; both end this screen.
            finish();
            super.onBackPressed();
        }
    }
}
