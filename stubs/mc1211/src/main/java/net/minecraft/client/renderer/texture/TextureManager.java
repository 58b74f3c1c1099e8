package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the TextureManager: registered textures by location. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }

    public void release(ResourceLocation location) {
        textures.remove(location);
    }

    /** Null when none is registered. */
    public DynamicTexture getTexture(ResourceLocation location) {
        // Unregistered gives null here; the game loads and registers one instead.
        return textures.get(location);
    }
}
