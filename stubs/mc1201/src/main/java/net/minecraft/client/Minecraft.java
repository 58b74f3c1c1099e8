package net.minecraft.client;

import net.minecraft.client.renderer.texture.TextureManager;

import standin.Game;

/** Stand-in for the game client: its texture manager and render thread. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final TextureManager textures = new TextureManager();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textures;
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Game.isRenderThread();
    }

    public void execute(Runnable task) {
        Game.execute(task);
    }
}
