package standin.fabric1211;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2960;
import net.minecraft.class_640;
import net.minecraft.class_8685;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Game;

/**
 * The stand-in game for Fabric 1.21.1: loads the mod as Fabric does, then each tick asks every
 * player's skin through the mixin on the player info, runs the render-thread tasks and fires the
 * client tick.
 */
public final class Launch {
    public static final class_8685 VANILLA = new class_8685(class_2960.method_60655("minecraft",
            "textures/entity/player/wide/steve.png"), null, null, null, class_8685.class_7920.field_41123, false);

    private final Class<?> playerMixin;
    public final List<Object> players = new ArrayList<>();

    public Launch(File gameDir, File modJar) throws Exception {
        playerMixin = standin.fabric1201.Launch.load(gameDir, modJar, class_640.class);
    }

    public Object player(GameProfile profile) throws Exception {
        Object player = Game.player(playerMixin, class_640.class, profile);
        players.add(player);
        return player;
    }

    /** What {@code getSkin} returns, the game's own value being {@code vanilla}. */
    public class_8685 skin(Object player, class_8685 vanilla) throws Exception {
        return Game.modifyReturnValue(player, "getSkin", vanilla);
    }

    /** One game tick: draw every player, run the render-thread tasks, fire the client tick. */
    public void tick() throws Exception {
        for (Object player : players) {
            skin(player, VANILLA);
        }
        Game.runTasks();
        standin.fabric1201.Launch.clientTick();
    }

    public static void main(String[] args) throws Exception {
        Game.Options options = Game.Options.parse(args);
        Launch game = new Launch(options.gameDir, options.mod);
        Game.play(options, game::player, tick -> game.tick());
        for (Object player : game.players) {
            class_8685 skin = game.skin(player, VANILLA);
            System.out.println(((class_640) player).method_2966().getName()
                    + ": skin=" + (skin.comp_1626().equals(VANILLA.comp_1626()) ? "vanilla" : skin.comp_1626())
                    + " cape=" + (skin.comp_1627() == null ? "vanilla" : skin.comp_1627())
                    + " elytra=" + (skin.comp_1628() == null ? "vanilla" : skin.comp_1628())
                    + " model=" + (skin.comp_1629() == class_8685.class_7920.field_41122 ? "slim" : "wide"));
            for (class_2960 id : new class_2960[] {skin.comp_1626(), skin.comp_1627(), skin.comp_1628()}) {
                standin.fabric1201.Launch.report(options.gameDir, id);
            }
        }
    }
}
