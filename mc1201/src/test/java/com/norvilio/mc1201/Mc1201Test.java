/*
 * Loads the mod through its Forge 1.20.1 path against a local TestServer that serves Alice a PNG
 * skin and an animated GIF cape. The config written into the temporary game folder points both
 * loadlist URL templates at that server, with {nickname} in each. After ticking until the cape
 * resolves, the test checks the skin colour and model name. It then posts client tick events by
 * hand to show that frames advance only on the END phase.
 */
package com.norvilio.mc1201;

import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestServer;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Game;
import standin.mc1201.Launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as Forge 1.20.1 loads it, through its @Mod class and mixin. */
class Mc1201Test {

    private static int firstPixel(DynamicTexture texture) {
        // Takes element 0 of the array Game.argb returns for the texture's pixels, a one-pixel
        // colour sample.
        return Game.argb(texture.m_117991_().pixels())[0];
    }

    @Test
    void skinAndAnimatedCapeAdvanceOncePerClientTick(@TempDir File dir) throws Exception {
        try (TestServer server = new TestServer()) {
            server.put("/skin/Alice", TestImages.png(TestImages.skin(false)))
                    .put("/cape/Alice", TestImages.gif(64, 32, true, 5, TestImages.RED, TestImages.GREEN));
            new File(dir, "config").mkdirs();
            Files.write(new File(dir, "config/skinsandcapes.json").toPath(), ("{\"loadlist\":[{\"skin\":\""
                    + server.url("/skin/{nickname}") + "\",\"cape\":\"" + server.url("/cape/{nickname}") + "\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
            Launch game = new Launch(dir, null);
            Object alice = game.player(new GameProfile(null, "Alice"));
            // Allows up to 400 ticks with a 5 ms sleep after each, at least two seconds for the
            // background loader, and stops once the cape location is non-null.
            for (int i = 0; i < 400 && game.cape(alice) == null; i++) {
                game.tick();
                Thread.sleep(5);
            }
            assertEquals(TestImages.BLUE, firstPixel(Launch.texture(game.skin(alice))));
            assertEquals("default", game.model(alice));
            DynamicTexture cape = Launch.texture(game.cape(alice));
            // START never moves the animation, END does once the frame time has passed.
            int changes = 0;
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                int uploads = cape.uploads;
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                assertEquals(uploads, cape.uploads);
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                changes += cape.uploads - uploads;
            }
            // Each round sleeps 20 ms before posting, so frame time can pass; across all twenty
            // rounds the END posts must add at least three uploads.
            assertTrue(changes >= 3, "uploads on END: " + changes);
        }
    }
}
