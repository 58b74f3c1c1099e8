package com.norvilio.mc1211.mixin;

import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.mc1211.SkinsAndCapes;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Swaps each player's resolved skin at {@code PlayerInfo.getSkin()}. Returns a new {@link PlayerSkin}
 * copied from the vanilla one, replacing only the skin, cape, elytra and model fields that were resolved.
 */
@Mixin(PlayerInfo.class)
public abstract class MixinPlayerInfo {

    @ModifyReturnValue(method = "getSkin", at = @At("RETURN"))
    private PlayerSkin skinsandcapes$getSkin(PlayerSkin original) {
        SkinService service = SkinsAndCapes.SERVICE;
        // getSkin can run before client setup. Until then the vanilla skin passes through
        // unchanged.
        if (service == null) return original;

        GameProfile profile = ((PlayerInfo) (Object) this).getProfile();
        GameIdentity identity = new GameIdentity(profile.getName(), profile.getId());

        // Ask the service to resolve this player.
        service.request(identity);

        ResolvedSkin resolved = service.resolved(identity);
        if (resolved == null) return original; // fail-soft: nothing resolved yet

        // The casts require the resolved texture ids to be ResourceLocations; any other type
        // throws ClassCastException here.
        ResourceLocation texture = resolved.hasSkin() ? (ResourceLocation) resolved.skinTextureId() : original.texture();
        ResourceLocation cape = resolved.hasCape() ? (ResourceLocation) resolved.capeTextureId() : original.capeTexture();
        ResourceLocation elytra = resolved.hasElytra() ? (ResourceLocation) resolved.elytraTextureId() : original.elytraTexture();
        // The model follows the skin: SLIM maps to SLIM and any other value to WIDE. Without a
        // resolved skin, vanilla's model is kept so it matches vanilla's texture.
        PlayerSkin.Model model = resolved.hasSkin()
                ? (resolved.model() == SkinModel.SLIM ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE)
                : original.model();

        return new PlayerSkin(texture, original.textureUrl(), cape, elytra, model, original.secure());
    }
}
