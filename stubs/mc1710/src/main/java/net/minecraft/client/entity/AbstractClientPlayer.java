package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.Entity;

/** Stand-in for AbstractClientPlayer, the mixin's target: only the getter our code calls. */
public interface AbstractClientPlayer extends Entity {
    /** getGameProfile */
    GameProfile func_146103_bH();
}
