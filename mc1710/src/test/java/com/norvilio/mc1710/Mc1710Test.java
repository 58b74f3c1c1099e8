/*
 * Loads the mod through its FML 1.7.10 pre-init and mixins, serving Alice a legacy 64x32 red skin
 * and a green cape, with nothing served for Carol. It checks that Alice's skin is uploaded in
 * converted form and that only Alice has a cape. It checks that Carol falls back to the vanilla
 * skin. It also checks that the renderer draws one shared ModelPlayer17 whose parts change with
 * each player it poses.
 */
package com.norvilio.mc1710;

import com.norvilio.core.image.Images;
import com.norvilio.core.skin.SkinNormalizer;
import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestServer;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.mc1710.Launch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as FML 1.7.10 loads it, through its @Mod pre-init, its mixins and the player model. */
class Mc1710Test {

    @Test
    void skinCapeAndThePlayerModelFollowTheResolvedSkin(@TempDir File dir) throws Exception {
        BufferedImage legacy = TestImages.filled(64, 32, TestImages.RED);
        try (TestServer server = new TestServer()) {
            server.put("/skin/Alice", TestImages.png(legacy))
                    .put("/cape/Alice", TestImages.png(TestImages.filled(64, 32, TestImages.GREEN)));
            new File(dir, "config").mkdirs();
            Files.write(new File(dir, "config/skinsandcapes.json").toPath(), ("{\"loadlist\":[{\"skin\":\""
                    + server.url("/skin/{nickname}") + "\",\"cape\":\"" + server.url("/cape/{nickname}") + "\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
            Launch game = new Launch(dir, null);
            Object alice = game.player(new GameProfile(null, "Alice"));
            Object carol = game.player(new GameProfile(null, "Carol"));
            // Alice's cape is the readiness signal; nothing is served for Carol, so there is
            // nothing of hers to wait for.
            for (int i = 0; i < 400 && game.cape(alice) == null; i++) {
                game.tick();
                Thread.sleep(5);
            }
            ResourceLocation skin = game.skin(alice);
            // The expected array is built by SkinNormalizer.toModern from the served image, so the
            // uploaded texture must match the converted layout rather than the raw 64x32 pixels.
            assertArrayEquals(SkinNormalizer.toModern(Images.toPixelData(legacy)).argb(),
                    Launch.texture(skin).func_110565_c());
            assertTrue(game.hasCape(alice));
            assertFalse(game.hasCape(carol));
            assertEquals(Launch.VANILLA_SKIN, game.skin(carol));

            ModelBiped model = game.pose(alice);
            assertTrue(model instanceof ModelPlayer17);
            assertSame(model, game.renderer.mainModel());
            assertTrue(((ModelPlayer17) model).bipedBodyWear.field_78806_j);
            assertEquals(3, model.field_78112_f.box[0]);
            assertEquals(48, model.field_78113_g.textureY);

            // Carol's pose result is ignored and the asserts read the object returned for Alice.
            // The changed values therefore show that the renderer reuses one model instance and
            // rewrites it for each player.
            game.pose(carol);
            assertFalse(((ModelPlayer17) model).bipedBodyWear.field_78806_j);
            assertEquals(4, model.field_78112_f.box[0]);
            assertTrue(model.field_78113_g.field_78809_i);
            assertEquals(16, model.field_78113_g.textureY);
        }
    }
}
