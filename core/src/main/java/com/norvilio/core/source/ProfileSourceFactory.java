package com.norvilio.core.source;

import com.norvilio.core.config.SourceConfig;
import com.norvilio.core.http.HttpClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the resolved (ascending-priority) source list. Every source comes
 * from the given loadlist.
 */
public final class ProfileSourceFactory {
    private ProfileSourceFactory() {}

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
