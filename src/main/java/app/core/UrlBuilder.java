/*
 * Builds endpoint URLs by joining a base URL, a section path from AppUtils.buildPlusPath, an
 * endpoint name, and a query part from AppUtils.buildUrl that carries the default country, the key
 * parameter and the app key.
 */
package app.core;

public class UrlBuilder {
    /** Base URL the paths are appended to. */
    private String baseUrl;


    /**
     * Copied from AppConfig.appKey at construction. An existing builder never sees later changes,
     * so create a new one after the key changes.
     */
    private String appKey;

    /**
     * A null baseUrl is not rejected; string concatenation would then put "null" at the front of
     * every URL.
     */
    public UrlBuilder(String baseUrl) {
        this.appKey = AppConfig.appKey;
        this.baseUrl = baseUrl;
    }

    public String favsUrl() {
        return baseUrl + AppUtils.buildPlusPath( "favs")
                + "favs" + AppUtils.buildUrl(AppUtils.defaultCountry, LinkItemClickListener.keyParam, appKey);

    }

    public String msgsUrl() {
        return baseUrl + AppUtils.buildPlusPath( "msgs") + "msgs" +
                AppUtils.buildUrl(AppUtils.defaultCountry, LinkItemClickListener.keyParam, appKey);

    }

    public String connectionUrl() {
        // The section "connection" is paired with the endpoint name "noconnection".
        return baseUrl + AppUtils.buildPlusPath("connection") + "noconnection" +
                AppUtils.buildUrl(AppUtils.defaultCountry, LinkItemClickListener.keyParam, appKey);

    }

    public String profileUrl() {
        // The section "peofile" is paired with the endpoint name "users".
        return baseUrl + AppUtils.buildPlusPath( "peofile") + "users" +
                AppUtils.buildUrl(AppUtils.defaultCountry, LinkItemClickListener.keyParam, appKey);

    }

    public String ticketUrl() {
        return baseUrl + AppUtils.buildPlusPath("tiket") + "tiket" +
                AppUtils.buildUrl(AppUtils.defaultCountry, LinkItemClickListener.keyParam, appKey);
    }

    public String videoUrl() {
        return baseUrl + AppUtils.buildPlusPath("video") + "vp1" +
                AppUtils.buildUrl(AppUtils.defaultCountry, LinkItemClickListener.keyParam, appKey);
    }




}
