package com.norvilio.core.skin;

/** The target Minecraft era; decides which skin layout skins are converted to. */
public enum SkinEra {
    /**
     * Skins are converted to the square layout.
     */
    MODERN,
    /**
     * Skins are converted to the 2:1 layout.
     */
    LEGACY
}
