/*
 * Holds a player's skin, cape and elytra URLs plus a model, any of which may be null. Profiles
 * from several sources are layered with mix, where each null field is filled from a lower-priority
 * profile.
 */
package com.norvilio.core.resolve;

import com.norvilio.core.skin.SkinModel;

/**
 * A player's resolved texture URLs and model, as built by a
 * {@link com.norvilio.core.source.ProfileResolver}.
 */
public final class UserProfile {

    /**
     * Every empty() call returns this one all-null instance; its fields are final, so no caller
     * can change it.
     */
    private static final UserProfile EMPTY = new UserProfile(null, null, null, null);

    private final String skinUrl;
    private final String capeUrl;
    private final String elytraUrl;
    private final SkinModel model; // nullable

    public UserProfile(String skinUrl, String capeUrl, String elytraUrl, SkinModel model) {
        this.skinUrl = skinUrl;
        this.capeUrl = capeUrl;
        this.elytraUrl = elytraUrl;
        this.model = model;
    }

    public static UserProfile empty() {
        return EMPTY;
    }

    public String skinUrl() {
        return skinUrl;
    }

    public String capeUrl() {
        return capeUrl;
    }

    public String elytraUrl() {
        return elytraUrl;
    }

    public SkinModel model() {
        return model;
    }

    public boolean hasSkin() {
        return skinUrl != null;
    }

    public boolean hasCape() {
        return capeUrl != null;
    }

    public boolean hasElytra() {
        return elytraUrl != null;
    }

    /**
     * A profile holding only a model is not empty, even though hasSkin, hasCape and hasElytra are
     * all false.
     */
    public boolean isEmpty() {
        return skinUrl == null && capeUrl == null && elytraUrl == null && model == null;
    }

    /** Fill this profile's missing fields from a lower-priority one. */
    public UserProfile mix(UserProfile lower) {
        // A null lower profile returns this same object, not a copy.
        if (lower == null) {
            return this;
        }
        // Each field is chosen on its own: skin "a" with a null cape, mixed with a lower profile
        // of skin "b" and cape "c", gives skin "a" and cape "c".
        return new UserProfile(
                skinUrl != null ? skinUrl : lower.skinUrl,
                capeUrl != null ? capeUrl : lower.capeUrl,
                elytraUrl != null ? elytraUrl : lower.elytraUrl,
                model != null ? model : lower.model);
    }
}
