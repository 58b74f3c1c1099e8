/*
 * Builds the mod's one SkinService when Forge fires client setup and publishes it in a static
 * volatile field that the player mixins read. The constructor only registers clientSetup on the
 * mod event bus. Setup then loads or creates the JSON config, prunes the disk cache, and chains
 * the HTTP client, asset store, profile resolver and a single background loader thread into the
 * service.
 */
package com.norvilio.mc1201;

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

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge entry point. Builds the {@link SkinService} during client setup and hands it to the mixins
 * through a static holder.
 */
@Mod(SkinsAndCapes.MODID)
public final class SkinsAndCapes {
    public static final String MODID = "skinsandcapes";

    /**
     * Stays null until clientSetup finishes, so readers must treat null as not ready; volatile
     * makes the finished service visible to the threads that read it.
     */
    public static volatile SkinService SERVICE;

    public SkinsAndCapes() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        File configDir = FMLPaths.CONFIGDIR.get().toFile();
        SkinConfig config = loadConfig(new File(configDir, "skinsandcapes.json"));

        File gameDir = configDir.getParentFile();
        DiskCache cache = new DiskCache(new File(new File(gameDir, "SkinsAndCapes"), "cache"));
        // assetCacheDays is turned into milliseconds against the current wall-clock time, e.g. 7
        // days gives 7 * 86,400,000 = 604,800,000 ms.
        cache.prune(config.assetCacheDays() * 86_400_000L, System.currentTimeMillis());
        HttpClient httpClient = new HttpClient(config.userAgent());
        AssetStore assets = new AssetStore(httpClient, cache, config.cacheTtlSeconds() * 1000L, System::currentTimeMillis);
        ProfileResolver profiles = new ProfileResolver(ProfileSourceFactory.build(config, assets, httpClient));
        // Tasks given to this executor run one at a time on a single daemon thread, which does not
        // keep the JVM from exiting.
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "SkinsAndCapes-loader");
            thread.setDaemon(true);
            return thread;
        });

        SERVICE = new SkinService(new ForgePlatform(), config, profiles, assets, executor, SkinEra.MODERN);
    }

    private static SkinConfig loadConfig(File configFile) {
        try {
            if (!configFile.exists()) {
                File parent = configFile.getParentFile();
                if (parent != null) parent.mkdirs();
                Files.write(configFile.toPath(), ConfigLoader.defaultConfigJson().getBytes(StandardCharsets.UTF_8));
            }
            String json = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
            return ConfigLoader.parse(json);
        } catch (Exception exception) {
            System.err.println("[skinsandcapes] Could not read " + configFile + ", using the defaults: " + exception);
            return ConfigLoader.parse(ConfigLoader.defaultConfigJson());
        }
    }
}
