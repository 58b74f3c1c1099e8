package com.norvilio.core.platform;

import com.norvilio.core.skin.SkinModel;

/**
 * An immutable snapshot of a player's resolved custom textures and model. Each slot is
 * present only when the feature is enabled and that texture actually resolved. The ids are
 * the platform's opaque texture identifiers. The renderer reads one of these per player and
 * never mutates it; updates swap in a new snapshot.
 */
public final class ResolvedSkin {
    private final Object skinTextureId;
    private final Object capeTextureId;
    private final Object elytraTextureId;
    private final SkinModel model;

    /**
     * Any id may be null, meaning that slot is absent; the has* checks below test exactly that.
     */
    public ResolvedSkin(Object skinTextureId, Object capeTextureId, Object elytraTextureId, SkinModel model) {
        this.skinTextureId = skinTextureId;
        this.capeTextureId = capeTextureId;
        this.elytraTextureId = elytraTextureId;
        this.model = model;
    }

    public Object skinTextureId() { return skinTextureId; }
    public Object capeTextureId() { return capeTextureId; }
    public Object elytraTextureId() { return elytraTextureId; }
    public SkinModel model() { return model; }

    /**
     * Presence depends only on a non-null id. The model has no such check because SkinService
     * always passes a non-null one.
     */
    public boolean hasSkin() { return skinTextureId != null; }
    public boolean hasCape() { return capeTextureId != null; }
    public boolean hasElytra() { return elytraTextureId != null; }
}
