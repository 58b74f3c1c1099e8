package com.norvilio.core.source;

import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.UserProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Walks the sources in ascending priority and mixes every non-empty profile
 * into one result. Errors from one source never abort the walk; they fall
 * through to the next source.
 */
public final class ProfileResolver {
    private final List<ProfileSource> sources; // ascending priority (lowest first)

    public ProfileResolver(List<ProfileSource> sources) {
        // The list is copied so later changes to the caller's list do not reach here. List.sort is
        // stable, so equal priorities keep their given order.
        List<ProfileSource> copy = new ArrayList<>(sources);
        copy.sort(Comparator.comparingInt(ProfileSource::priority));
        this.sources = copy;
    }

    /**
     * All sources are asked even when the profile already looks complete. A null result is skipped
     * like an empty one. Only Exception is caught, so an Error still propagates.
     */
    public UserProfile resolve(GameIdentity id) {
        UserProfile acc = UserProfile.empty();
        // Every source is asked in order; each non-empty result is mixed into
        // the accumulated profile.
        for (ProfileSource src : sources) {
            UserProfile p;
            try {
                p = src.resolve(id);
            } catch (Exception ignored) {
                // a failing source is skipped
                continue;
            }
            if (p != null && !p.isEmpty()) {
                acc = acc.mix(p);
            }
        }
        return acc;
    }

    public List<ProfileSource> sources() { return sources; }
}
