/*
 * Mutable holder that pairs a language code and a display label with a media3 TrackGroup; all
 * three start null and are filled one by one through the setters.
 */
package app.models;

import androidx.media3.common.TrackGroup;

/**
 * One audio or subtitle track of the player.
 */
public class Language {

    private String code;
    private String name;
    private TrackGroup trackGroup;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrackGroup(TrackGroup trackGroup) {
        this.trackGroup = trackGroup;
    }

    public String getLanguageCode() {
        return code;
    }

    public String getLabel() {
        return name;
    }

    public TrackGroup getTrackGroup() {
        return trackGroup;
    }
}
