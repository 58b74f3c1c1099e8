/*
 * Tests SkinService with an in-memory AssetLoader that records every URL asked for. A single
 * profile source supplies URLs that depend only on the nickname's first letter. It covers texture
 * sharing and release by URL, the per-slot enable switches and model detection. It also checks
 * that animated textures are re-uploaded on platform ticks only when the shown frame changes.
 */
package com.norvilio.core.resolve;

import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.http.AssetLoader;
import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.skin.SkinEra;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.core.source.ProfileResolver;
import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestPlatform;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SkinServiceTest {

    private final TestPlatform platform = new TestPlatform();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> loads = new ArrayList<>();
    /**
     * Returns null for any URL not put in files, which the tests use to stand for an absent
     * texture.
     */
    private final AssetLoader assets = url -> {
        loads.add(url);
        return files.get(url);
    };

    /** Every player's skin is "skin/<first letter>", cape "cape" and elytra "elytra". */
    private SkinService service(SkinConfig config) {
        ProfileResolver resolver = new ProfileResolver(Collections.singletonList(new com.norvilio.core.source.ProfileSource() {
            @Override
            public String name() {
                return "test";
            }

            @Override
            public int priority() {
                return 0;
            }

            @Override
            public UserProfile resolve(GameIdentity id) {
                // Alice and Anna both map to skin/A, which is what makes them share one URL.
                return new UserProfile("skin/" + id.nickname().charAt(0), "cape", "elytra", null);
            }
        }));
        return new SkinService(platform, config, resolver, assets, Runnable::run, SkinEra.MODERN);
    }

    @Test
    void playersWithTheSameUrlShareOneTextureUntilTheLastIsForgotten() {
        files.put("skin/A", TestImages.png(TestImages.skin(false)));
        SkinService service = service(SkinConfig.builder().enableCape(false).build());
        GameIdentity alice = GameIdentity.of("Alice");
        GameIdentity anna = GameIdentity.of("Anna");
        // Alice and Anna each load skin/A, but Anna's repeat request loads nothing; two loads are
        // expected with one texture, the second load reusing the existing texture.
        service.request(alice);
        service.request(anna);
        service.request(anna);
        assertEquals(1, platform.created.size());
        assertEquals(service.resolved(alice).skinTextureId(), service.resolved(anna).skinTextureId());
        assertEquals(Collections.nCopies(2, "skin/A"), loads);

        // Forgetting Alice leaves the texture open because Anna still holds it. Reloading Anna
        // loads skin/A a third time, closes the old texture and creates a new one.
        service.forget(alice);
        assertNull(service.resolved(alice));
        assertFalse(platform.created.get(0).closed);
        service.reload(anna);
        assertEquals(3, loads.size());
        assertTrue(platform.created.get(0).closed);
        assertEquals(2, platform.created.size());
        assertTrue(service.resolved(anna).hasSkin());
    }

    @Test
    void slotsFollowTheirSwitchesAndAMissingTextureLeavesOnlyItsSlotEmpty() {
        // Only skin/B and elytra exist; the cape URL loads to null, so only the cape slot is
        // empty.
        files.put("skin/B", TestImages.png(TestImages.skin(true)));
        files.put("elytra", TestImages.png(TestImages.filled(64, 32, TestImages.RED)));
        SkinService service = service(SkinConfig.builder().enableSkin(true).enableCape(true).enableElytra(true).build());
        service.request(GameIdentity.of("Bob"));
        ResolvedSkin bob = service.resolved(GameIdentity.of("Bob"));
        assertTrue(bob.hasSkin());
        assertFalse(bob.hasCape());
        assertTrue(bob.hasElytra());
        assertEquals(SkinModel.SLIM, bob.model());

        loads.clear();
        // With skin off only the cape URL is requested, since elytra stays off as in the defaults,
        // and without a skin the model falls back to WIDE.
        SkinService noSkin = service(SkinConfig.builder().enableSkin(false).build());
        noSkin.request(GameIdentity.of("Bob"));
        assertEquals(Collections.singletonList("cape"), loads);
        assertEquals(SkinModel.WIDE, noSkin.resolved(GameIdentity.of("Bob")).model());
    }

    @Test
    void animatedTexturesUploadOnTheClientTickWhenTheirFrameChanges() {
        // Two looping frames with a delay of 10, which is 100 ms each by the GIF timing the
        // decoder test shows.
        files.put("cape", TestImages.gif(64, 32, true, 10, TestImages.RED, TestImages.GREEN));
        SkinService service = service(SkinConfig.builder().build());
        service.request(GameIdentity.of("Cy"));
        TestPlatform.Texture cape = platform.created.get(0);
        // Creating the texture uploads the first frame once.
        assertEquals(1, cape.uploads);
        // The numbers fit nanoseconds with 100 ms frames. At 50 ms the frame is still 0, so there
        // is no upload; 120 ms lies in frame 1 and uploads green; 210 ms is 10 ms into the second
        // 200 ms loop, so it shows frame 0 again in red.
        platform.now = 50_000_000L;
        platform.tick();
        assertEquals(1, cape.uploads);
        platform.now = 120_000_000L;
        platform.tick();
        assertEquals(2, cape.uploads);
        assertEquals(TestImages.GREEN, cape.argb[0]);
        platform.now = 210_000_000L;
        platform.tick();
        assertEquals(TestImages.RED, cape.argb[0]);
    }
}
