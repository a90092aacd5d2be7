/*
 * Subtitle whose one cue list is returned for every time, reporting a single event at time 0.
 */
package app.subtitle.pgs;

import java.util.List;

import androidx.media3.common.C;
import androidx.media3.common.text.Cue;

import androidx.media3.extractor.text.Subtitle;

final class StaticSubtitle implements Subtitle {

    private final List<Cue> cues;

    public StaticSubtitle(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // C.INDEX_UNSET says no event follows any given time.
        return C.INDEX_UNSET;
    }

    @Override
    public long getEventTime(int index) {
        return 0L;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
