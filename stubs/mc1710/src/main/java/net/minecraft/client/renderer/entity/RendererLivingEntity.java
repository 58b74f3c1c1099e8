package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBase;

/** Stand-in for RendererLivingEntity: the main model it draws. */
public class RendererLivingEntity {
    /** mainModel */
    protected ModelBase field_77045_g;

    public RendererLivingEntity(ModelBase model, float shadowSize) {
        this.field_77045_g = model;
    }

    /** The launcher's: the main model. */
    public ModelBase mainModel() {
        return field_77045_g;
    }
}
