package cn.calnelor.searchcontainer;

import static cn.calnelor.searchcontainer.util.NBTMatcher.matches;
import static org.bukkit.persistence.PersistentDataType.INTEGER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.searchcontainer.util.ContainerScanner;
import cn.calnelor.searchcontainer.util.MatchOptions;
import cn.calnelor.searchcontainer.util.RegionFileScanner;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World.Environment;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;
import standin.StandInServer;
import standin.StandInWorld;

class SearchContainerTest {
    private static final MatchOptions STRICT = new MatchOptions();
    private static final NamespacedKey KEY = new NamespacedKey("test", "key");
    private final StandInServer server = new StandInServer();
    private StandInServer.StandInPlayer player;
    private SearchContainerPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        player = Example.start(server);
        plugin = (SearchContainerPlugin) server.load();
    }

    /**
     * Five ticks between lines let a later line, such as cancel, reach a search still running; it
     * then drains the scheduler and returns every message.
     */
    private String run(String... lines) {
        for (String line : lines) {
            server.dispatchCommand(player, line);
            server.runTicks(5);
        }
        server.runUntilIdle();
        return String.join("\n", player.received);
    }

    private String last() { return player.received.get(player.received.size() - 1); }

    @Test
    void startRegistersCommandAndDisableCancelsSearches() {
        server.dispatchCommand(player, "searchcontainer world");
        // Disabling right after dispatch must cancel the world search: no completion line arrives
        // and the start line stays last.
        server.disable();
        assertFalse(run().contains("搜索完成"));
        assertTrue(last().startsWith("开始在整个世界"));
    }

    @Test
    void nearbySearchScansLoadedChunksOnly() {
        // The player is in chunk (0, 0); only the 7x7 = 49 loaded chunks are scanned, and the
        // chest at (3, 64, 5) holds 64 + 10 = 74 diamonds in 2 slots.
        assertTrue(run("sc 6").matches("(?s).*\nChest \\(3, 64, 5\\) 74 个，2 格\n搜索完成：1 个容器，共 74 个物品，扫描 49 .*"));
        assertFalse(player.getWorld().isChunkLoaded(5, 5));
    }

    @Test
    void loadedSearch() {
        assertTrue(run("sc loaded").contains("1 个容器，共 74 个物品，扫描 49 个区块"));
    }

    @Test
    void worldSearchLoadsGeneratedChunks() {
        // All 32x32 = 1024 generated chunks are scanned; the chest at (88, 40, 88) adds 32, giving
        // 74 + 32 = 106 in 2 containers.
        assertTrue(run("sc world").contains("Chest (88, 40, 88) 32 个，1 格\n搜索完成：2 个容器，共 106 个物品，扫描 1024"));
    }

    @Test
    void switchesLoosenTheMatch() {
        String out = run("sc 3 ignore-lore ignore-enchant ignore-name");
        // The barrel's diamonds carry a name, so only ignore-name finds it; the labels print as
        // name, enchant, Lore although they were typed in reverse.
        assertTrue(out.contains("忽略名称、附魔、Lore") && out.contains("Barrel (20, 70, -3) 3 个，1 格"), out);
    }

    @Test
    void progressResultsAndEmptySearch() {
        // Radius 2 gives 5x5 = 25 chunks, shown as done/25 next to a 20-cell bar.
        assertTrue(run("sc 2").matches("(?s).*\\[action bar] 搜索中 [■□]{20} \\d+/25.*搜索完成.*"));
        player.location = new Location(player.getWorld(), 5000, 64, 5000);
        // Block 5000 is chunk 312, outside the generated -16..15 area, so the none reply is
        // already last without running any ticks.
        server.dispatchCommand(player, "sc 0");
        assertEquals("没有找到装有匹配物品的容器。", last());
    }

    @Test
    void cancelStopsTheSearch() {
        // On Paper a world search needs 1024 / 16 = 64 ticks, so it is still running when cancel
        // arrives 5 ticks later.
        assertTrue(run("sc world", "sc cancel").endsWith("已取消搜索。"));
        assertTrue(server.isIdle());
    }

    @Test
    void foliaIsDetectedTheDocumentedWay() {
        assertEquals(StandInServer.FOLIA, plugin.isFolia());
    }

    @Test
    void mistakesAreAnswered() {
        server.dispatchCommand(server.console, "sc");
        assertEquals("只有玩家才能使用此命令。", server.console.received.get(0));
        // "oops" and "-1" fail the digit check and "2 world" has a mode second, so there are three
        // usage replies; cancel then has nothing to cancel.
        String out = run("sc oops", "sc -1", "sc 2 world", "sc cancel");
        assertEquals(3, out.split("用法: /sc").length - 1);
        assertEquals("你没有正在进行的搜索。", last());
        run("sc world", "sc 2", "sc cancel");
        assertTrue(out.length() < run().indexOf("你已有一个正在进行的搜索"));
        player.getInventory().setItemInMainHand(null);
        server.dispatchCommand(player, "sc");
        assertEquals("请先在主手拿着要搜索的物品。", last());
    }

    private static ItemStack diamond(Consumer<ItemMeta> edit) {
        ItemStack item = new ItemStack(Material.DIAMOND, 1);
        ItemMeta meta = item.getItemMeta();
        edit.accept(meta);
        item.setItemMeta(meta);
        return item;
    }

    private static <T> ItemStack tagged(PersistentDataType<T, T> type, T value) {
        return diamond(meta -> meta.getPersistentDataContainer().set(KEY, type, value));
    }

    @Test
    void matcherComparesMetaUnlessSwitchedOff() {
        ItemStack plain = diamond(meta -> {});
        // Different materials never match; two AIR stacks do.
        assertFalse(matches(plain, new ItemStack(Material.EMERALD, 1), STRICT));
        assertTrue(matches(new ItemStack(Material.AIR, 1), new ItemStack(Material.AIR, 1), STRICT));
        ItemStack named = diamond(meta -> meta.displayName(Component.text("宝石")));
        ItemStack sharp = diamond(meta -> meta.addEnchant(Enchantment.SHARPNESS, 1, true));
        ItemStack lore = diamond(meta -> meta.lore(List.of(Component.text("a"))));
        // Under strict options, a name, an enchantment or a lore line on either side breaks the
        // match.
        assertFalse(matches(plain, named, STRICT) || matches(sharp, plain, STRICT) || matches(lore, plain, STRICT));
        assertTrue(matches(plain, named, new MatchOptions(true, false, false)));
        assertTrue(matches(sharp, plain, new MatchOptions(false, true, false)));
        assertTrue(matches(lore, plain, new MatchOptions(false, false, true)));
        MatchOptions loose = new MatchOptions(true, true, true);
        // Even with all three switches on, custom model data and persistent data still have to
        // agree.
        assertFalse(matches(plain, diamond(meta -> meta.setCustomModelData(7)), loose));
        assertFalse(matches(plain, tagged(INTEGER, 1), loose));
    }

    @Test
    void matcherComparesPersistentData() {
        ItemStack one = tagged(INTEGER, 1);
        assertTrue(matches(one, tagged(INTEGER, 1), STRICT));
        // The same key with value 2, or with type LONG instead of INTEGER, fails.
        assertFalse(matches(one, tagged(INTEGER, 2), STRICT) || matches(one, tagged(PersistentDataType.LONG, 1L), STRICT));
        // Two separate long[] arrays with equal content match, so arrays are compared by content.
        assertTrue(matches(tagged(PersistentDataType.LONG_ARRAY, new long[] {1}),
                tagged(PersistentDataType.LONG_ARRAY, new long[] {1}), STRICT));
        // Nested: the template's keys must be in the candidate's; extra keys there pass.
        assertTrue(matches(nested(1, false), nested(1, true), STRICT));
        assertFalse(matches(nested(1, true), nested(1, false), STRICT) || matches(nested(1, false), nested(2, false), STRICT));
    }

    /**
     * Stores an inner container holding KEY (and optionally an extra key) under KEY.
     */
    private static ItemStack nested(int value, boolean extraKey) {
        PersistentDataContainer inner = diamond(meta -> {}).getItemMeta().getPersistentDataContainer()
                .getAdapterContext().newPersistentDataContainer();
        inner.set(KEY, INTEGER, value);
        if (extraKey) inner.set(new NamespacedKey("test", "extra"), INTEGER, 0);
        return tagged(PersistentDataType.TAG_CONTAINER, inner);
    }

    @Test
    void regionFilesGiveChunkCoordinates(@TempDir Path folder) throws Exception {
        byte[] header = new byte[4096];
        // The entry index is x + z*32 = 163, four bytes each, so the entry starts at 652.
        header[4 * (3 + 5 * 32) + 2] = 2; // chunk (3, 5) of its region
        Path nether = Files.createDirectories(folder.resolve("DIM-1/region"));
        // Only r.-1.-2.mca should count; the bad names and the 4095-byte file are expected to give
        // nothing.
        for (String name : List.of("r.-1.-2.mca", "r.a.b.mca", "x.0.0.mca")) {
            Files.write(nether.resolve(name), header);
        }
        Files.write(nether.resolve("r.0.0.mca"), new byte[4095]);
        Files.write(Files.createDirectories(folder.resolve("DIM1/region")).resolve("r.0.0.mca"), header);
        // Region (-1, -2) turns local chunk (3, 5) into -1*32 + 3 = -29 and -2*32 + 5 = -59.
        assertEquals("[-29, -59]", coords(folder, Environment.NETHER));
        assertEquals("[3, 5]", coords(folder, Environment.THE_END));
    }

    private static String coords(Path folder, Environment environment) {
        StringBuilder out = new StringBuilder();
        RegionFileScanner.allExistingChunkCoords(new StandInWorld("w", environment, folder.toFile()), null)
                .forEach(c -> out.append(List.of(c[0], c[1])));
        return out.toString();
    }

    @Test
    void friendlyNames() {
        assertEquals("Blast Furnace", ContainerScanner.friendlyName("BLAST_FURNACE"));
        // Underscores split words, empty pieces are dropped and each word is capitalised: "_A__B"
        // becomes "A B".
        assertEquals("A B", ContainerScanner.friendlyName("_A__B"));
    }

    @Test
    void langFillsPlaceholdersAndDrawsTheBar() {
        var lang = plugin.getLang();
        assertEquals("半径 3 区块内已加载的区块", lang.rawNamed("mode.radius", "radius", 3));
        assertEquals("&a&7" + "□".repeat(20), lang.buildBar(0, 10));
        assertEquals("&a■■■■■&7" + "□".repeat(15), lang.buildBar(1, 4));
        assertEquals("&a" + "■".repeat(20) + "&7", lang.buildBar(4, 4));
        assertEquals(lang.buildBar(4, 4), lang.buildBar(0, 0));
    }
}
