/*
 * Finds containers in loaded chunks whose contents match a template item, and lists which chunks
 * to scan. collectRadius, allLoadedCoords and radiusCoords pick only already-loaded chunks and
 * never load new ones. The two coordinate versions return plain x/z pairs and read no blocks.
 * scanChunk and scanChunks walk each chunk's tile entities and test every non-empty slot with
 * NBTMatcher.matches. Each container with at least one matching stack becomes one SearchResult.
 */
package cn.calnelor.searchcontainer.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * 容器扫描工具。
 */
public final class ContainerScanner {

    private ContainerScanner() {}

    /** 扫描单个 chunk，返回命中的容器结果列表（在 chunk 所属的 region 线程调用）。 */
    public static List<SearchResult> scanChunk(Chunk chunk, ItemStack template, MatchOptions opts) {
        // A fresh list per call, so each chunk's hits stand alone.
        List<SearchResult> out = new ArrayList<>();
        doScanChunk(chunk, template, opts, out);
        return out;
    }

    /**
     * 扫描多个 chunk。
     * <p>调用方应确保所有 chunk 可安全同步访问。
     */
    public static List<SearchResult> scanChunks(List<Chunk> chunks, ItemStack template, MatchOptions opts) {
        List<SearchResult> out = new ArrayList<>();
        // Hits from all chunks build up in one list, in chunk order.
        for (Chunk chunk : chunks) {
            doScanChunk(chunk, template, opts, out);
        }
        return out;
    }

    /**
     * 计算指定范围内已加载的 chunk 列表（不触发加载）。
     */
    public static List<Chunk> collectRadius(World world, int centerCx, int centerCz, int radius) {
        // Capacity is the full square, e.g. radius 2 gives 5 × 5 = 25, though only loaded chunks
        // are added.
        List<Chunk> out = new ArrayList<>((2 * radius + 1) * (2 * radius + 1));
        for (int cx = centerCx - radius; cx <= centerCx + radius; cx++) {
            for (int cz = centerCz - radius; cz <= centerCz + radius; cz++) {
                // Skipping unloaded positions keeps getChunkAt from loading or generating chunks.
                if (world.isChunkLoaded(cx, cz)) {
                    out.add(world.getChunkAt(cx, cz));
                }
            }
        }
        return out;
    }

    // ---------- 纯坐标 API ----------

    /**
     * 获取世界中所有已加载 chunk 的坐标，每个元素为 {chunkX, chunkZ}。
     * 方法体中不访问 block / tile entity / inventory。
     */
    public static List<int[]> allLoadedCoords(World world) {
        // Only x and z are copied out, so the returned arrays hold no chunk references.
        Chunk[] loaded = world.getLoadedChunks();
        List<int[]> out = new ArrayList<>(loaded.length);
        for (Chunk c : loaded) {
            out.add(new int[]{c.getX(), c.getZ()});
        }
        return out;
    }

    /**
     * 获取指定范围内已加载的 chunk 坐标，不触发同步加载。
     */
    public static List<int[]> radiusCoords(World world, int centerCx, int centerCz, int radius) {
        List<int[]> out = new ArrayList<>((2 * radius + 1) * (2 * radius + 1));
        for (int cx = centerCx - radius; cx <= centerCx + radius; cx++) {
            for (int cz = centerCz - radius; cz <= centerCz + radius; cz++) {
                // 只收集已加载的 chunk，避免同步加载
                if (world.isChunkLoaded(cx, cz)) {
                    // Same square walk as collectRadius, but it yields {cx, cz} pairs instead of
                    // Chunk objects.
                    out.add(new int[]{cx, cz});
                }
            }
        }
        return out;
    }

    private static void doScanChunk(Chunk chunk, ItemStack template, MatchOptions opts, List<SearchResult> out) {
        // Tile entities that are not containers are skipped.
        for (BlockState state : chunk.getTileEntities()) {
            if (state instanceof Container container) {
                // The snapshot inventory reads the contents captured in this block state, not the
                // live block.
                Inventory inv = container.getSnapshotInventory();
                int matchCount = 0;
                int matchSlots = 0;
                for (ItemStack item : inv.getContents()) {
                    // Null and air slots count as empty and are never compared.
                    if (item == null || item.getType().isAir()) continue;
                    if (NBTMatcher.matches(template, item, opts)) {
                        // matchCount adds up stack sizes and matchSlots counts stacks: matching
                        // stacks of 64 and 10 give 74 and 2.
                        matchCount += item.getAmount();
                        matchSlots++;
                    }
                }
                // A container with no matching stack adds nothing.
                if (matchCount > 0) {
                    Block block = state.getBlock();
                    out.add(new SearchResult(
                            block,
                            friendlyName(block.getType().name()),
                            matchCount,
                            matchSlots
                    ));
                }
            }
        }
    }

    /** 把原版枚举名转成好看的名字，例如 BARREL -> "Barrel"。 */
    public static String friendlyName(String materialName) {
        // e.g. "BLAST_FURNACE" becomes ["blast", "furnace"], then "Blast Furnace".
        String[] words = materialName.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder(materialName.length() + 4);
        for (String w : words) {
            // Empty pieces from doubled, leading or trailing underscores are skipped.
            if (w.isEmpty()) continue;
            sb.append(Character.toUpperCase(w.charAt(0))).append(w, 1, w.length()).append(' ');
        }
        // Drops the space added after the last word; an empty result stays empty.
        if (!sb.isEmpty()) sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
