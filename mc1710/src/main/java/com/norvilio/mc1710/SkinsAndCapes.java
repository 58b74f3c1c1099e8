/*
 * Entry point for the Forge mod. During pre-initialization it loads or creates the JSON config,
 * prunes a disk cache, wires HTTP, asset storage and profile sources together, and publishes a
 * SkinService that ModelPlayer17 reads through SERVICE. The service is given ForgePlatform for
 * game access and a single daemon worker thread.
 */
package com.norvilio.mc1710;

import com.norvilio.core.config.ConfigLoader;
import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.http.AssetStore;
import com.norvilio.core.http.DiskCache;
import com.norvilio.core.http.HttpClient;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.core.skin.SkinEra;
import com.norvilio.core.source.ProfileResolver;
import com.norvilio.core.source.ProfileSourceFactory;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@Mod(modid = SkinsAndCapes.MODID, name = "Skins & Capes", version = "1.0.0",
        acceptedMinecraftVersions = "[1.7.10]", acceptableRemoteVersions = "*")
public final class SkinsAndCapes {
    public static final String MODID = "skinsandcapes";

    /**
     * Null until preInit assigns it as its last step; volatile, so other threads see either null
     * or the fully built service.
     */
    public static volatile SkinService SERVICE;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        File configDir = event.getModConfigurationDirectory();
        SkinConfig config = loadConfig(new File(configDir, "skinsandcapes.json"));
        // Cached assets go in a SkinsAndCapes folder beside the config directory, not inside it.
        File baseDir = new File(configDir.getParentFile(), "SkinsAndCapes");
        DiskCache cache = new DiskCache(new File(baseDir, "cache"));
        // Converts days to milliseconds with a long literal, so 7 days gives 604,800,000 ms,
        // passed with the current time.
        cache.prune(config.assetCacheDays() * 86_400_000L, System.currentTimeMillis());
        HttpClient http = new HttpClient(config.userAgent());
        // The TTL is configured in seconds but the store takes milliseconds, and the clock is
        // passed as a method reference.
        AssetStore assets = new AssetStore(http, cache, config.cacheTtlSeconds() * 1000L, System::currentTimeMillis);
        ProfileResolver profiles = new ProfileResolver(ProfileSourceFactory.build(config, assets, http));
        // Daemon threads do not keep the JVM alive, so a pending load cannot hold the game open at
        // exit.
        ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "SkinsAndCapes-loader");
                thread.setDaemon(true);
                return thread;
            }
        });
        SERVICE = new SkinService(new ForgePlatform(), config, profiles, assets, worker, SkinEra.MODERN);
    }

    /**
     * When the file is missing, writes the default JSON first and creates parent folders, then
     * reads and parses the file. Any failure in writing, reading or parsing is logged to stderr
     * and the default JSON is parsed instead, so a broken file still yields a config.
     */
    private static SkinConfig loadConfig(File file) {
        try {
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();
                Files.write(file.toPath(), ConfigLoader.defaultConfigJson().getBytes(StandardCharsets.UTF_8));
            }
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return ConfigLoader.parse(json);
        } catch (Exception e) {
            System.err.println("[skinsandcapes] Could not read " + file + ", using the defaults: " + e);
            return ConfigLoader.parse(ConfigLoader.defaultConfigJson());
        }
    }
}
