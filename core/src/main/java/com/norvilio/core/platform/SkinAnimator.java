package com.norvilio.core.platform;

import com.norvilio.core.anim.AnimationClock;
import com.norvilio.core.anim.FrameTimeline;

/**
 * Drives one animated texture: for each client tick it advances a clock and, only when
 * the current frame changes, asks the live texture to upload that frame. With one frame
 * it uploads once and never touches it again. The id is stable, so the caller builds its
 * render type once. Runs on the render thread; the caller owns ticking and cleanup.
 */
public final class SkinAnimator {

    private final FrameTimeline timeline;
    private final AnimationClock clock;
    private final LiveTexture texture;

    public SkinAnimator(FrameTimeline timeline, LiveTexture texture, long startNanos) {
        this.timeline = timeline;
        this.texture = texture;
        this.clock = new AnimationClock(timeline, startNanos);
        // Frame 0 is uploaded here so the texture has content before the first tick. A static
        // timeline gets no other upload.
        texture.uploadFrame(timeline.frame(0), timeline.width(), timeline.height());
    }

    /** Advance by one client tick; re-uploads only when the current frame changed. */
    public void tick(long nowNanos) {
        // Static timelines never touch the clock. For animated ones, advance reports whether the
        // frame changed, so unchanged ticks cost no upload.
        if (timeline.animated() && clock.advance(nowNanos)) {
            // The texture was created at the timeline's size, so every frame is uploaded with the
            // same width and height.
            texture.uploadFrame(timeline.frame(clock.currentIndex()),
                    timeline.width(), timeline.height());
        }
    }

    /** Stable texture id for the renderer to sample. */
    public Object textureId() {
        return texture.id();
    }

    public boolean animated() {
        return timeline.animated();
    }

    public int width() {
        return timeline.width();
    }

    public int height() {
        return timeline.height();
    }

    /** Release the GPU texture. */
    public void close() {
        texture.close();
    }
}
