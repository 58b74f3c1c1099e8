/*
 * Drives the 1.21.1 mod through Launch and checks the value game.skin returns when given a vanilla
 * class_8685. Its texture slots should be replaced only where the configured source answered.
 * Alice has a skin, cape and elytra on the server, while Bob has only a skin. So Bob's cape
 * request gets a 404 and the vanilla cape stays, while his class_7920 value still changes.
 */
package com.norvilio.fabric1211;

import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestServer;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_2960;
import net.minecraft.class_8685;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Game;
import standin.fabric1211.Launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as Fabric 1.21.1 loads it, through its client entrypoint and the player-info mixin. */
class Fabric1211Test {

    /**
     * Looks up the id through the fabric1201 Launch texture map and returns the first entry of the
     * array Game.argb gives for its pixels.
     */
    private static int firstPixel(class_2960 id) {
        return Game.argb(standin.fabric1201.Launch.texture(id).method_4525().pixels())[0];
    }

    @Test
    void getSkinCarriesTheResolvedSlotsAndKeepsTheRest(@TempDir File dir) throws Exception {
        try (TestServer server = new TestServer()) {
            // Both skins are blue at pixel (0, 0), and the cape and elytra are solid red and
            // green, so each slot's first pixel shows which image filled it.
            server.put("/skin/Alice", TestImages.png(TestImages.skin(true)))
                    .put("/skin/Bob", TestImages.png(TestImages.skin(false)))
                    .put("/cape/Alice", TestImages.png(TestImages.filled(64, 32, TestImages.RED)))
                    .put("/elytra/Alice", TestImages.png(TestImages.filled(64, 32, TestImages.GREEN)));
            new File(dir, "config").mkdirs();
            // enableElytra is on, and a single loadlist entry gives skin, cape and elytra
            // templates with no type set.
            Files.write(new File(dir, "config/skinsandcapes.json").toPath(), ("{\"enableElytra\":true,\"loadlist\":[{"
                    + "\"skin\":\"" + server.url("/skin/{nickname}") + "\",\"cape\":\"" + server.url("/cape/{nickname}")
                    + "\",\"elytra\":\"" + server.url("/elytra/{nickname}") + "\"}]}").getBytes(StandardCharsets.UTF_8));
            Launch game = new Launch(dir, null);
            Object alice = game.player(new GameProfile(null, "Alice"));
            Object bob = game.player(new GameProfile(null, "Bob"));
            class_2960 vanillaCape = class_2960.method_60655("minecraft", "cape");
            // The vanilla value holds a cape id, a null third slot, field_41122 and true; the
            // assertions check which of these survive.
            class_8685 vanilla = new class_8685(Launch.VANILLA.comp_1626(), "http://textures/steve", vanillaCape,
                    null, class_8685.class_7920.field_41122, true);
            // The loop waits until Alice's comp_1628 slot is filled and Bob's class_7920 value has
            // become field_41123. It polls at most 400 times with 5 ms sleeps.
            for (int i = 0; i < 400 && (game.skin(alice, vanilla).comp_1628() == null
                    || game.skin(bob, vanilla).comp_1629() != class_8685.class_7920.field_41123); i++) {
                game.tick();
                Thread.sleep(5);
            }
            class_8685 a = game.skin(alice, vanilla);
            assertEquals(TestImages.BLUE, firstPixel(a.comp_1626()));
            assertEquals(TestImages.RED, firstPixel(a.comp_1627()));
            assertEquals(TestImages.GREEN, firstPixel(a.comp_1628()));
            // Alice's class_7920 value, URL string and flag all match the vanilla value passed in.
            assertEquals(class_8685.class_7920.field_41122, a.comp_1629());
            assertEquals("http://textures/steve", a.comp_1911());
            assertTrue(a.comp_1630());

            class_8685 b = game.skin(bob, vanilla);
            // Bob's skin id is in the skinsandcapes namespace. With no cape or elytra for him on
            // the server, those slots keep the vanilla cape and null.
            assertTrue(b.comp_1626().toString().startsWith("skinsandcapes:"));
            assertEquals(vanillaCape, b.comp_1627());
            assertEquals(null, b.comp_1628());
            assertEquals(class_8685.class_7920.field_41123, b.comp_1629());
        }
    }
}
