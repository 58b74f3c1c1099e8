package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for PlayerSkin: texture, texture url, cape, elytra, model, secure. */
public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
                         ResourceLocation elytraTexture, Model model, boolean secure) {

    public enum Model {
        SLIM,
        WIDE
    }
}
