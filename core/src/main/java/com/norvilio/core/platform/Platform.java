package com.norvilio.core.platform;

/**
 * Everything the shared engine needs from the host: GPU texture creation, work
 * scheduled onto the render thread, a monotonic clock, and the client tick.
 */
public interface Platform {

    /** Create an updatable texture sized {@code width} x {@code height}. */
    LiveTexture createLiveTexture(String label, int width, int height);

    /** Run the task on the render thread (GPU upload / texture ops must be there). */
    void runOnRenderThread(Runnable task);

    /** A monotonic nanosecond clock used to drive animation timing. */
    long nowNanos();

    /** Schedule the task to run on the client tick (periodic polling). */
    void registerClientTick(Runnable task);
}
