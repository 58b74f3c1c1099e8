package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for PlayerListEntry, the mixin's target: only the getter the mixin calls. */
public interface class_640 {
    /** getProfile */
    GameProfile method_2966();
}
