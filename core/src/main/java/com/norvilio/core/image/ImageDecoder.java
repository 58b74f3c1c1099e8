package com.norvilio.core.image;

import com.norvilio.core.anim.FrameTimeline;

/**
 * Decodes encoded image bytes into a {@link FrameTimeline}. A still image is a single-frame
 * timeline; an animation (APNG/GIF) has multiple.
 */
public interface ImageDecoder {

    /**
     * Decodes the encoded bytes.
     *
     * @param data the non-null encoded image bytes (PNG/APNG/GIF, per the concrete decoder)
     * @return the decoded {@link FrameTimeline}
     * @throws ImageDecodeException if the bytes are undecodable or the decoder lacks the support
     */
    FrameTimeline decode(byte[] data);
}
