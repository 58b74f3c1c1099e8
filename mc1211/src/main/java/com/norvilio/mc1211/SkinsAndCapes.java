/*
 * Client-only mod entry point that wires up the skin resolver when the game starts. The
 * constructor registers clientSetup on the mod event bus. Setup loads the JSON config, prunes the
 * disk cache, and builds the HTTP client, asset store, profile resolver and a loader thread. It
 * then publishes the finished SkinService in SERVICE.
 */
package com.norvilio.mc1211;

import com.norvilio.core.config.ConfigLoader;
import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.http.AssetStore;
import com.norvilio.core.http.DiskCache;
import com.norvilio.core.http.HttpClient;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.core.skin.SkinEra;
import com.norvilio.core.source.ProfileResolver;
import com.norvilio.core.source.ProfileSourceFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

@Mod(value = SkinsAndCapes.MODID, dist = Dist.CLIENT)
public final class SkinsAndCapes {
    public static final String MODID = "skinsandcapes";

    /**
     * The wired resolver service, read by the player-info mixin on the render path;
     * null until client setup has run.
     */
    public static volatile SkinService SERVICE;

    public SkinsAndCapes(IEventBus modEventBus) {
        modEventBus.addListener(this::clientSetup);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        File configDir = FMLPaths.CONFIGDIR.get().toFile();
        SkinConfig config = loadConfig(new File(configDir, MODID + ".json"));
        // The cache folder sits beside the config folder, under its parent directory.
        File cacheDir = new File(configDir.getParentFile(), "SkinsAndCapes");

        DiskCache diskCache = new DiskCache(new File(cacheDir, "cache"));
        // Converts days to milliseconds; the L suffixes keep the product a long, so 30 days gives
        // 2,592,000,000 ms, which is larger than an int can hold.
        diskCache.prune(config.assetCacheDays() * 24L * 60L * 60L * 1000L, System.currentTimeMillis());

        HttpClient http = new HttpClient(config.userAgent());
        // Converts the TTL from seconds to milliseconds, so 600 seconds becomes 600,000 ms.
        AssetStore assets = new AssetStore(http, diskCache, config.cacheTtlSeconds() * 1000L, System::currentTimeMillis);
        ProfileResolver profiles = new ProfileResolver(ProfileSourceFactory.build(config, assets, http));
        // A single thread runs the loading tasks one at a time; as a daemon it does not keep the
        // JVM alive at exit.
        ExecutorService ioExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "SkinsAndCapes-loader");
            t.setDaemon(true);
            return t;
        });

        // This is assigned last, so readers of the volatile field see either null or a fully built
        // service.
        SERVICE = new SkinService(new NeoPlatform(), config, profiles, assets, ioExecutor, SkinEra.MODERN);
    }

    private static SkinConfig loadConfig(File file) {
        try {
            // If the file is missing, the defaults are written to it first, so the same
            // read-and-parse path handles both cases.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();
                Files.write(file.toPath(),
                        ConfigLoader.defaultConfigJson().getBytes(StandardCharsets.UTF_8));
            }
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return ConfigLoader.parse(json);
        } catch (Exception e) {
            // Config must never break the client — fall back to defaults.
            System.err.println("[skinsandcapes] Could not read " + file + ", using the defaults: " + e);
            // Any failure to create, read or parse the file ends here.
            return ConfigLoader.parse(ConfigLoader.defaultConfigJson());
        }
    }
}
