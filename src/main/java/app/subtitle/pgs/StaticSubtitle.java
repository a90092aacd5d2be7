package app.subtitle.pgs;

import java.util.List;

import n0.b_2;

import x1.d_2;

/**
 * Returns one fixed cue list for every timestamp and exposes no event times.
 */
final class StaticSubtitle implements d_2 {

    private final List<b_2> cues;

    public StaticSubtitle(List<b_2> cues) {
        this.cues = cues;
    }

    @Override
    public int a(long timeUs) {
        return -1;
    }

    @Override
    public long b(int index) {
        return 0L;
    }

    @Override
    public List<b_2> c(long timeUs) {
        return cues;
    }

    @Override
    public int d() {
        return 1;
    }
}
