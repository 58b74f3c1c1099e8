/*
 * Starts the mod on the client by reading or creating a JSON config in Fabric's config directory.
 * It builds a disk cache, an HTTP client, an asset store and a profile resolver from that config,
 * then publishes a SkinService in a static volatile field. The field stays null until
 * onInitializeClient finishes, so readers such as the player mixin must null-check it and skip
 * their override until then. Background loading uses one daemon thread, which does not keep the
 * JVM alive at exit.
 */
package com.norvilio.fabric1201;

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

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric client entry point for 1.20.1. Builds the shared {@link SkinService}; the mixin
 * overrides the player's skin/cape before the vanilla lookup runs.
 */
public final class SkinsAndCapesClient implements ClientModInitializer {

    /**
     * This is the base name of the config file, which gives skinsandcapes.json.
     */
    public static final String MODID = "skinsandcapes";

    /** The shared core service, consulted by {@code MixinAbstractClientPlayer}. */
    public static volatile SkinService SERVICE = null;

    @Override
    public void onInitializeClient() {
        File cfgDir = FabricLoader.getInstance().getConfigDir().toFile();
        SkinConfig config = loadConfig(new File(cfgDir, MODID + ".json"));

        // The work directory sits in the config directory's parent, beside the config directory
        // rather than inside it.
        File workDir = new File(cfgDir.getParentFile(), "SkinsAndCapes");
        DiskCache cache = new DiskCache(new File(workDir, "cache"));
        // Days become milliseconds at 86,400,000 per day, so 7 days gives 604,800,000; the long
        // literal makes the multiplication happen in long arithmetic.
        cache.prune(config.assetCacheDays() * 86_400_000L, System.currentTimeMillis());
        HttpClient http = new HttpClient(config.userAgent());
        // The clock is passed as a method reference, so the store reads the current time each time
        // it is used rather than one fixed value.
        AssetStore assets = new AssetStore(http, cache,
                config.cacheTtlSeconds() * 1000L, System::currentTimeMillis);
        ProfileResolver resolver = new ProfileResolver(
                ProfileSourceFactory.build(config, assets, http));
        // With a single thread, queued loads run one at a time in submission order.
        ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "SkinsAndCapes-loader");
            t.setDaemon(true);
            return t;
        });

        SERVICE = new SkinService(new FabricPlatform(), config, resolver, assets, loader,
                SkinEra.MODERN);
    }

    /**
     * When the file is absent, the default JSON is written first so a first run leaves an editable
     * config, and the file is then parsed. Any I/O or parse failure is printed to stderr and
     * replaced by the parsed defaults instead of being thrown.
     */
    private static SkinConfig loadConfig(File file) {
        try {
            if (!file.exists()) {
                File parent = file.getParentFile();
                // mkdirs' result is ignored; if the directory cannot be made, Files.write throws
                // and the catch falls back to defaults.
                if (parent != null) parent.mkdirs();
                Files.write(file.toPath(), ConfigLoader.defaultConfigJson()
                        .getBytes(StandardCharsets.UTF_8));
            }
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return ConfigLoader.parse(json);
        } catch (Exception e) {
            System.err.println("[skinsandcapes] Could not read " + file + ", using the defaults: " + e);
            return ConfigLoader.parse(ConfigLoader.defaultConfigJson());
        }
    }
}
