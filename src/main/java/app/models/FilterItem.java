/*
 * Immutable filter choice holding a value, a title and a type that tells a genre from a country,
 * each set once and read through getters.
 */
package app.models;

public class FilterItem {

    private String value;
    private String title;
    private String type;

    public FilterItem(String value, String title, String type) {
        this.value = value;
        this.title = title;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "genre" or "country".
     */
    public String getType() {
        return type;
    }
}
