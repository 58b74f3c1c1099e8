package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

/** Stand-in for AbstractClientPlayer, the mixin's target: only the getter the mixin calls. */
public interface AbstractClientPlayer {
    /** getGameProfile */
    GameProfile m_36316_();
}
