package net.minecraft.client.model;

import net.minecraft.entity.Entity;

/** Stand-in for ModelBiped: the 64x32 biped parts, posed from the limb swing and head angles. */
public class ModelBiped extends ModelBase {
    /** bipedHead, bipedBody, bipedRightArm, bipedLeftArm, bipedRightLeg, bipedLeftLeg */
    public ModelRenderer field_78116_c;
    public ModelRenderer field_78115_e;
    public ModelRenderer field_78112_f;
    public ModelRenderer field_78113_g;
    public ModelRenderer field_78123_h;
    public ModelRenderer field_78124_i;

    public ModelBiped(float scale) {
        this(scale, 0.0F, 64, 32);
    }

    public ModelBiped(float scale, float yOffset, int textureWidth, int textureHeight) {
        field_78090_t = textureWidth;
        field_78089_u = textureHeight;
        field_78116_c = part(0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, scale, 0.0F, yOffset);
        field_78115_e = part(16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, scale, 0.0F, yOffset);
        field_78112_f = part(40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, scale, -5.0F, 2.0F + yOffset);
        field_78113_g = part(40, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, scale, 5.0F, 2.0F + yOffset);
        field_78113_g.field_78809_i = true;
        field_78123_h = part(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, scale, -1.9F, 12.0F + yOffset);
        field_78124_i = part(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, scale, 1.9F, 12.0F + yOffset);
        field_78124_i.field_78809_i = true;
    }

    private ModelRenderer part(int u, int v, float x, float y, float z, int w, int h, int d, float scale,
            float pivotX, float pivotY) {
        ModelRenderer part = new ModelRenderer(this, u, v);
        part.func_78790_a(x, y, z, w, h, d, scale);
        part.func_78793_a(pivotX, pivotY, 0.0F);
        return part;
    }

    /** setRotationAngles: the head follows the view, arms and legs swing opposite each other. */
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, float scale, Entity entity) {
        field_78116_c.field_78796_g = (float) Math.toRadians(netHeadYaw);
        field_78116_c.field_78795_f = (float) Math.toRadians(headPitch);
        // A plain sine of limbSwing here; the game swings by cos(limbSwing * 0.6662) times
        // limbSwingAmount (1.4 for legs) and adds an idle arm bob from ageInTicks, which this stub
        // ignores.
        float swing = (float) Math.sin(limbSwing) * limbSwingAmount;
        field_78112_f.field_78795_f = -swing;
        field_78113_g.field_78795_f = swing;
        field_78123_h.field_78795_f = swing;
        field_78124_i.field_78795_f = -swing;
    }

    /** render: poses the parts, then draws each. */
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, float scale) {
        // Unlike the game, this stub has no headwear part and no isChild head scaling.
        func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        for (ModelRenderer part : new ModelRenderer[] {field_78116_c, field_78115_e, field_78112_f, field_78113_g,
                field_78123_h, field_78124_i}) {
            part.func_78785_a(scale);
        }
    }
}
