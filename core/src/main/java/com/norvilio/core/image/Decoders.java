package com.norvilio.core.image;

import com.norvilio.core.anim.FrameTimeline;

/**
 * Sniffs the container format and decodes to a {@link FrameTimeline}. Single entry point for
 * texture decoding — static textures are single-frame timelines.
 *
 * <p>Deliberately <em>forgiving</em>: the format comes from the magic bytes via
 * {@link ImageFormat#sniff}, not from any declared type. An APNG the animation decoder rejects
 * falls back to the still-frame decoder, so an odd APNG degrades to static instead of breaking
 * the fetch — a deliberate no-throw path, called out here so it never reads as a swallowed error.
 */
public final class Decoders {

    /**
     * These instances are shared by every caller, so decode must keep no per-call state in the
     * decoder object. GifDecoder keeps its state in a fresh State for each call.
     */
    private static final PngDecoder PNG = new PngDecoder();
    private static final GifDecoder GIF = new GifDecoder();
    private static final ApngDecoder APNG = new ApngDecoder();

    private Decoders() {
    }

    /**
     * Decodes image bytes (PNG/APNG/GIF) into a {@link FrameTimeline}, sniffing the format from the
     * magic bytes rather than trusting any declared content type.
     *
     * @param data the raw, untrusted image bytes
     * @return the decoded timeline (static images are single-frame)
     * @throws ImageDecodeException if the data is not a recognizable image or cannot be decoded
     */
    public static FrameTimeline decode(byte[] data) {
        switch (ImageFormat.sniff(data)) {
            case GIF:
                return GIF.decode(data);
            case APNG:
                try {
                    // Only ImageDecodeException triggers the fallback; other exceptions from the
                    // APNG decoder propagate. If the still decode also fails, its exception is the
                    // one the caller sees.
                    return APNG.decode(data);
                } catch (ImageDecodeException e) {
                    return PNG.decode(data); // forgiving: degrade an undecodable APNG to its still frame
                }
            case PNG:
            case UNKNOWN:
            default:
                return PNG.decode(data); // ImageIO still tries anything; a real failure throws from there
        }
    }
}
