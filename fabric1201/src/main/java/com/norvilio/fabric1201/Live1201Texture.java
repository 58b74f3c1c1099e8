/*
 * Holds a registered class_1043 texture and its class_2960 id so core code can push animation
 * frames into it and later release it. uploadFrame copies a frame's packed pixels into the
 * texture's image and then calls method_4524. close unregisters the id.
 */
package com.norvilio.fabric1201;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.platform.LiveTexture;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** {@link LiveTexture} backed by a 1.20.1 dynamic texture. */
public final class Live1201Texture implements LiveTexture {

    private final class_2960 location;
    private final class_1043 texture;

    public Live1201Texture(class_2960 location, class_1043 texture) {
        this.location = location;
        this.texture = texture;
    }

    @Override
    public Object id() {
        return location;
    }

    @Override
    public void uploadFrame(Frame frame, int width, int height) {
        class_1011 image = texture.method_4525();
        // A null image leaves nothing to write into, so the frame is dropped silently.
        if (image == null) return;
        int[] abgr = frame.abgr();
        // Pixels are read row-major with i = y * width + x, so for width 64, pixel (2,1) is
        // abgr[66]; the array needs at least width * height entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.method_4305(x, y, abgr[i++]);
            }
        }
        // method_4524 runs once per frame, only after every pixel has been written.
        texture.method_4524();
    }

    @Override
    public void close() {
        class_310.method_1551().method_1531().method_4615(location);
    }
}
