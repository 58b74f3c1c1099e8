package com.norvilio.core.anim;

/**
 * Tracks which frame of a {@link FrameTimeline} is visible, driven by nanosecond
 * timestamps supplied by the caller.
 *
 * <p>{@link #advance(long)} only does an arithmetic index update and reports whether
 * the visible frame actually changed, so the caller can skip heavier work when it
 * has not.
 */
public final class AnimationClock {

    /**
     * The timeline is immutable, so one clock can drive frame lookups for the whole lifetime of
     * the animation.
     */
    private final FrameTimeline timeline;
    private final long startNanos;

    private int currentIndex;

    public AnimationClock(FrameTimeline timeline, long startNanos) {
        this.timeline = timeline;
        this.startNanos = startNanos;
        this.currentIndex = 0;
    }

    /**
     * Advance to the frame that should be shown at {@code nowNanos}.
     *
     * @return {@code true} if the visible frame changed since the last call,
     *         {@code false} otherwise
     */
    public boolean advance(long nowNanos) {
        // Integer division truncates toward zero, so 2,500,000 ns elapsed gives 2 ms. A timestamp
        // under 1 ms before startNanos also gives 0.
        long elapsedMillis = (nowNanos - startNanos) / 1_000_000L;
        int index = timeline.frameIndexAtElapsed(elapsedMillis);
        // Only a different index counts as a change, so a loop that wraps back to the same index
        // between two calls reports false.
        if (index != currentIndex) {
            currentIndex = index;
            return true;
        }
        return false;
    }

    /** Index of the frame currently on screen. */
    public int currentIndex() {
        return currentIndex;
    }
}
