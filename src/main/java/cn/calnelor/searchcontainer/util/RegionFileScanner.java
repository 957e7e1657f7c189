/*
 * Lists every chunk ever written to a world's region files by reading only each .mca file's
 * header, without loading chunks. It finds the dimension's region folder and keeps files named
 * r.*.mca. For each file it takes the region coordinates from the name and reads the 1024-entry
 * location table in the first 4096 bytes. Files with malformed names or short headers are skipped
 * silently; read errors are logged as warnings.
 */
package cn.calnelor.searchcontainer.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.World;

/**
 * Region 文件扫描器：通过解析 .mca 文件头，快速获取世界中所有已生成 chunk 的坐标，
 * 而无需加载任何 chunk 或遍历方块实体。
 */
public final class RegionFileScanner {

    private RegionFileScanner() {}

    /**
     * 解析指定世界目录中所有 .mca 文件，返回所有已生成的 chunk 坐标列表。
     *
     * @param world  世界
     * @param logger 用于记录警告
     * @return chunk 坐标列表，每个元素为 {chunkX, chunkZ}（世界绝对坐标）
     */
    public static List<int[]> allExistingChunkCoords(World world, Logger logger) {
        File regionDir = getRegionDir(world);
        // A missing region folder gives this empty list, never null.
        List<int[]> coords = new ArrayList<>(4096);
        if (regionDir == null || !regionDir.isDirectory()) return coords;

        File[] mcaFiles = regionDir.listFiles((dir, name) -> name.endsWith(".mca") && name.startsWith("r."));
        // listFiles returns null when the folder cannot be listed.
        if (mcaFiles == null) return coords;

        for (File mca : mcaFiles) {
            parseExistingChunks(mca, coords, logger);
        }
        return coords;
    }

    /** 根据环境定位 region 目录。 */
    private static File getRegionDir(World world) {
        File worldFolder = world.getWorldFolder();
        return switch (world.getEnvironment()) {
            // Nether and End keep their region files under DIM-1 and DIM1 in the world folder; any
            // other environment uses region directly.
            case NETHER -> new File(worldFolder, "DIM-1/region");
            case THE_END -> new File(worldFolder, "DIM1/region");
            default -> new File(worldFolder, "region");
        };
    }

    /**
     * 读取 .mca 文件的 chunk 偏移表（前 4 KiB），
     * 筛选出已写入的 chunk 坐标并追加到 out。
     */
    private static void parseExistingChunks(File mca, List<int[]> out, Logger logger) {
        // 文件名格式：r.<regionX>.<regionZ>.mca
        String name = mca.getName();
        String[] parts = name.split("\\.");
        // "r.-1.2.mca" splits on dots into four parts; fewer parts means the name is skipped.
        if (parts.length < 4) return;
        int regionX, regionZ;
        try {
            regionX = Integer.parseInt(parts[1]);
            regionZ = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return;
        }
        // A region spans 32 × 32 chunks, so r.-1.2 starts at chunk (-32, 64).
        int baseChunkX = regionX * 32;
        int baseChunkZ = regionZ * 32;

        try (RandomAccessFile raf = new RandomAccessFile(mca, "r")) {
            // A file shorter than the table is skipped without a warning.
            if (raf.length() < 4096L) return; // 文件太小，没有偏移表
            byte[] header = new byte[4096];
            raf.readFully(header);
            for (int i = 0; i < 1024; i++) {
                // 偏移表格式：3 字节 sector offset + 1 字节 sector count（大端序）
                int offset = ((header[i * 4] & 0xFF) << 16)
                        | ((header[i * 4 + 1] & 0xFF) << 8)
                        | (header[i * 4 + 2] & 0xFF);
                // A zero offset means no chunk is stored in that slot; the count byte at i*4+3 is
                // not read.
                if (offset != 0) {
                    // 索引到 chunk 坐标：localX = i % 32, localZ = i / 32
                    int localX = i & 31;
                    // Entries run x first: i = 33 gives local (1, 1) and i = 1023 gives (31, 31).
                    int localZ = i >> 5;
                    out.add(new int[]{baseChunkX + localX, baseChunkZ + localZ});
                }
            }
        } catch (Exception e) {
            // The failing file is skipped; coordinates from other files stay in out.
            if (logger != null) logger.warning("Failed to read region file " + mca.getName() + ": " + e.getMessage());
        }
    }
}
