/*
 * Builds the skin service once at client start. It loads or creates the JSON config, prunes a disk
 * cache in the folder above the config directory, and chains an HTTP client, a cached asset store
 * and a priority-sorted profile resolver into a SkinService. That service loads on one daemon
 * thread and is published through SERVICE.
 */
package com.norvilio.fabric1211;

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

public final class SkinsAndCapesClient implements ClientModInitializer {
	public static final String MODID = "skinsandcapes";

	/** Set once during client init. */
	public static volatile SkinService SERVICE;

	@Override
	public void onInitializeClient() {
		File configDir = FabricLoader.getInstance().getConfigDir().toFile();
		SkinConfig config = loadConfig(new File(configDir, MODID + ".json"));

		File mcDir = configDir.getParentFile();
		DiskCache disk = new DiskCache(new File(new File(mcDir, "SkinsAndCapes"), "cache"));
		long now = System.currentTimeMillis();
		// Asset files older than the configured number of days are removed.
		disk.prune(config.assetCacheDays() * 86400000L, now);

		HttpClient http = new HttpClient(config.userAgent());
		// The TTL goes from seconds to milliseconds, so 300 s becomes 300000, and the store gets a
		// clock reference rather than a fixed time.
		AssetStore assets = new AssetStore(http, disk, config.cacheTtlSeconds() * 1000L, System::currentTimeMillis);
		ProfileResolver profiles = new ProfileResolver(ProfileSourceFactory.build(config, assets, http));

		ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "SkinsAndCapes-loader");
			// A daemon thread means a pending load never keeps the JVM from exiting.
			t.setDaemon(true);
			return t;
		});

		SERVICE = new SkinService(new FabricPlatform(), config, profiles, assets, loader, SkinEra.MODERN);
	}

	private static SkinConfig loadConfig(File file) {
		try {
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null) parent.mkdirs();
				// A missing file is seeded with the default JSON and then read back and parsed the
				// same way as an existing one.
				Files.write(file.toPath(), ConfigLoader.defaultConfigJson().getBytes(StandardCharsets.UTF_8));
			}
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return ConfigLoader.parse(json);
		} catch (Exception e) {
			// A corrupt config must never take the client down: fall back to a
			// working in-memory default instead.
			System.err.println("[skinsandcapes] Could not read " + file + ", using the defaults: " + e);
			return ConfigLoader.parse(ConfigLoader.defaultConfigJson());
		}
	}
}
