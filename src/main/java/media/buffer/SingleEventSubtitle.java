/*
 * Subtitle with a single event at time 0: the given cues apply from 0 onward and nothing applies
 * before it.
 */
package media.buffer;

import java.util.Collections;
import java.util.List;

import androidx.media3.common.C;
import androidx.media3.common.text.Cue;

import androidx.media3.extractor.text.Subtitle;

final class SingleEventSubtitle implements Subtitle {
  private final List<Cue> cues;

  public SingleEventSubtitle(List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Returns the index of the first event after timeUs: from 0 on there is none, and before 0 it
    // is the single event.
    return timeUs >= 0 ? C.INDEX_UNSET : 0;
  }

  @Override
  public long getEventTime(int index) {
    androidx.media3.common.util.Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }

  @Override public int getEventTimeCount() { return 1; }
}
