/*
 * Immutable triple of country value, title and type strings, set by the constructor and read
 * through getters; nothing is validated.
 */
package app.models;

public class Country {

    private String country;
    private String title;
    private String type;

    public Country(String country, String title, String type) {
        this.country = country;
        this.title = title;
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
