package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the TextureManager: registered textures by location. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> counters = new ConcurrentHashMap<>();

    /** register (dynamic): under {@code minecraft:dynamic/<name>_<n>}. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        textures.put(location, texture);
        return location;
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }

    /** getTexture; null when none is registered. */
    public DynamicTexture m_118506_(ResourceLocation location) {
        return textures.get(location);
    }
}
