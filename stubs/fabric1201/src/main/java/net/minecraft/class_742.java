package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for AbstractClientPlayerEntity, the mixin's target: only the getter the mixin calls. */
public interface class_742 {
    /** getGameProfile */
    GameProfile method_7334();
}
