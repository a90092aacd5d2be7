/*
 * Carries one link with what is needed to show it and act on it: title, URL, group, size, the
 * play-or-download action and state strings for each player and downloader app. The
 * twenty-argument constructor sets every field once, except watched, which setWatched can change
 * after a link is marked seen so its row can be redrawn without rebuilding the object. type,
 * videoId and linkId match the three parts of the SeenItems key that AppUtils.hasSavedItem and
 * addSavedItem build.
 */
package app.models;

/**
 * One playable or downloadable link. The player and downloader states and the link suffix are
 * what activity_show_links.setupLinks takes; the type is the content type ("movie" or "serie").
 * The fourth, fifth, eighth and ninth constructor arguments are not kept.
 */
public class DownloadLink {

    private String linkId;
    private String title;
    private String url;
    private String action;
    private String groupTitle;
    private String size;
    /**
     * The only mutable field; it starts from the constructor argument.
     */
    private boolean watched;
    private String type;
    private String videoId;
    /**
     * The state strings are passed through unchanged; their meaning lies with the code that reads
     * them.
     */
    private String playState;
    private String vlcState;
    private String mxState;
    private String admState;
    private String otherDownloaderState;
    private String downloaderState;
    private String suffix;

    /**
     * All arguments are positional and mostly of type String, so swapping two of them compiles
     * without error.
     */
    public DownloadLink(String linkId, String title, String url, String extra1, String extra2,
                        String action, String groupTitle, String subtitleUrl, String poster,
                        String size, boolean watched, String type, String videoId,
                        String playState, String vlcState, String mxState, String admState,
                        String otherDownloaderState, String downloaderState, String suffix) {
        this.linkId = linkId;
        this.title = title;
        this.url = url;
        this.action = action;
        this.groupTitle = groupTitle;
        this.size = size;
        this.watched = watched;
        this.type = type;
        this.videoId = videoId;
        this.playState = playState;
        this.vlcState = vlcState;
        this.mxState = mxState;
        this.admState = admState;
        this.otherDownloaderState = otherDownloaderState;
        this.downloaderState = downloaderState;
        this.suffix = suffix;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * "play" or "download".
     */
    public String getAction() {
        return action;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getSize() {
        return size;
    }

    public boolean isWatched() {
        return watched;
    }

    /**
     * Changes only this object; the SeenItems preference is written separately through
     * AppUtils.addSavedItem.
     */
    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public String getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getPlayState() {
        return playState;
    }

    public String getVlcState() {
        return vlcState;
    }

    public String getMxState() {
        return mxState;
    }

    public String getAdmState() {
        return admState;
    }

    public String getOtherDownloaderState() {
        return otherDownloaderState;
    }

    public String getDownloaderState() {
        return downloaderState;
    }

    public String getSuffix() {
        return suffix;
    }
}
