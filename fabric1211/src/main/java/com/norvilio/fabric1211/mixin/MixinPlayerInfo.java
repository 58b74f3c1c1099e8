package com.norvilio.fabric1211.mixin;

import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.fabric1211.SkinsAndCapesClient;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_2960;
import net.minecraft.class_640;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Overrides vanilla's skin lookup with our resolved one per player. Each part of the returned skin
 *  (texture, cape, elytra, model) is rebuilt from whichever half we override. */
@Mixin(class_640.class)
public abstract class MixinPlayerInfo {

    @ModifyReturnValue(method = "getSkin", at = @At("RETURN"))
    private class_8685 skinsandcapes$getSkin(class_8685 original) {
        SkinService service = SkinsAndCapesClient.SERVICE;
        if (service == null) return original; // safety net — if the client hook didn't run somehow, don't crash
        GameProfile profile = ((class_640) (Object) this).method_2966();
        GameIdentity id = new GameIdentity(profile.getName(), profile.getId());
        // The request is made on every call, before the lookup, so a player with no entry yet
        // still gets one asked for.
        service.request(id);
        ResolvedSkin resolved = service.resolved(id);
        // No resolved entry yet → vanilla skin, unchanged.
        if (resolved == null) return original;

        // Fall back to vanilla's own slot rather than silently blanking out a real skin/cape/elytra if one wasn't resolved.
        class_2960 body = resolved.hasSkin() ? (class_2960) resolved.skinTextureId() : original.comp_1626();
        class_2960 cape = resolved.hasCape() ? (class_2960) resolved.capeTextureId() : original.comp_1627();
        class_2960 elytra = resolved.hasElytra() ? (class_2960) resolved.elytraTextureId() : original.comp_1628();
        // The model follows the body texture. With no resolved skin, vanilla's model stays with
        // vanilla's texture. Otherwise only SLIM picks the slim value, and every other model picks
        // the other one.
        class_8685.class_7920 model = !resolved.hasSkin()
                ? original.comp_1629()
                : resolved.model() == SkinModel.SLIM ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123;

        // The second and last components are always passed through from the original unchanged.
        return new class_8685(body, original.comp_1911(), cape, elytra, model, original.comp_1630());
    }
}
