/*
 * Intercepts three player lookups (skin texture, cape texture and model name) at their start and
 * substitutes values from the shared SkinService when it holds a resolved entry. Only the skin
 * hook calls request, so skin lookups start resolution, while the cape and model hooks just read
 * whatever resolved currently returns. Until SERVICE is set or a result is ready, each hook leaves
 * the callback untouched and the original method runs.
 */
package com.norvilio.fabric1201.mixin;

import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.fabric1201.SkinsAndCapesClient;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_2960;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides a player's skin, cape and model with the resolved custom skin. Only overrides
 * once the custom skin is ready — so players with no entry keep their vanilla skin.
 */
@Mixin(class_742.class)
public abstract class MixinAbstractClientPlayer {

    /**
     * Each hook call builds a fresh GameIdentity from the profile name and id of the player this
     * mixin is applied to.
     */
    private GameIdentity skinsandcapes$identity() {
        GameProfile profile = ((class_742) (Object) this).method_7334();
        return new GameIdentity(profile.getName(), profile.getId());
    }

    @Inject(method = "getSkinTextureLocation()Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void skinsandcapes$skin(CallbackInfoReturnable<class_2960> cir) {
        SkinService service = SkinsAndCapesClient.SERVICE;
        if (service == null) return;
        GameIdentity id = skinsandcapes$identity();
        // request comes before resolved so the first lookup schedules loading; while nothing is
        // resolved, the original method answers and a later call picks up the result.
        service.request(id);
        ResolvedSkin resolved = service.resolved(id);
        if (resolved != null && resolved.hasSkin()) {
            // The id is cast to class_2960, so it must be the id type that this platform's
            // textures return.
            cir.setReturnValue((class_2960) resolved.skinTextureId());
        }
    }

    @Inject(method = "getCloakTextureLocation()Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void skinsandcapes$cape(CallbackInfoReturnable<class_2960> cir) {
        SkinService service = SkinsAndCapesClient.SERVICE;
        if (service == null) return;
        // This hook never calls request, so it depends on resolution having been started
        // elsewhere, such as the skin hook.
        ResolvedSkin resolved = service.resolved(skinsandcapes$identity());
        if (resolved != null && resolved.hasCape()) {
            cir.setReturnValue((class_2960) resolved.capeTextureId());
        }
    }

    @Inject(method = "getModelName()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void skinsandcapes$model(CallbackInfoReturnable<String> cir) {
        SkinService service = SkinsAndCapesClient.SERVICE;
        if (service == null) return;
        ResolvedSkin resolved = service.resolved(skinsandcapes$identity());
        if (resolved != null && resolved.hasSkin()) {
            // The override depends on hasSkin, not on the model, so a slim model is never forced
            // onto a vanilla skin; any model other than SLIM maps to "default".
            cir.setReturnValue(resolved.model() == SkinModel.SLIM ? "slim" : "default");
        }
    }
}
