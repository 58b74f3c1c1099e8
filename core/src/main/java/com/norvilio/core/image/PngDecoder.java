package com.norvilio.core.image;

import com.norvilio.core.anim.FrameTimeline;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Still-frame PNG (and other still formats {@link javax.imageio.ImageIO} reads) decoded to a one-frame
 * {@link FrameTimeline}. Animation support lives in {@link GifDecoder} / {@link ApngDecoder}.
 */
public final class PngDecoder implements ImageDecoder {

    @Override
    public FrameTimeline decode(byte[] data) {
        // ImageIO returns one image, so GIF or APNG bytes routed here come out as a single still
        // frame.
        return FrameTimeline.still(Images.toPixelData(read(data)));
    }

    /**
     * Decodes the bytes to a {@link BufferedImage}.
     *
     * @throws ImageDecodeException if the bytes are not a recognized/readable image
     */
    public static BufferedImage read(byte[] data) {
        try {
            // ImageIO.read returns null rather than throwing when no reader recognizes the data;
            // both outcomes become ImageDecodeException.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                throw new ImageDecodeException("unsupported image data");
            }
            return image;
        } catch (IOException e) {
            throw new ImageDecodeException("failed to read image", e);
        }
    }
}
