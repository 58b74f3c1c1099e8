package standin.mc1201;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Game;

/**
 * The stand-in game for Forge 1.20.1: loads the mod as Forge does (the {@code @Mod} class of the
 * id in META-INF/mods.toml, constructed with its mod bus, then the client-setup event; the mixin
 * config named by the jar manifest's MixinConfigs), then each tick posts the client tick's START,
 * asks every player's skin, cape and model through the mixin, runs the render-thread tasks and
 * posts the client tick's END.
 */
public final class Launch {
    public static final ResourceLocation VANILLA_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final String MODS_TOML = "META-INF/mods.toml";

    private final Class<?> playerMixin;
    public final List<Object> players = new ArrayList<>();

    public Launch(File gameDir, File modJar) throws Exception {
        Game.start();
        FMLPaths.setGameDir(gameDir.toPath());
        ClassLoader loader = Game.modLoader(modJar);
        // Only the first modId in mods.toml is matched, so only that mod's @Mod class is built,
        // where Forge loads every mod the file lists.
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Game.text(loader, MODS_TOML));
        id.find();
        String mixins = Game.manifest(loader, MODS_TOML).getMainAttributes().getValue("MixinConfigs");
        playerMixin = Game.mixins(loader, mixins).get(AbstractClientPlayer.class.getName());
        IEventBus modBus = IEventBus.create();
        for (Class<?> mod : Game.annotated(loader, MODS_TOML, Mod.class)) {
            if (mod.getAnnotation(Mod.class).value().equals(id.group(1))) {
                new FMLJavaModLoadingContext(modBus);
                mod.getConstructor().newInstance();
            }
        }
        modBus.post(new FMLClientSetupEvent());
    }

    public Object player(GameProfile profile) throws Exception {
        Object player = Game.player(playerMixin, AbstractClientPlayer.class, profile);
        players.add(player);
        return player;
    }

    public ResourceLocation skin(Object player) throws Exception {
        return Game.inject(player, "getSkinTextureLocation", VANILLA_SKIN);
    }

    public ResourceLocation cape(Object player) throws Exception {
        return Game.inject(player, "getCloakTextureLocation", null);
    }

    public String model(Object player) throws Exception {
        return Game.inject(player, "getModelName", "default");
    }

    /** One game tick: client tick START, draw every player, run the render-thread tasks, client tick END. */
    public void tick() throws Exception {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Object player : players) {
            skin(player);
            cape(player);
            model(player);
        }
        Game.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public static DynamicTexture texture(ResourceLocation id) {
        return Minecraft.m_91087_().m_91097_().m_118506_(id);
    }

    public static void main(String[] args) throws Exception {
        Game.Options options = Game.Options.parse(args);
        Launch game = new Launch(options.gameDir, options.mod);
        Game.play(options, game::player, tick -> game.tick());
        for (Object player : game.players) {
            ResourceLocation skin = game.skin(player);
            ResourceLocation cape = game.cape(player);
            System.out.println(((AbstractClientPlayer) player).m_36316_().getName() + ": skin="
                    + (skin.equals(VANILLA_SKIN) ? "vanilla" : skin) + " cape=" + (cape == null ? "vanilla" : cape)
                    + " model=" + game.model(player));
            for (ResourceLocation id : new ResourceLocation[] {skin, cape}) {
                DynamicTexture texture = id == null ? null : texture(id);
                if (texture != null) {
                    System.out.println(Game.report(options.gameDir, id, texture.m_117991_().m_84982_(),
                            texture.m_117991_().m_85084_(), Game.argb(texture.m_117991_().pixels()), texture.uploads));
                }
            }
        }
    }
}
