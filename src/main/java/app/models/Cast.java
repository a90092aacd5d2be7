/*
 * Immutable cast entry holding an id, a display title, a picture URL, a cast type and an action
 * string. All are set once in the constructor and exposed only through getters.
 */
package app.models;

public class Cast {

    private String id;
    private String title;
    private String picUrl;
    private String castType;
    private String action;

    public Cast(String id, String title, String picUrl, String castType, String action) {
        this.id = id;
        this.title = title;
        this.picUrl = picUrl;
        this.castType = castType;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCastType() {
        return castType;
    }

    public String getAction() {
        return action;
    }
}
