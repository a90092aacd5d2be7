/*
 * Holds per-renderer RendererConfiguration and ExoTrackSelection arrays together with a Tracks
 * value and a tag, and compares two keys index by index.
 */
package app.cache.key;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import androidx.media3.common.Tracks;

import androidx.media3.common.util.Util;

import androidx.media3.exoplayer.RendererConfiguration;

public final class ResourceKey {

    public final Tracks listener;
    public final RendererConfiguration[] tracks;
    public final ExoTrackSelection[] trackFlags;
    public final Object tag;
    public final int trackCount;

    public ResourceKey(RendererConfiguration[] tracks, ExoTrackSelection[] trackFlags,
                       Tracks listener, Object tag) {
        this.tracks = tracks;
        // trackFlags is copied with clone(), a shallow copy, so later writes to the caller's array
        // do not reach this key; tracks is kept as given.
        this.trackFlags = trackFlags.clone();
        this.listener = listener;
        this.tag = tag;
        trackCount = tracks.length;
    }

    /**
     * Equal only when both trackFlags arrays have the same length and every index matches by
     * matchesAt; listener and tag are not compared.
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
        // Util.areEqual counts two nulls as equal, so an empty slot matches an empty slot.
        return Util.areEqual(this.tracks[i], that.tracks[i])
                && Util.areEqual(this.trackFlags[i], that.trackFlags[i]);
    }

    public boolean hasTrack(int i) {
        return tracks[i] != null;
    }
}
