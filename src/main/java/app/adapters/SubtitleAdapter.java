/*
 * Subclasses LanguageAdapter so that picking a subtitle row rewrites the parameters of the shared
 * DefaultTrackSelector. The parent handles the list; only select differs.
 */
package app.adapters;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.models.Language;

/**
 * Lists the subtitle tracks as LanguageAdapter lists the audio tracks. A row with an empty code
 * turns subtitles off; any other row turns them on and selects its track group.
 */
public class SubtitleAdapter extends LanguageAdapter {

    public SubtitleAdapter(DefaultTrackSelector trackSelector) {
        super(trackSelector);
    }

    @Override
    protected void select(Language lang) {
        // Both branches build on the current parameters, so other settings such as the audio
        // override are kept. Text must be switched back on because an earlier empty row disabled
        // it. setOverrideForType replaces any earlier text override, and index 0 picks the first
        // track of the chosen group.
        if (lang.getLanguageCode().isEmpty())
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
        else
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setOverrideForType(new TrackSelectionOverride(lang.getTrackGroup(), 0)));
    }
}
