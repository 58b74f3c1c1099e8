package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the TextureManager: registered textures by location. */
public class TextureManager {
    /**
     * Concurrent maps here; the real manager keeps plain hash maps.
     */
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> counters = new ConcurrentHashMap<>();

    /** getDynamicTextureLocation: registers under {@code minecraft:dynamic/<name>_<n>}. */
    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        textures.put(location, texture);
        return location;
    }

    /** deleteTexture */
    public void func_147645_c(ResourceLocation location) {
        textures.remove(location);
    }

    /** getTexture; null when none is registered. */
    public DynamicTexture func_110581_b(ResourceLocation location) {
        return textures.get(location);
    }
}
