package media.buffer;

import java.util.Collections;
import java.util.List;

import androidx.media3.common.text.Cue;

import androidx.media3.extractor.text.Subtitle;

final class SingleEventSubtitle implements Subtitle {
  private final List<Cue> segments;

  public SingleEventSubtitle(List<Cue> segments) {
    this.segments = segments;
  }

  @Override
  public int getNextEventTimeIndex(long timeBeyondSegmentUs) {
    return timeBeyondSegmentUs >= 0 ? -1 : 0;
  }

  @Override
  public long getEventTime(int index) {
    androidx.media3.common.util.Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeBeyondSegmentUs) {
    return timeBeyondSegmentUs >= 0 ? segments : Collections.emptyList();
  }

  @Override public int getEventTimeCount() { return 1; }
}
