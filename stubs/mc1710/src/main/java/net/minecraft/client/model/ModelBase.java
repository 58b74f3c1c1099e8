package net.minecraft.client.model;

/** Stand-in for ModelBase: texture size and the child flag. */
public abstract class ModelBase {
    /** isChild */
    public boolean field_78091_s;
    /** textureWidth */
    public int field_78090_t = 64;
    /** textureHeight */
    public int field_78089_u = 32;
}
