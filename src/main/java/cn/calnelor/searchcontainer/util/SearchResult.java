/*
 * Holds one matching container: its block position, readable type name, total matching item count
 * and number of matching slots.
 */
package cn.calnelor.searchcontainer.util;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * 单次 chunk 扫描命中的容器条目，纯数据快照。
 */
public final class SearchResult {

    private final Location location;      // 已 clone
    private final String containerTypeName;
    private final int matchCount;
    private final int slotCount;

    public SearchResult(Block block, String containerTypeName, int matchCount, int slotCount) {
        // Kept as its own copy, and getLocation hands out another copy, so callers cannot change
        // the stored position.
        this.location = block.getLocation().clone();
        this.containerTypeName = containerTypeName;
        this.matchCount = matchCount;
        this.slotCount = slotCount;
    }

    public Location getLocation() { return location.clone(); }

    public String getContainerTypeName() { return containerTypeName; }

    public int getMatchCount() { return matchCount; }

    public int getSlotCount() { return slotCount; }

    /**
     * Block coordinates are the floored parts of the stored location.
     */
    public int getX() { return location.getBlockX(); }

    public int getY() { return location.getBlockY(); }

    public int getZ() { return location.getBlockZ(); }
}
