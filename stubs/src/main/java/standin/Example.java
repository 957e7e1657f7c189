// Stand-in for the Paper server, not Paper.
package standin;

import static org.bukkit.Material.*;

import java.io.IOException;
import java.nio.file.Files;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Builds a small world, loads the plug-in and runs each argument as the player's command line. */
public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        StandInServer.StandInPlayer player = start(server);
        server.load();
        for (String line : args) {
            System.out.println("> /" + line);
            server.dispatchCommand(player, line);
            server.runTicks(20);
        }
        server.runUntilIdle();
        server.disable();
    }

    /** Chunks -16..15 on both axes, those within 3 of (0, 0) loaded; the player holds a diamond. */
    public static StandInServer.StandInPlayer start(StandInServer server) throws IOException {
        StandInWorld world = new StandInWorld("world", World.Environment.NORMAL,
                Files.createTempDirectory("world").toFile());
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) world.generate(x, z, Math.abs(x) <= 3 && Math.abs(z) <= 3);
        }
        ItemStack[] chest = {new ItemStack(DIAMOND, 64), new ItemStack(EMERALD, 5), new ItemStack(DIAMOND, 10)};
        world.addContainer(CHEST, 3, 64, 5, chest, chest);
        world.addContainer(CHEST, 4, 64, 5, new ItemStack[0], chest);
        ItemStack named = new ItemStack(DIAMOND, 3);
        ItemMeta meta = named.getItemMeta();
        meta.displayName(Component.text("宝石"));
        named.setItemMeta(meta);
        world.addContainer(BARREL, 20, 70, -3, named);
        world.addContainer(CHEST, 88, 40, 88, new ItemStack(DIAMOND, 32));
        StandInServer.StandInPlayer player = server.addPlayer("Steve", new Location(world, 8, 64, 8));
        player.getInventory().setItemInMainHand(new ItemStack(DIAMOND, 1));
        return player;
    }
}
