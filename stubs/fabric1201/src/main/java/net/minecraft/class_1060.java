package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the TextureManager: registered textures by id. */
public final class class_1060 {
    private final Map<class_2960, class_1043> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> counters = new ConcurrentHashMap<>();

    /** registerDynamicTexture: registers under {@code minecraft:dynamic/<name>_<n>}. */
    public class_2960 method_4617(String name, class_1043 texture) {
        int n = counters.merge(name, 1, Integer::sum);
        class_2960 id = new class_2960("minecraft", "dynamic/" + name + "_" + n);
        textures.put(id, texture);
        return id;
    }

    /** registerTexture (1.21.1) */
    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
    }

    /** destroyTexture */
    public void method_4615(class_2960 id) {
        textures.remove(id);
    }

    /** getTexture; null when none is registered. */
    public class_1043 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
