/*
 * Holds the app's process-wide state as mutable static fields: session values, account flags, user
 * settings, start-up configuration and the last home and details answers. Nothing here is saved or
 * synchronised. Other code writes the fields and reads them back, and they return to these
 * defaults when the process restarts. Flags kept as strings use "T" and "F" rather than booleans.
 */
package app.core;

/// مقادیر سراسری برنامه (کاربر، حساب، تنظیمات سرور)
/// رشته هایی که به عنوان پارامتر ارسال میشوند با "" شروع میشوند
public class AppConfig {

    // version of this build, compared with the server's "appupdate" version
    public static int versionCode = 1;

    // user and session, sent with the requests
    public static String userName = "";
    public static String token = "";
    public static String body = "";
    public static String userId = "";
    public static String appName = "";
    public static String language = "";
    public static String userState = "";
    public static String serialNumber = "";
    public static String tokenKey = "";

    // account, set by login, activation and refresh_acc
    public static String loginState = "F";
    /**
     * Both account flags start as "F" until login or activation sets them.
     */
    public static String accountState = "F";
    public static String displayName = "";
    public static String subscriptionDate = "";
    public static String subscriptionYear = "";
    public static String uptime = "";

    // settings
    public static String nightMode = "0";
    public static String unselectedGenres = "";
    public static String unselectedCountries = "";
    /**
     * checkVpn and fragmentMenuFlag have no initialiser, so they start at false and 0.
     * AppUtils.isVpnActive makes its own test and does not read checkVpn.
     */
    public static boolean checkVpn;
    public static boolean enableSeenSet = true;
    public static int playerGestureMode = 1;
    public static int fragmentMenuFlag;
    public static int maxLastViews = 20;
    public static int timeoutMs = 50000;
    /**
     * TicketAdapter2 keeps its own threshold field of 4 and does not read these three values.
     */
    public static int loadMoreThreshold = 3;
    public static int loadThreshold = 5;
    public static int visibleThreshold = 4;

    // start-up config
    public static String appKey = "";
    /**
     * AppUtils.updateCheckCode joins q1 and q2, in that order, into tokenKey, so tokenKey is stale
     * until that method runs after both are set.
     */
    public static String q1 = "";
    public static String q2 = "";
    public static String txSize = "";
    public static String serverUrl = "";
    public static String moviesUrl = "";
    /**
     * Five size strings declared on one line, all empty until something assigns them.
     */
    public static String videoSize1 = "", videoSize2 = "", videoSize3 = "", videoSize4 = "", videoSize5 = "";
    public static String picSizeMovies = "";
    public static String homeBtnTitle = "";
    public static String homeBtnUrl = "";
    public static String newsMessage = "";
    public static String newsMessageId = "";
    public static String firstRunMessage = "";
    public static String startupNoticeState = "";
    /**
     * These two flags default to "T", the opposite of the account flags above.
     */
    public static String buyAccountFlag = "T";
    public static String refreshAccountFlag = "T";

    // home answer: social links and message bar
    public static String telegramLink = "";
    public static String instagramLink = "";
    public static String shareText = "";
    public static String stateMessage = "";
    public static String titleTdst = "";
    public static String tdstLink = "";

    // details answer, read by the links screen
    public static String stateDownload = "";
    public static String statePlay = "";
    public static String cachedSeriesJson = "";
    public static String htt = "";
    public static String videoSizer = "";
    public static String searchPlay = "";
    public static String ply = "";
    public static String haveHd = "";
    /**
     * An int flag defaulting to 1, unlike the string flags around it.
     */
    public static int isMobile = 1;
}
