package standin.mc1211;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Game;

/**
 * The stand-in game for NeoForge 1.21.1: loads the mod as NeoForge does (the client {@code @Mod}
 * class of the id in META-INF/neoforge.mods.toml, constructed with a real mod bus, then the
 * client-setup event; the mixin config under its {@code [[mixins]]}), then each tick posts
 * ClientTickEvent.Pre, asks every player's skin through the mixin on the player info, runs the
 * render-thread tasks and posts ClientTickEvent.Post.
 */
public final class Launch {
    public static final PlayerSkin VANILLA = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft",
            "textures/entity/player/wide/steve.png"), null, null, null, PlayerSkin.Model.WIDE, false);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    static {
        // The bus logs through Log4j's API; without an implementation its simple logger serves.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final Class<?> playerMixin;
    public final List<Object> players = new ArrayList<>();

    public Launch(File gameDir, File modJar) throws Exception {
        Game.start();
        FMLPaths.setGameDir(gameDir.toPath());
        ClassLoader loader = Game.modLoader(modJar);
        String toml = Game.text(loader, MODS_TOML);
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        id.find();
        Matcher mixins = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        mixins.find();
        playerMixin = Game.mixins(loader, mixins.group(1)).get(PlayerInfo.class.getName());
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> mod : Game.annotated(loader, MODS_TOML, Mod.class)) {
            Mod annotation = mod.getAnnotation(Mod.class);
            if (annotation.value().equals(id.group(1)) && Arrays.asList(annotation.dist()).contains(Dist.CLIENT)) {
                mod.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        modBus.post(new FMLClientSetupEvent());
    }

    public Object player(GameProfile profile) throws Exception {
        Object player = Game.player(playerMixin, PlayerInfo.class, profile);
        players.add(player);
        return player;
    }

    /** What {@code getSkin} returns, the game's own value being {@code vanilla}. */
    public PlayerSkin skin(Object player, PlayerSkin vanilla) throws Exception {
        return Game.modifyReturnValue(player, "getSkin", vanilla);
    }

    /** One game tick: ClientTickEvent.Pre, draw every player, run the render-thread tasks, ClientTickEvent.Post. */
    public void tick() throws Exception {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        for (Object player : players) {
            skin(player, VANILLA);
        }
        Game.runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static DynamicTexture texture(ResourceLocation id) {
        return Minecraft.getInstance().getTextureManager().getTexture(id);
    }

    public static void main(String[] args) throws Exception {
        Game.Options options = Game.Options.parse(args);
        Launch game = new Launch(options.gameDir, options.mod);
        Game.play(options, game::player, tick -> game.tick());
        for (Object player : game.players) {
            PlayerSkin skin = game.skin(player, VANILLA);
            System.out.println(((PlayerInfo) player).getProfile().getName()
                    + ": skin=" + (skin.texture().equals(VANILLA.texture()) ? "vanilla" : skin.texture())
                    + " cape=" + (skin.capeTexture() == null ? "vanilla" : skin.capeTexture())
                    + " elytra=" + (skin.elytraTexture() == null ? "vanilla" : skin.elytraTexture())
                    + " model=" + skin.model().name().toLowerCase());
            for (ResourceLocation id : new ResourceLocation[] {skin.texture(), skin.capeTexture(), skin.elytraTexture()}) {
                DynamicTexture texture = id == null ? null : texture(id);
                if (texture != null) {
                    System.out.println(Game.report(options.gameDir, id, texture.getPixels().getWidth(),
                            texture.getPixels().getHeight(), Game.argb(texture.getPixels().pixels()), texture.uploads));
                }
            }
        }
    }
}
