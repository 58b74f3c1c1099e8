package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;

/** Stand-in for RenderPlayer: vanilla's 64x32 biped as its main model and modelBipedMain. */
public class RenderPlayer extends RendererLivingEntity {
    /** modelBipedMain */
    public ModelBiped field_77109_a;

    public RenderPlayer() {
        super(new ModelBiped(0.0F), 0.5F);
        this.field_77109_a = (ModelBiped) this.field_77045_g;
    }
}
