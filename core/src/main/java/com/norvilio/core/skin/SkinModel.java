package com.norvilio.core.skin;

import java.util.Locale;

/** The two vanilla player model variants. */
public enum SkinModel {
    WIDE,
    SLIM;

    /** The vanilla profile-JSON {@code model} value for this variant. */
    public String vanillaName() {
        // Every value other than SLIM, that is WIDE, maps to "default".
        return this == SLIM ? "slim" : "default";
    }

    public static SkinModel fromName(String name) {
        if (name == null) {
            return null;
        }
        // Case and surrounding spaces are ignored, so " Alex " gives SLIM.
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.equals("slim") || n.equals("thin") || n.equals("alex")) {
            return SLIM;
        }
        if (n.equals("default") || n.equals("wide") || n.equals("classic") || n.equals("steve")) {
            return WIDE;
        }
        // Unknown names give null, which lets a skin fall back to detection.
        return null;
    }
}
