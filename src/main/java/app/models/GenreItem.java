/*
 * Holds one genre or keyword name; the id passed to the constructor is dropped.
 */
package app.models;

/**
 * A search keyword. Only the name is read back; the id is not kept.
 */
public class GenreItem {

    private String name;

    public GenreItem(String id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
