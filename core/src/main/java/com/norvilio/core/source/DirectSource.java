package com.norvilio.core.source;

import com.norvilio.core.config.SourceConfig;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.UserProfile;
import com.norvilio.core.skin.SkinModel;

/**
 * Loadlist entry pointing straight at asset URLs: no request is made here,
 * the templates are expanded and the skin model comes from the config.
 */
public final class DirectSource implements ProfileSource {
    private final SourceConfig config;

    public DirectSource(SourceConfig config) { this.config = config; }

    @Override public String name() { return config.name(); }
    @Override public int priority() { return config.priority(); }

    @Override
    public UserProfile resolve(GameIdentity id) {
        // Each template expands on its own. A null template, or one needing a UUID the identity
        // lacks, leaves only that URL null. No I/O happens here, so nothing checked is thrown.
        return new UserProfile(
                UrlTemplate.expand(config.skinTemplate(), id),
                UrlTemplate.expand(config.capeTemplate(), id),
                UrlTemplate.expand(config.elytraTemplate(), id),
                SkinModel.fromName(config.modelName()));
    }
}
