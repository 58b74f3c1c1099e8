package com.norvilio.core.skin;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.anim.FrameTimeline;
import com.norvilio.core.image.Decoders;
import com.norvilio.core.image.PixelData;

/**
 * Decoded-to-prepared pipeline shared by every caller: convert every frame of a skin to the
 * era's layout and determine its model; pass a cape/elytra through whole. An animated texture
 * is collapsed to its first frame when animation is off. Pure and off-thread safe (no
 * GPU/rendering types).
 */
public final class TexturePreparer {

    private final int hdMaxResolution;
    private final boolean animate;
    private final SkinEra era;

    public TexturePreparer(int hdMaxResolution, boolean animate, SkinEra era) {
        this.hdMaxResolution = hdMaxResolution;
        this.animate = animate;
        this.era = era;
    }

    /**
     * Prepares a skin. The model comes from the caller when given; only an unknown model (null)
     * falls back to detection, and then to wide. Returns null when the skin exceeds the HD cap.
     */
    public PreparedTexture prepareSkin(byte[] data, SkinModel requested) {
        // Conversion runs before the cap check, so the cap applies to the converted size. With cap
        // 64, a 64x32 skin in MODERN becomes 64x64 and passes.
        FrameTimeline normalized = collapseIfStatic(normalizeSkin(Decoders.decode(data)));
        if (exceedsCap(normalized)) {
            return null;
        }
        // A requested model wins over detection, even when the pixels suggest otherwise.
        SkinModel model = requested;
        if (model == null) {
            // Detection needs a square image. In LEGACY era no converted skin is a square multiple
            // of 64, so this gives null and the skin becomes wide.
            model = SkinNormalizer.detectModel(frameZero(normalized));  // null when unrecognized
        }
        if (model == null) {
            model = SkinModel.WIDE;
        }
        return new PreparedTexture(normalized, model);
    }

    /** Prepares a cape/elytra (no model handling). Null when it exceeds the HD cap. */
    public PreparedTexture prepareTexture(byte[] data) {
        FrameTimeline timeline = collapseIfStatic(Decoders.decode(data));
        if (exceedsCap(timeline)) {
            return null;
        }
        return new PreparedTexture(timeline, null);
    }

    /**
     * Converts every frame to the era layout. When converting frame 0 keeps the size, the
     * decoded timeline is returned unchanged.
     */
    private FrameTimeline normalizeSkin(FrameTimeline decoded) {
        // Frame 0 decides for every frame. All frames share the timeline's size, so they all
        // convert the same way.
        PixelData convertedFirst = convert(frameZero(decoded));
        if (convertedFirst.width() == decoded.width()
                && convertedFirst.height() == decoded.height()) {
            return decoded;                            // nothing to convert
        }

        Frame[] frames = new Frame[decoded.frameCount()];
        for (int i = 0; i < frames.length; i++) {
            // Each frame is wrapped at the decoded size so convert sees the same shape as it did
            // for frame 0.
            PixelData source = new PixelData(decoded.width(), decoded.height(), decoded.frame(i).argb());
            // Durations are kept, so conversion does not change timing.
            frames[i] = new Frame(decoded.frame(i).durationMillis(), convert(source).argb());
        }
        return new FrameTimeline(convertedFirst.width(), convertedFirst.height(), frames, decoded.loop());
    }

    private PixelData convert(PixelData image) {
        return era == SkinEra.LEGACY ? SkinNormalizer.toLegacy(image) : SkinNormalizer.toModern(image);
    }

    /** With animation off, an animated texture keeps only its first frame. */
    private FrameTimeline collapseIfStatic(FrameTimeline timeline) {
        if (!animate && timeline.animated()) {
            // Only frame 0 survives; the other frames and their timings are dropped.
            return FrameTimeline.still(frameZero(timeline));
        }
        return timeline;
    }

    /** A cap of 0 or less means unbounded; otherwise a side larger than the cap is rejected. */
    private boolean exceedsCap(FrameTimeline timeline) {
        // With cap 256, 512x512 is rejected and 256x256 passes.
        return hdMaxResolution > 0
                && (timeline.width() > hdMaxResolution || timeline.height() > hdMaxResolution);
    }

    private static PixelData frameZero(FrameTimeline timeline) {
        return new PixelData(timeline.width(), timeline.height(), timeline.frame(0).argb());
    }
}
