package com.norvilio.core.image;

import java.awt.image.BufferedImage;

/** Conversions from AWT images. */
public final class Images {

    private Images() {
    }

    /** The image's pixels as ARGB {@link PixelData}, whatever its own colour model. */
    public static PixelData toPixelData(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        return new PixelData(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }
}
