/*
 * Starts the mod through Launch with a temporary game directory and checks what the player skin,
 * cape and model lookups return. The first test shows that a missing config file is created
 * holding exactly ConfigLoader.defaultConfigJson(). The second writes its own config before
 * launch, so that file is read instead, then waits for the downloaded skin to replace the vanilla
 * one.
 */
package com.norvilio.fabric1201;

import com.norvilio.core.config.ConfigLoader;
import com.norvilio.core.image.Images;
import com.norvilio.core.skin.SkinNormalizer;
import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestServer;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_1043;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Game;
import standin.fabric1201.Launch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The mod as Fabric 1.20.1 loads it, through its client entrypoint and mixin. */
class Fabric1201Test {

    @Test
    void firstStartWritesTheDefaultConfigAndKeepsVanilla(@TempDir File dir) throws Exception {
        Launch game = new Launch(dir, null);
        assertEquals(ConfigLoader.defaultConfigJson(), new String(
                Files.readAllBytes(new File(dir, "config/skinsandcapes.json").toPath()), StandardCharsets.UTF_8));
        // The profile has a null id, so sources can use only the nickname.
        Object alice = game.player(new GameProfile(null, "Alice"));
        for (int i = 0; i < 5; i++) {
            game.tick();
        }
        // After five ticks with the default config, the lookups still give the vanilla skin, no
        // cape and the default model.
        assertEquals(Launch.VANILLA_SKIN, game.skin(alice));
        assertNull(game.cape(alice));
        assertEquals("default", game.model(alice));
    }

    @Test
    void directSourceReplacesTheSkinWithTheConvertedPixels(@TempDir File dir) throws Exception {
        // The served image is 64x32. The assertions expect the texture to hold
        // SkinNormalizer.toModern of its pixels and method_4323 to return 64.
        BufferedImage legacy = TestImages.filled(64, 32, TestImages.RED);
        try (TestServer server = new TestServer()) {
            server.put("/Alice.png", TestImages.png(legacy));
            new File(dir, "config").mkdirs();
            Files.write(new File(dir, "config/skinsandcapes.json").toPath(), ("{\"loadlist\":[{\"type\":\"direct\","
                    + "\"skin\":\"" + server.url("/{nickname}.png") + "\"}]}").getBytes(StandardCharsets.UTF_8));
            Launch game = new Launch(dir, null);
            Object alice = game.player(new GameProfile(null, "Alice"));
            // This polls up to 400 times, ticking and sleeping 5 ms each time, until the skin id
            // differs from vanilla. If it never changes, the assertions below fail.
            for (int i = 0; i < 400 && game.skin(alice).equals(Launch.VANILLA_SKIN); i++) {
                game.tick();
                Thread.sleep(5);
            }
            class_2960 id = game.skin(alice);
            class_1043 texture = Launch.texture(id);
            assertArrayEquals(SkinNormalizer.toModern(Images.toPixelData(legacy)).argb(),
                    Game.argb(texture.method_4525().pixels()));
            assertEquals(64, texture.method_4525().method_4323());
            // The test expects the model "slim" for this converted skin.
            assertEquals("slim", game.model(alice));
        }
    }
}
