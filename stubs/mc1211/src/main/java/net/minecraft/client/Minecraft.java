package net.minecraft.client;

import net.minecraft.client.renderer.texture.TextureManager;

import standin.Game;

/** Stand-in for the game client: its texture manager and render thread. */
public class Minecraft {
    /**
     * Eager here; the game sets it in its constructor instead.
     */
    private static final Minecraft INSTANCE = new Minecraft();
    private final TextureManager textures = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textures;
    }

    public boolean isSameThread() {
        return Game.isRenderThread();
    }

    public void execute(Runnable task) {
        Game.execute(task);
    }
}
