/*
 * Immutable comment row whose values all stay strings, flags included. Readers therefore compare
 * canDelete and spoiler against the exact literals given in their getter notes, not against
 * booleans.
 */
package app.models;

/**
 * A comment row. The fifth and sixth constructor arguments are not kept.
 */
public class Comment {

    private String id;
    private String description;
    private String time;
    private String name;
    private String adminReply;
    private String canDelete;
    private String spoiler;

    /**
     * The arguments are positional and all of type String, so swapping two of them still compiles.
     * Stored values are kept as given, null included, with nothing trimmed or checked.
     */
    public Comment(String id, String description, String time, String name, String extra1,
                   String extra2, String adminReply, String canDelete, String spoiler) {
        this.id = id;
        this.description = description;
        this.time = time;
        this.name = name;
        this.adminReply = adminReply;
        this.canDelete = canDelete;
        this.spoiler = spoiler;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getAdminReply() {
        return adminReply;
    }

    /**
     * "Yes" when the current user may delete the comment.
     */
    public String getCanDelete() {
        return canDelete;
    }

    /**
     * "T" marks a spoiler.
     */
    public String getSpoiler() {
        return spoiler;
    }
}
