package app.cache.key;

import app.cache.key.s_2;

import l0.c2_2;

import o0.o0_2;

import s0.s2_2;

public final class ResourceKey {

    public final c2_2 listener;
    public final s2_2[] tracks;
    public final s_2[] trackFlags;
    public final Object tag;
    public final int trackCount;

    public ResourceKey(s2_2[] tracks, s_2[] trackFlags,
                       c2_2 listener, Object tag) {
        this.tracks = tracks;
        // Only trackFlags is cloned; tracks stays the caller's array, so later writes to it show
        // through this key.
        this.trackFlags = trackFlags.clone();
        this.listener = listener;
        this.tag = tag;
        trackCount = tracks.length;
    }

    /**
     * Compares entry by entry up to the length of trackFlags; both tracks arrays must be at least
     * that long or matchesAt throws.
     */
    public boolean matches(ResourceKey that) {
        if (that == null) return false;
        if (that.trackFlags.length != this.trackFlags.length) return false;
        for (int i = 0; i < this.trackFlags.length; i++) {
            if (!matchesAt(that, i)) return false;
        }
        return true;
    }

    public boolean matchesAt(ResourceKey that, int i) {
        if (that == null) return false;
        return o0_2.c(this.tracks[i], that.tracks[i])
                && o0_2.c(this.trackFlags[i], that.trackFlags[i]);
    }

    public boolean hasTrack(int i) {
        return tracks[i] != null;
    }
}
