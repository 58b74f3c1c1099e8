package net.minecraft.client;

import net.minecraft.client.renderer.texture.TextureManager;

import standin.Game;

/** Stand-in for the game client: its texture manager and render thread. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final TextureManager textures = new TextureManager();

    /** getMinecraft */
    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    /** getTextureManager */
    public TextureManager func_110434_K() {
        return textures;
    }

    /** isCallingFromMinecraftThread */
    public boolean func_152345_ab() {
        return Game.isRenderThread();
    }

    /** addScheduledTask */
    public void func_152344_a(Runnable task) {
        Game.execute(task);
    }
}
