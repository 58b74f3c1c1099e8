package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** Stand-in for PlayerInfo, the mixin's target: only the getter the mixin calls. */
public interface PlayerInfo {
    GameProfile getProfile();
}
