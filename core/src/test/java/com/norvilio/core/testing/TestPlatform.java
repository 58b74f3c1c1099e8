/*
 * Implements Platform for tests that run everything on the calling thread. runOnRenderThread runs
 * the task at once, nowNanos returns the public now field the test sets, and client ticks are
 * stored until tick() runs them. Every live texture it creates is kept in created, so a test can
 * inspect its label, last uploaded pixels, width, upload count and whether it was closed.
 */
package com.norvilio.core.testing;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;

import java.util.ArrayList;
import java.util.List;

/** A single-threaded Platform: the test is the render thread; textures record their uploads. */
public final class TestPlatform implements Platform {

    public final List<Texture> created = new ArrayList<>();
    public final List<Runnable> ticks = new ArrayList<>();
    public long now;

    /** Runs every registered client tick once, at {@link #now}. */
    public void tick() {
        ticks.forEach(Runnable::run);
    }

    @Override
    public LiveTexture createLiveTexture(String label, int width, int height) {
        Texture texture = new Texture(label);
        created.add(texture);
        return texture;
    }

    @Override
    public void runOnRenderThread(Runnable task) {
        task.run();
    }

    @Override
    public long nowNanos() {
        return now;
    }

    @Override
    public void registerClientTick(Runnable task) {
        ticks.add(task);
    }

    /** A texture that keeps its last frame. */
    public static final class Texture implements LiveTexture {
        public final String label;
        public int[] argb;
        public int width;
        public int uploads;
        public boolean closed;

        Texture(String label) {
            this.label = label;
        }

        @Override
        public Object id() {
            return "tex:" + label;
        }

        @Override
        public void uploadFrame(Frame frame, int width, int height) {
            // Only the frame's argb array and width are kept, with no height, and uploads counts
            // every call.
            this.argb = frame.argb();
            this.width = width;
            uploads++;
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
