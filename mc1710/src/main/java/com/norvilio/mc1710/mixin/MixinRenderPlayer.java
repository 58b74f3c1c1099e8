/*
 * Runs after each RenderPlayer constructor and swaps its biped model for a fresh ModelPlayer17.
 * Afterwards the renderer's own model field and the inherited main-model field hold the same
 * object.
 */
package com.norvilio.mc1710.mixin;

import com.norvilio.mc1710.ModelPlayer17;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.RendererLivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Makes the player renderer draw {@link ModelPlayer17}, the model of the 64x64 layout every skin is converted to. */
@Mixin(RenderPlayer.class)
public abstract class MixinRenderPlayer extends RendererLivingEntity {

	@Shadow
	public ModelBiped field_77109_a;

	private MixinRenderPlayer() {
		super(null, 0.0F);
	}

	/**
	 * Injecting at RETURN lets the original constructor finish its own model assignment first, so
	 * this replacement is the one that remains.
	 */
	@Inject(method = "<init>", at = @At("RETURN"))
	private void skinsandcapes$model(CallbackInfo ci) {
		field_77109_a = new ModelPlayer17(0.0F);
		field_77045_g = field_77109_a;
	}
}
