package com.norvilio.core.source;

import com.norvilio.core.config.ConfigLoader;
import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.config.SourceConfig;
import com.norvilio.core.http.AssetLoader;
import com.norvilio.core.http.HttpClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the resolved (ascending-priority) source list from the config's loadlist and the remote
 * loadlist its {@code loadlistUrl} names.
 */
public final class ProfileSourceFactory {
    private ProfileSourceFactory() {}

    /**
     * The sources of the config's loadlist joined by those of the remote loadlist at
     * {@code loadlistUrl}, fetched once through {@code assets}, so it is cached and served from
     * the cache when offline. An unreachable or malformed remote list adds nothing.
     */
    public static List<ProfileSource> build(SkinConfig config, AssetLoader assets, HttpClient http) {
        List<SourceConfig> loadlist = new ArrayList<>(config.loadlist());
        if (config.loadlistUrl() != null) {
            try {
                loadlist.addAll(ConfigLoader.parseLoadlist(
                        new String(assets.load(config.loadlistUrl()), StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException e) {
                // the remote list can't be had: the local sources stay in force
            }
        }
        return build(loadlist, http);
    }

    public static List<ProfileSource> build(List<SourceConfig> loadlist, HttpClient http) {
        List<ProfileSource> out = new ArrayList<>();
        for (SourceConfig s : loadlist) {
            // Every type other than API becomes a DirectSource.
            switch (s.type()) {
                case API:
                    out.add(new ApiSource(s, http));
                    break;
                default:
                    out.add(new DirectSource(s));
                    break;
            }
        }
        // The sort is stable, so equal priorities keep loadlist order. An empty loadlist gives an
        // empty list, and the resolver then returns an empty profile.
        out.sort(Comparator.comparingInt(ProfileSource::priority));
        return out;
    }
}
