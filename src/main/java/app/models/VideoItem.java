/*
 * Immutable holder for a clip's image, owning movie id and url; only constructor arguments two,
 * three and four are stored, and no value is checked for null.
 */
package app.models;

/**
 * A short clip (sekans or trailer). The first, fifth and sixth constructor arguments are not
 * kept.
 */
public class VideoItem {

    private String image;
    private String videoId;
    private String url;

    public VideoItem(String id, String image, String videoId, String url, String extra1,
                     String extra2) {
        this.image = image;
        this.videoId = videoId;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    /**
     * The movie the clip belongs to, or "" when none.
     */
    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }
}
