package com.norvilio.core.image;

/**
 * Container format of an image, sniffed from its leading bytes — never trusted from a declared
 * content type, so a GIF served as {@code .png} or with {@code Content-Type: image/png} still
 * decodes and animates.
 *
 * <p>{@link #APNG} is a PNG carrying an {@code acTL} animation-control chunk; a plain still PNG is
 * {@link #PNG}. The distinction routes to the animation decoder.
 */
public enum ImageFormat {
    /**
     * A PNG without an {@code acTL} animation chunk.
     */
    PNG,

    /**
     * A GIF87a or GIF89a stream.
     */
    GIF,

    /**
     * A PNG carrying an {@code acTL} animation-control chunk.
     */
    APNG,

    /**
     * Not a recognized format by magic bytes (or fewer than 8 bytes / {@code null}).
     * Routed to the still-frame decoder, which still tries anything {@link javax.imageio.ImageIO}
     * can read rather than rejecting on the magic.
     */
    UNKNOWN;

    /**
     * Identifies the container from magic bytes. PNG without an animation chunk is {@link #PNG};
     * APNG is a PNG that carries an {@code acTL} chunk. Anything unrecognized is {@link #UNKNOWN}.
     *
     * @param data the raw bytes to sniff; may be {@code null}
     */
    public static ImageFormat sniff(byte[] data) {
        // Under 8 bytes can't hold a PNG signature, so even a short valid-looking GIF header goes
        // to UNKNOWN.
        if (data == null || data.length < 8) {
            return UNKNOWN;
        }
        // The GIF and PNG signatures differ in their first byte, so the order of these checks
        // doesn't change the result.
        if (isGif(data)) {
            return GIF;
        }
        if (isPng(data)) {
            return hasAnimationControl(data) ? APNG : PNG;
        }
        return UNKNOWN;
    }

    private static boolean isGif(byte[] d) {
        return d.length >= 6
                && d[0] == 'G' && d[1] == 'I' && d[2] == 'F'
                && d[3] == '8' && (d[4] == '7' || d[4] == '9') && d[5] == 'a';
    }

    private static boolean isPng(byte[] d) {
        return d.length >= 8
                && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G'
                && (d[4] & 0xFF) == 0x0D && (d[5] & 0xFF) == 0x0A
                && (d[6] & 0xFF) == 0x1A && (d[7] & 0xFF) == 0x0A;
    }

    /**
     * Walks the chunk list after the signature looking for {@code acTL} (animated) before
     * {@code IDAT} (image data). Bounded by the buffer; a malformed length stops the walk safely.
     */
    private static boolean hasAnimationControl(byte[] d) {
        int p = 8; // past the 8-byte signature
        while (p + 8 <= d.length) {
            // Big-endian 32-bit length, built as a long so values of 2^31 and above stay positive,
            // e.g. 00 00 00 0D gives 13.
            long len = ((long) (d[p] & 0xFF) << 24)
                    | (d[p + 1] & 0xFF) << 16
                    | (d[p + 2] & 0xFF) << 8
                    | (d[p + 3] & 0xFF);
            int t0 = d[p + 4] & 0xFF;
            int t1 = d[p + 5] & 0xFF;
            int t2 = d[p + 6] & 0xFF;
            int t3 = d[p + 7] & 0xFF;
            if (t0 == 'a' && t1 == 'c' && t2 == 'T' && t3 == 'L') {
                return true;
            }
            // APNG requires acTL before the first IDAT, so reaching IDAT settles the answer.
            if (t0 == 'I' && t1 == 'D' && t2 == 'A' && t3 == 'T') {
                return false; // image data begins before any acTL — still PNG
            }
            // This also bounds len before the int cast below.
            if (len < 0 || len > d.length) {
                return false; // corrupt chunk length — stop rather than walk off the buffer
            }
            // e.g. an IHDR of length 13 moves p forward by 25.
            p += 12 + (int) len; // 4 length + 4 type + data + 4 crc
        }
        return false;
    }
}
