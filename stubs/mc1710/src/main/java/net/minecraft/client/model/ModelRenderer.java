package net.minecraft.client.model;

/** Stand-in for ModelRenderer: one model part, its box, pivot, angles and visibility. Draws nothing (no GL context here). */
public class ModelRenderer {
    /** textureOffsetX, textureOffsetY */
    public final int textureX;
    public final int textureY;
    /** mirror */
    public boolean field_78809_i;
    /** showModel */
    public boolean field_78806_j = true;
    /** rotateAngleX, Y, Z */
    public float field_78795_f;
    public float field_78796_g;
    public float field_78808_h;
    /** rotationPointX, Y, Z */
    public float field_78800_c;
    public float field_78797_d;
    public float field_78798_e;
    /** The launcher's: the box's size in pixels, or null before one is added. */
    public int[] box;

    public ModelRenderer(ModelBase model, int textureX, int textureY) {
        this.textureX = textureX;
        this.textureY = textureY;
    }

    /** addBox */
    public void func_78790_a(float x, float y, float z, int width, int height, int depth, float scale) {
        box = new int[] {width, height, depth};
    }

    /** setRotationPoint */
    public void func_78793_a(float x, float y, float z) {
        field_78800_c = x;
        field_78797_d = y;
        field_78798_e = z;
    }

    /** render: nothing to draw without a GL context. */
    public void func_78785_a(float scale) {
    }
}
