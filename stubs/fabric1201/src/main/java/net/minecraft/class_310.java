package net.minecraft;

import standin.Game;

/** Stand-in for the game client (MinecraftClient): its texture manager and render thread. */
public final class class_310 {
    private static final class_310 INSTANCE = new class_310();
    private final class_1060 textures = new class_1060();

    /** getInstance */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textures;
    }

    /** isOnThread */
    public boolean method_18854() {
        return Game.isRenderThread();
    }

    public void execute(Runnable task) {
        Game.execute(task);
    }
}
