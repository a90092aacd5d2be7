/*
 * Immutable collection entry with id, title and image URL, fixed by the constructor and read
 * through getters.
 */
package app.models;

public class CollectionItem {

    private String id;
    private String title;
    private String imageUrl;

    public CollectionItem(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
