/*
 * Injects at the head of three AbstractClientPlayer getters. Once a SkinService exists and holds a
 * result for the player's profile name and id, each getter returns the resolved skin location,
 * cape location or model name instead of the vanilla value; otherwise it falls through unchanged.
 * Only the skin getter calls request, while the cape and model getters just read whatever result
 * is already present.
 */
package com.norvilio.mc1201.mixin;

import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.mc1201.SkinsAndCapes;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the player's skin, cape and model name with the resolved ones once they are available.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayer {

    /**
     * Builds a fresh GameIdentity from the profile's name and UUID on every call, so each getter
     * call allocates one.
     */
    private GameIdentity skinsandcapes$identity() {
        GameProfile profile = ((AbstractClientPlayer) (Object) this).m_36316_();
        return new GameIdentity(profile.getName(), profile.getId());
    }

    @Inject(method = "getSkinTextureLocation()Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void skinsandcapes$skin(CallbackInfoReturnable<ResourceLocation> cir) {
        SkinService service = SkinsAndCapes.SERVICE;
        if (service == null) return;
        GameIdentity identity = skinsandcapes$identity();
        service.request(identity);
        ResolvedSkin resolved = service.resolved(identity);
        if (resolved != null && resolved.hasSkin()) {
            cir.setReturnValue((ResourceLocation) resolved.skinTextureId());
        }
    }

    @Inject(method = "getCloakTextureLocation()Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void skinsandcapes$cape(CallbackInfoReturnable<ResourceLocation> cir) {
        SkinService service = SkinsAndCapes.SERVICE;
        if (service == null) return;
        ResolvedSkin resolved = service.resolved(skinsandcapes$identity());
        if (resolved != null && resolved.hasCape()) {
            cir.setReturnValue((ResourceLocation) resolved.capeTextureId());
        }
    }

    @Inject(method = "getModelName()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void skinsandcapes$model(CallbackInfoReturnable<String> cir) {
        SkinService service = SkinsAndCapes.SERVICE;
        if (service == null) return;
        ResolvedSkin resolved = service.resolved(skinsandcapes$identity());
        if (resolved != null && resolved.hasSkin()) {
            // The model is overridden only when a skin is resolved, so it stays consistent with
            // the texture in use. SLIM maps to "slim" and any other model to "default"; without a
            // skin, the vanilla model name is kept.
            cir.setReturnValue(resolved.model() == SkinModel.SLIM ? "slim" : "default");
        }
    }
}
