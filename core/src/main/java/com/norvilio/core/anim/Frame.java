package com.norvilio.core.anim;

/**
 * One frame of a {@link FrameTimeline}: how long it stays on screen and its pixels, packed
 * {@code 0xAARRGGBB}, row-major.
 */
public final class Frame {

    private final int durationMillis;
    private final int[] argb;

    public Frame(int durationMillis, int[] argb) {
        this.durationMillis = durationMillis;
        this.argb = argb;
    }

    public int durationMillis() {
        return durationMillis;
    }

    /** The pixels as {@code 0xAARRGGBB}, row-major. */
    public int[] argb() {
        return argb;
    }

    /** The same pixels as {@code 0xAABBGGRR}, the order a native image's setPixelRGBA takes. */
    public int[] abgr() {
        int[] out = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            out[i] = (c & 0xFF00FF00) | (c & 0xFF) << 16 | (c >> 16 & 0xFF);
        }
        return out;
    }
}
