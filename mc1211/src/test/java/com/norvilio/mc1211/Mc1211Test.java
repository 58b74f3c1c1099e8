/*
 * Loads the mod through its NeoForge 1.21.1 path, where the player-info mixin returns a PlayerSkin
 * that carries skin, cape and model together. Here the skin is the animated GIF, the cape is a
 * plain blue PNG and the config asks for the slim model. The test waits for the cape and checks
 * the model and the cape colour. It then ticks the game and samples the skin's first pixel,
 * expecting both frame colours and repeated uploads.
 */
package com.norvilio.mc1211;

import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestServer;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Game;
import standin.mc1211.Launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as NeoForge 1.21.1 loads it, through its @Mod class and the player-info mixin. */
class Mc1211Test {

    private static int firstPixel(DynamicTexture texture) {
        return Game.argb(texture.getPixels().pixels())[0];
    }

    @Test
    void getSkinCarriesTheTexturesAndAnAnimatedSkinPlaysOnTheClientTick(@TempDir File dir) throws Exception {
        try (TestServer server = new TestServer()) {
            server.put("/skin/Alice", TestImages.gif(64, 64, true, 5, TestImages.RED, TestImages.GREEN))
                    .put("/cape/Alice", TestImages.png(TestImages.filled(64, 32, TestImages.BLUE)));
            new File(dir, "config").mkdirs();
            Files.write(new File(dir, "config/skinsandcapes.json").toPath(), ("{\"loadlist\":[{\"model\":\"slim\",\"skin\":\""
                    + server.url("/skin/{nickname}") + "\",\"cape\":\"" + server.url("/cape/{nickname}") + "\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
            Launch game = new Launch(dir, null);
            Object alice = game.player(new GameProfile(null, "Alice"));
            // The cape texture is the readiness signal: the loop ends once the returned PlayerSkin
            // has a cape, or after 400 ticks.
            for (int i = 0; i < 400 && game.skin(alice, Launch.VANILLA).capeTexture() == null; i++) {
                game.tick();
                Thread.sleep(5);
            }
            PlayerSkin skin = game.skin(alice, Launch.VANILLA);
            // SLIM follows the "model":"slim" key written into the loadlist entry.
            assertEquals(PlayerSkin.Model.SLIM, skin.model());
            assertEquals(TestImages.BLUE, firstPixel(Launch.texture(skin.capeTexture())));
            DynamicTexture texture = Launch.texture(skin.texture());
            int uploads = texture.uploads;
            boolean sawRed = false;
            boolean sawGreen = false;
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                game.tick();
                // The |= keeps each flag once it is set, so each colour only has to be the first
                // pixel on one of the twenty samples.
                sawRed |= firstPixel(texture) == TestImages.RED;
                sawGreen |= firstPixel(texture) == TestImages.GREEN;
            }
            assertTrue(texture.uploads >= uploads + 3, "uploads: " + texture.uploads);
            assertTrue(sawRed && sawGreen);
        }
    }
}
