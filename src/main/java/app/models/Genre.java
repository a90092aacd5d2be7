/*
 * Immutable description of one filter button: its filter value and title, an origin code, and
 * whether it filters by country or genre. Six constructor arguments come in and four are stored.
 * The getter note on filterType treats every value other than "country" as a genre filter.
 */
package app.models;

/**
 * A genre (or country) filter button. The third and fifth constructor arguments are not kept.
 */
public class Genre {

    private String filterValue;
    private String title;
    private String origin;
    private String filterType;

    public Genre(String filterValue, String title, String extra1, String origin, String extra2,
                 String filterType) {
        this.filterValue = filterValue;
        this.title = title;
        this.origin = origin;
        this.filterType = filterType;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "0" foreign, "1" Iranian, anything else neither.
     */
    public String getOrigin() {
        return origin;
    }

    /**
     * "country" for a country filter, otherwise a genre filter.
     */
    public String getFilterType() {
        return filterType;
    }
}
