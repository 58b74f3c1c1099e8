package com.norvilio.core.platform;

import com.norvilio.core.anim.Frame;

/**
 * A CPU-updatable GPU texture whose pixels can be replaced in place between
 * frames of an animated skin. The same id is stable for the lifetime of the
 * texture; only its contents change per {@link #uploadFrame(Frame, int, int)}, so the
 * renderer keeps sampling it unchanged.
 */
public interface LiveTexture {

    /** The stable texture id to hand to the renderer. */
    Object id();

    /** Replace the texture's pixels with the given frame. Called on the render thread. */
    void uploadFrame(Frame frame, int width, int height);

    /** Release the GPU texture. */
    void close();
}
