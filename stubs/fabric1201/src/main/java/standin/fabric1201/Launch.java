package standin.fabric1201;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Game;

/**
 * The stand-in game for Fabric 1.20.1: loads the mod as Fabric does (the client entrypoint and
 * mixin config named in fabric.mod.json), then each tick asks every player's skin, cape and model
 * through the mixin, runs the render-thread tasks and fires the client tick.
 */
public final class Launch {
    public static final class_2960 VANILLA_SKIN = new class_2960("minecraft", "textures/entity/player/wide/steve.png");

    private final Class<?> playerMixin;
    public final List<Object> players = new ArrayList<>();

    public Launch(File gameDir, File modJar) throws Exception {
        playerMixin = load(gameDir, modJar, class_742.class);
    }

    /**
     * Loads the mod as Fabric does: runs the client entrypoint named in its fabric.mod.json and
     * returns the mixin its mixin config lists for {@code target}.
     */
    public static Class<?> load(File gameDir, File modJar, Class<?> target) throws Exception {
        Game.start();
        FabricLoader.getInstance().setConfigDir(new File(gameDir, "config").toPath());
        ClassLoader loader = Game.modLoader(modJar);
        JsonObject meta = JsonParser.parseString(Game.text(loader, "fabric.mod.json")).getAsJsonObject();
        Class<?> mixin = Game.mixins(loader, meta.getAsJsonArray("mixins").get(0).getAsString()).get(target.getName());
        String entrypoint = meta.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        ((ClientModInitializer) Class.forName(entrypoint, true, loader).getConstructor().newInstance()).onInitializeClient();
        return mixin;
    }

    /** Fires the client tick. */
    public static void clientTick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(class_310.method_1551());
        }
    }

    public Object player(GameProfile profile) throws Exception {
        Object player = Game.player(playerMixin, class_742.class, profile);
        players.add(player);
        return player;
    }

    public class_2960 skin(Object player) throws Exception {
        return Game.inject(player, "getSkinTextureLocation", VANILLA_SKIN);
    }

    public class_2960 cape(Object player) throws Exception {
        return Game.inject(player, "getCloakTextureLocation", null);
    }

    public String model(Object player) throws Exception {
        return Game.inject(player, "getModelName", "default");
    }

    /** One game tick: draw every player, run the render-thread tasks, fire the client tick. */
    public void tick() throws Exception {
        for (Object player : players) {
            skin(player);
            cape(player);
            model(player);
        }
        Game.runTasks();
        clientTick();
    }

    public static class_1043 texture(class_2960 id) {
        return class_310.method_1551().method_1531().method_4619(id);
    }

    /** Prints a custom texture's size and uploads and writes it to a PNG in the game folder. */
    public static void report(File gameDir, class_2960 id) throws Exception {
        class_1043 texture = id == null ? null : texture(id);
        if (texture != null) {
            System.out.println(Game.report(gameDir, id, texture.method_4525().method_4307(),
                    texture.method_4525().method_4323(), Game.argb(texture.method_4525().pixels()), texture.uploads));
        }
    }

    public static void main(String[] args) throws Exception {
        Game.Options options = Game.Options.parse(args);
        Launch game = new Launch(options.gameDir, options.mod);
        Game.play(options, game::player, tick -> game.tick());
        for (Object player : game.players) {
            class_2960 skin = game.skin(player);
            class_2960 cape = game.cape(player);
            System.out.println(((class_742) player).method_7334().getName() + ": skin="
                    + (skin.equals(VANILLA_SKIN) ? "vanilla" : skin) + " cape=" + (cape == null ? "vanilla" : cape)
                    + " model=" + game.model(player));
            for (class_2960 id : new class_2960[] {skin, cape}) {
                report(options.gameDir, id);
            }
        }
    }
}
