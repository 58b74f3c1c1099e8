package com.norvilio.core.anim;

import com.norvilio.core.image.PixelData;

/**
 * Immutable, time-indexed sequence of frames plus everything needed to decide
 * which frame is on screen a given moment in.
 *
 * <p>Timing is kept as cumulative end-offsets (a prefix sum over the per-frame
 * delays), so "what is on screen at time {@code t}" is a binary search over the
 * prefix sum and "where does the whole thing loop" is the total duration.
 *
 * <p>A still image is simply a one-frame, non-looping timeline, so static and
 * animated textures share one path.
 */
public final class FrameTimeline {

    private final int width;
    private final int height;
    private final Frame[] frames;
    private final boolean loop;
    private final long totalDurationMillis;
    /** {@code endTimes[i]} is the elapsed time (ms) at which frame {@code i} ends. */
    private final long[] endTimes;

    public FrameTimeline(int width, int height, Frame[] frames, boolean loop) {
        if (frames.length == 0) {
            throw new IllegalArgumentException("empty timeline");
        }
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.loop = loop;

        long acc = 0L;
        long[] ends = new long[frames.length];
        for (int i = 0; i < frames.length; i++) {
            // Negative delays are clamped to 0 so endTimes never decreases, which the binary
            // search below relies on. For example, delays 100, -5, 50 give ends 100, 100, 150.
            acc += Math.max(0, frames[i].durationMillis());
            ends[i] = acc;
        }
        this.endTimes = ends;
        this.totalDurationMillis = acc;
    }

    /** A single-frame, non-looping timeline - the shape of a still skin or cape. */
    public static FrameTimeline still(PixelData image) {
        // A still frame has duration 0, so the total is 0 and frameIndexAtElapsed always answers
        // 0.
        Frame[] frames = { new Frame(0, image.argb()) };
        return new FrameTimeline(image.width(), image.height(), frames, false);
    }

    public int width() { return width; }
    public int height() { return height; }
    public int frameCount() { return frames.length; }
    public boolean loop() { return loop; }

    /** {@code true} for a multi-frame timeline. */
    public boolean animated() { return frames.length > 1; }

    public long totalDurationMillis() { return totalDurationMillis; }

    public Frame frame(int index) { return frames[index]; }

    /**
     * Index of the frame that should be on screen {@code elapsedMillis} after the
     * animation starts. Loops by wrapping when the timeline repeats, holds the
     * final frame when it does not, and is O(log n) via binary search.
     */
    public int frameIndexAtElapsed(long elapsedMillis) {
        // A zero total would make the modulo below divide by zero, so a timeline whose delays are
        // all zero or negative always shows frame 0.
        if (frames.length <= 1 || totalDurationMillis <= 0) {
            return 0;
        }
        long t;
        if (loop) {
            t = elapsedMillis % totalDurationMillis;
            // Java's % keeps the sign of the dividend. With a 150 ms loop, -30 % 150 is -30, which
            // is shifted to 120.
            if (t < 0) {
                t += totalDurationMillis;
            }
        } else {
            if (elapsedMillis >= totalDurationMillis) {
                return frames.length - 1;
            }
            if (elapsedMillis < 0) {
                return 0;
            }
            t = elapsedMillis;
        }
        // First frame whose end time is strictly greater than t.
        int lo = 0;
        // Here t is below totalDurationMillis, which equals the last end time, so a match always
        // exists. Zero-length frames are skipped: with ends 100, 100, 150 and t = 100 the result
        // is 2.
        int hi = frames.length - 1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (t < endTimes[mid]) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        return lo;
    }
}
