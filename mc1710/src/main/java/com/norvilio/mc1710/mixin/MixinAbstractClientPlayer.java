package com.norvilio.mc1710.mixin;

import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.SkinService;
import com.norvilio.mc1710.SkinsAndCapes;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives custom skins and independent capes for 1.7.10. The vanilla skin/cape pipeline runs
 * through two instance methods; overriding them at HEAD lets us inject custom textures:
 * {@code getLocationSkin()} (entity skin) and {@code getLocationCape()} (cape). The separate
 * {@code func_152122_n()} "has cape" check is forced true whenever a custom cape is resolved,
 * so that cape renders.
 *
 * Everything is null-guarded on the service, so access before it exists falls through to
 * vanilla.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayer {

	private GameIdentity skinsandcapes$identity() {
		// The Object cast compiles because this mixin is not an AbstractClientPlayer at compile
		// time; at runtime its methods run inside that class.
		GameProfile profile = ((AbstractClientPlayer) (Object) this).func_146103_bH();
		return new GameIdentity(profile.getName(), profile.getId());
	}

	@Inject(method = "getLocationSkin()Lnet/minecraft/util/ResourceLocation;", at = @At("HEAD"), cancellable = true)
	private void skinsandcapes$skin(CallbackInfoReturnable<ResourceLocation> cir) {
		SkinService service = SkinsAndCapes.SERVICE;
		if (service == null) {
			return;
		}
		GameIdentity identity = skinsandcapes$identity();
		// Only the skin hook issues the request; the cape hooks just read what is already
		// resolved, so a custom cape appears only after the skin has been asked for.
		service.request(identity);
		// Until a result exists, nothing is set and the vanilla skin is returned.
		ResolvedSkin resolved = service.resolved(identity);
		if (resolved != null && resolved.hasSkin()) {
			cir.setReturnValue((ResourceLocation) resolved.skinTextureId());
		}
	}

	@Inject(method = "getLocationCape()Lnet/minecraft/util/ResourceLocation;", at = @At("HEAD"), cancellable = true)
	private void skinsandcapes$cape(CallbackInfoReturnable<ResourceLocation> cir) {
		SkinService service = SkinsAndCapes.SERVICE;
		if (service == null) {
			return;
		}
		ResolvedSkin resolved = service.resolved(skinsandcapes$identity());
		if (resolved != null && resolved.hasCape()) {
			cir.setReturnValue((ResourceLocation) resolved.capeTextureId());
		}
	}

	@Inject(method = "func_152122_n()Z", at = @At("HEAD"), cancellable = true)
	private void skinsandcapes$hasCape(CallbackInfoReturnable<Boolean> cir) {
		SkinService service = SkinsAndCapes.SERVICE;
		if (service == null) {
			return;
		}
		ResolvedSkin resolved = service.resolved(skinsandcapes$identity());
		if (resolved != null && resolved.hasCape()) {
			// Only forced true; without a custom cape the vanilla check decides.
			cir.setReturnValue(true);
		}
	}
}
