package com.norvilio.core.skin;

/** What a texture is: a skin, a cape or an elytra. */
public enum TextureKind {
    /**
     * Only a skin carries a model; a cape or elytra is used whole, without layout conversion.
     */
    SKIN,
    CAPE,
    ELYTRA
}
