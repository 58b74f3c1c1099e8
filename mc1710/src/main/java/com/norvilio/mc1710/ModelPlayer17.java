/*
 * Builds every limb variant once in the constructor. On each pose call, applyModel picks the
 * active set, the overlays are shown or hidden, ModelBiped poses the chosen limbs, and each limb's
 * pose is then copied onto its overlay. Rendering draws the base model through the superclass and
 * then the five overlays. Because the selection lives in fields of the model, it is rewritten on
 * every pose call, so no choice made for one entity carries over to the next.
 */
package com.norvilio.mc1710;

import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.skin.SkinModel;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

import org.lwjgl.opengl.GL11;

/**
 * A {@link ModelBiped} with 64x64 second-layer overlays and wide/slim arms. On every
 * {@code setRotationAngles} it resolves the rendered player's skin and swaps in the matching
 * limbs, falling back to the legacy geometry when no skin is resolved.
 */
public class ModelPlayer17 extends ModelBiped {
    /**
     * Overlay parts drawn over the base limbs by the render override; applyModel reassigns the two
     * arm overlays, and the other three are built once in the constructor.
     */
    public ModelRenderer bipedBodyWear;
    public ModelRenderer bipedLeftArmwear;
    public ModelRenderer bipedRightArmwear;
    public ModelRenderer bipedLeftLegwear;
    public ModelRenderer bipedRightLegwear;

    /**
     * Wide arms are 4 units across with pivot height 2.0. Their armwear copies use the same boxes
     * inflated by 0.25, at texture offsets 16 rows below (right) or 16 columns right (left) of the
     * base arm.
     */
    private final ModelRenderer wideRightArm = new ModelRenderer(this, 40, 16);
    private final ModelRenderer wideLeftArm;
    private final ModelRenderer wideRightArmwear;
    private final ModelRenderer wideLeftArmwear;
    /**
     * Slim arms are 3 units wide with pivot height 2.5 instead of 2.0. The right arm's box starts
     * at -2 rather than -3, so around pivot -5 it spans -7 to -4 and keeps the same inner edge at
     * -4 as the wide arm's -8 to -4.
     */
    private final ModelRenderer slimRightArm;
    private final ModelRenderer slimLeftArm;
    private final ModelRenderer slimRightArmwear;
    private final ModelRenderer slimLeftArmwear;
    /**
     * Legacy left limbs reuse the right limbs' texture offsets (40,16 for the arm, 0,16 for the
     * leg) and set field_78809_i. The modern left limbs read their own regions at row 48.
     */
    private final ModelRenderer legacyLeftArm;
    private final ModelRenderer legacyLeftLeg;
    private final ModelRenderer modernLeftLeg;

    public ModelPlayer17(float scale) {
        super(scale, 0.0F, 64, 64);

        wideRightArm.func_78790_a(-3.0F, -2.0F, -2.0F, 4, 12, 4, scale);
        wideRightArm.func_78793_a(-5.0F, 2.0F, 0.0F);
        wideLeftArm = new ModelRenderer(this, 32, 48);
        wideLeftArm.func_78790_a(-1.0F, -2.0F, -2.0F, 4, 12, 4, scale);
        wideLeftArm.func_78793_a(5.0F, 2.0F, 0.0F);
        wideRightArmwear = new ModelRenderer(this, 40, 32);
        wideRightArmwear.func_78790_a(-3.0F, -2.0F, -2.0F, 4, 12, 4, scale + 0.25F);
        wideRightArmwear.func_78793_a(-5.0F, 2.0F, 0.0F);
        wideLeftArmwear = new ModelRenderer(this, 48, 48);
        wideLeftArmwear.func_78790_a(-1.0F, -2.0F, -2.0F, 4, 12, 4, scale + 0.25F);
        wideLeftArmwear.func_78793_a(5.0F, 2.0F, 0.0F);

        slimRightArm = new ModelRenderer(this, 40, 16);
        slimRightArm.func_78790_a(-2.0F, -2.0F, -2.0F, 3, 12, 4, scale);
        slimRightArm.func_78793_a(-5.0F, 2.5F, 0.0F);
        slimLeftArm = new ModelRenderer(this, 32, 48);
        slimLeftArm.func_78790_a(-1.0F, -2.0F, -2.0F, 3, 12, 4, scale);
        slimLeftArm.func_78793_a(5.0F, 2.5F, 0.0F);
        slimRightArmwear = new ModelRenderer(this, 40, 32);
        slimRightArmwear.func_78790_a(-2.0F, -2.0F, -2.0F, 3, 12, 4, scale + 0.25F);
        slimRightArmwear.func_78793_a(-5.0F, 2.5F, 0.0F);
        slimLeftArmwear = new ModelRenderer(this, 48, 48);
        slimLeftArmwear.func_78790_a(-1.0F, -2.0F, -2.0F, 3, 12, 4, scale + 0.25F);
        slimLeftArmwear.func_78793_a(5.0F, 2.5F, 0.0F);

        legacyLeftArm = new ModelRenderer(this, 40, 16);
        legacyLeftArm.field_78809_i = true;
        legacyLeftArm.func_78790_a(-1.0F, -2.0F, -2.0F, 4, 12, 4, scale);
        legacyLeftArm.func_78793_a(5.0F, 2.0F, 0.0F);

        legacyLeftLeg = new ModelRenderer(this, 0, 16);
        legacyLeftLeg.field_78809_i = true;
        legacyLeftLeg.func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, scale);
        legacyLeftLeg.func_78793_a(1.9F, 12.0F, 0.0F);

        modernLeftLeg = new ModelRenderer(this, 16, 48);
        modernLeftLeg.func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, scale);
        modernLeftLeg.func_78793_a(1.9F, 12.0F, 0.0F);

        // Body and leg overlays take their texture from rows 32 and 48 and are inflated by 0.25,
        // so they enclose the base boxes at the same pivots.
        bipedBodyWear = new ModelRenderer(this, 16, 32);
        bipedBodyWear.func_78790_a(-4.0F, 0.0F, -2.0F, 8, 12, 4, scale + 0.25F);
        bipedBodyWear.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedRightLegwear = new ModelRenderer(this, 0, 32);
        bipedRightLegwear.func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, scale + 0.25F);
        bipedRightLegwear.func_78793_a(-1.9F, 12.0F, 0.0F);
        bipedLeftLegwear = new ModelRenderer(this, 0, 48);
        bipedLeftLegwear.func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, scale + 0.25F);
        bipedLeftLegwear.func_78793_a(1.9F, 12.0F, 0.0F);

        // Starts in the no-skin state: wide right arm, legacy left arm and leg, and wide arm
        // overlays.
        applyModel(false, false);
    }

    /** Selects legacy or modern left limbs and the wide or slim arms and arm overlays. */
    private void applyModel(boolean wear, boolean slim) {
        // With wear false, the legacy left limbs and the wide right arm are chosen whatever slim
        // is; with wear true, slim picks the 3-wide arms and false picks the 4-wide ones. The arm
        // overlays follow slim alone, but the pose override hides them whenever wear is false.
        this.field_78112_f = (wear && slim) ? slimRightArm : wideRightArm;
        this.field_78113_g = !wear ? legacyLeftArm : (slim ? slimLeftArm : wideLeftArm);
        this.field_78124_i = wear ? modernLeftLeg : legacyLeftLeg;
        this.bipedRightArmwear = slim ? slimRightArmwear : wideRightArmwear;
        this.bipedLeftArmwear = slim ? slimLeftArmwear : wideLeftArmwear;
    }

    /**
     * Copies all six pose values, so an overlay moves exactly like the part it covers; this is
     * only correct after the superclass has posed the limbs.
     */
    private static void copyAngles(ModelRenderer from, ModelRenderer to) {
        to.field_78795_f = from.field_78795_f;
        to.field_78796_g = from.field_78796_g;
        to.field_78808_h = from.field_78808_h;
        to.field_78800_c = from.field_78800_c;
        to.field_78797_d = from.field_78797_d;
        to.field_78798_e = from.field_78798_e;
    }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, float scale, Entity entity) {
        // Both flags start false, so non-players, a SERVICE not yet set by preInit, a null result
        // or a skin without hasSkin() all get the legacy layout with overlays hidden.
        boolean slim = false;
        boolean wear = false;
        if (entity instanceof AbstractClientPlayer && SkinsAndCapes.SERVICE != null) {
            GameProfile profile = ((AbstractClientPlayer) entity).func_146103_bH();
            ResolvedSkin resolved = SkinsAndCapes.SERVICE
                    .resolved(new GameIdentity(profile.getName(), profile.getId()));
            if (resolved != null && resolved.hasSkin()) {
                wear = true;
                // Only a SLIM model sets slim; any other model value keeps the wide arms.
                slim = resolved.model() == SkinModel.SLIM;
            }
        }
        // Limbs must be selected before the superclass call, because that call poses whichever
        // parts the inherited fields reference at that moment.
        applyModel(wear, slim);
        // Visibility is reset for every entity, so overlays switched on for one skinned player are
        // not left on for the next entity.
        this.bipedBodyWear.field_78806_j = wear;
        this.bipedLeftArmwear.field_78806_j = wear;
        this.bipedRightArmwear.field_78806_j = wear;
        this.bipedLeftLegwear.field_78806_j = wear;
        this.bipedRightLegwear.field_78806_j = wear;
        super.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        // The limb fields are read after applyModel, so each overlay copies the pose of whichever
        // variant was chosen for this entity.
        copyAngles(this.field_78124_i, this.bipedLeftLegwear);
        copyAngles(this.field_78123_h, this.bipedRightLegwear);
        copyAngles(this.field_78113_g, this.bipedLeftArmwear);
        copyAngles(this.field_78112_f, this.bipedRightArmwear);
        copyAngles(this.field_78115_e, this.bipedBodyWear);
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        // Push and pop keep the overlay transform, including the halving below, from affecting
        // later rendering.
        GL11.glPushMatrix();
        // When field_78091_s is set, the overlays are halved and shifted by 24 * scale in the
        // halved space; with scale 0.0625 that shift is 1.5.
        if (this.field_78091_s) {
            GL11.glScalef(0.5F, 0.5F, 0.5F);
            GL11.glTranslatef(0.0F, 24.0F * scale, 0.0F);
        }
        this.bipedLeftLegwear.func_78785_a(scale);
        this.bipedRightLegwear.func_78785_a(scale);
        this.bipedLeftArmwear.func_78785_a(scale);
        this.bipedRightArmwear.func_78785_a(scale);
        this.bipedBodyWear.func_78785_a(scale);
        GL11.glPopMatrix();
    }
}
