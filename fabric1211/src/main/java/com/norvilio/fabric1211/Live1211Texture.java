/*
 * Wraps a registered texture and its identifier, so frames can be written into its image and the
 * registration can be dropped by identifier on close.
 */
package com.norvilio.fabric1211;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.platform.LiveTexture;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** {@link LiveTexture} backed by a texture-manager-registered dynamic texture. */
public final class Live1211Texture implements LiveTexture {
    private final class_2960 id;
    private final class_1043 tex;

    public Live1211Texture(class_2960 id, class_1043 tex) {
        this.id = id;
        this.tex = tex;
    }

    @Override
    public Object id() { return id; }

    @Override
    public void uploadFrame(Frame frame, int width, int height) {
        class_1011 img = tex.method_4525();
        if (img == null) return; // no backing image to write into
        // Pixels are read row by row, so with width 64 the pixel (3, 2) takes p[131]; p must hold
        // at least width times height values.
        int[] p = frame.abgr();
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) img.method_4305(x, y, p[i++]);
        }
        tex.method_4524();
    }

    @Override
    public void close() {
        class_310.method_1551().method_1531().method_4615(id);
    }
}
