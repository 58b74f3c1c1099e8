package standin.mc1710;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Game;

/**
 * The stand-in game for Forge 1.7.10: loads the mod as FML does (the {@code @Mod} class of the id
 * in mcmod.info, its {@code @Mod.EventHandler} pre-init called with the event; the mixin config
 * named by the jar manifest's MixinConfigs, as a Mixin loader reads it), builds the player
 * renderer with its mixin applied, then each tick posts the client tick's START, asks every
 * player's skin and cape through the mixin, runs the render-thread tasks and posts the END.
 */
public final class Launch {
    public static final ResourceLocation VANILLA_SKIN = new ResourceLocation("minecraft", "textures/entity/steve.png");
    private static final String MOD_INFO = "mcmod.info";

    private final Class<?> playerMixin;
    public final RenderPlayer renderer;
    public final List<Object> players = new ArrayList<>();

    public Launch(File gameDir, File modJar) throws Exception {
        Game.start();
        ClassLoader loader = Game.modLoader(modJar);
        String id = JsonParser.parseString(Game.text(loader, MOD_INFO)).getAsJsonArray().get(0)
                .getAsJsonObject().get("modid").getAsString();
        Map<String, Class<?>> mixins = Game.mixins(loader,
                Game.manifest(loader, MOD_INFO).getMainAttributes().getValue("MixinConfigs"));
        playerMixin = mixins.get(AbstractClientPlayer.class.getName());
        for (Class<?> mod : Game.annotated(loader, MOD_INFO, Mod.class)) {
            if (mod.getAnnotation(Mod.class).modid().equals(id)) {
                Object instance = mod.getConstructor().newInstance();
                for (Method m : mod.getMethods()) {
                    if (m.isAnnotationPresent(Mod.EventHandler.class)
                            && m.getParameterTypes()[0] == FMLPreInitializationEvent.class) {
                        m.invoke(instance, new FMLPreInitializationEvent(new File(gameDir, "config")));
                    }
                }
            }
        }
        Class<?> rendererMixin = mixins.get(RenderPlayer.class.getName());
        if (rendererMixin == null) {
            renderer = new RenderPlayer();
        } else {
            renderer = (RenderPlayer) Game.mixedInto(rendererMixin, RenderPlayer.class);
            Game.inject(renderer, "<init>", null);
        }
    }

    public Object player(GameProfile profile) throws Exception {
        Object player = Game.player(playerMixin, AbstractClientPlayer.class, profile);
        players.add(player);
        return player;
    }

    public ResourceLocation skin(Object player) throws Exception {
        return Game.inject(player, "getLocationSkin", VANILLA_SKIN);
    }

    public ResourceLocation cape(Object player) throws Exception {
        return Game.inject(player, "getLocationCape", null);
    }

    public boolean hasCape(Object player) throws Exception {
        return Game.inject(player, "func_152122_n", false);
    }

    /** Poses the renderer's player model for {@code player}, as the renderer does before drawing it. */
    public ModelBiped pose(Object player) {
        renderer.field_77109_a.func_78087_a(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F, (Entity) player);
        return renderer.field_77109_a;
    }

    /** Whether the posed model shows its second layer (the body overlay), and its arms' width. */
    public static String describe(ModelBiped model) throws Exception {
        boolean layer;
        try {
            layer = ((ModelRenderer) model.getClass().getField("bipedBodyWear").get(model)).field_78806_j;
        } catch (NoSuchFieldException vanillaModel) {
            layer = false;
        }
        return model.getClass().getSimpleName() + " layer=" + layer + " arms=" + (model.field_78112_f.box[0] == 3 ? "slim" : "wide");
    }

    /** One game tick: client tick START, draw every player, run the render-thread tasks, client tick END. */
    public void tick() throws Exception {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Object player : players) {
            skin(player);
            cape(player);
            hasCape(player);
            pose(player);
        }
        Game.runTasks();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public static DynamicTexture texture(ResourceLocation id) {
        return Minecraft.func_71410_x().func_110434_K().func_110581_b(id);
    }

    public static void main(String[] args) throws Exception {
        Game.Options options = Game.Options.parse(args);
        Launch game = new Launch(options.gameDir, options.mod);
        Game.play(options, game::player, tick -> game.tick());
        for (Object player : game.players) {
            ResourceLocation skin = game.skin(player);
            ResourceLocation cape = game.cape(player);
            System.out.println(((AbstractClientPlayer) player).func_146103_bH().getName() + ": skin="
                    + (skin.equals(VANILLA_SKIN) ? "vanilla" : skin) + " cape=" + (cape == null ? "vanilla" : cape)
                    + " hasCape=" + game.hasCape(player) + " model=" + describe(game.pose(player)));
            for (ResourceLocation id : new ResourceLocation[] {skin, cape}) {
                DynamicTexture texture = id == null ? null : texture(id);
                if (texture != null) {
                    System.out.println(Game.report(options.gameDir, id, texture.width, texture.height,
                            texture.func_110565_c(), texture.uploads));
                }
            }
        }
    }
}
