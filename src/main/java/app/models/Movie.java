/*
 * Immutable value holder for one title as shown in lists: nine strings go into the constructor and
 * eight come back through getters, because cover is accepted but dropped. Nothing is parsed or
 * checked, so null or empty values reach callers unchanged.
 */
package app.models;

/**
 * A movie or series card. The sixth constructor argument is not kept.
 */
public class Movie {

    private String videoId;
    private String title;
    private String description;
    private String link;
    private String poster;
    private String kind;
    private String year;
    private String imdb;

    /**
     * Argument order matters: poster is fifth and kind seventh, with cover between them, so a
     * shifted call swaps fields without any error.
     */
    public Movie(String videoId, String title, String description, String link, String poster,
                 String cover, String kind, String year, String imdb) {
        this.videoId = videoId;
        this.title = title;
        this.description = description;
        this.link = link;
        this.poster = poster;
        this.kind = kind;
        this.year = year;
        this.imdb = imdb;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getPoster() {
        return poster;
    }

    public String getKind() {
        return kind;
    }

    public String getYear() {
        return year;
    }

    public String getImdb() {
        return imdb;
    }
}
