package media.buffer;

import java.util.Collections;
import java.util.List;

import n0.b_2;

import x1.d_2;

final class SingleSegmentSeekMap implements d_2 {
  private final List<b_2> segments;

  public SingleSegmentSeekMap(List<b_2> segments) {
    this.segments = segments;
  }

  @Override
  public int a(long timeBeyondSegmentUs) {
    return timeBeyondSegmentUs >= 0 ? -1 : 0;
  }

  @Override
  public long b(int index) {
    o0.a_2.a(index == 0);
    return 0;
  }

  @Override
  public List<b_2> c(long timeBeyondSegmentUs) {
    return timeBeyondSegmentUs >= 0 ? segments : Collections.emptyList();
  }

  @Override public int d() { return 1; }
}
