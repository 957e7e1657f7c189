// Stand-in for the Paper server, not Paper.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Chunks in memory; each generated chunk is marked in its region file's header. */
public final class StandInWorld implements World {
    private final String name;
    private final Environment environment;
    private final File folder;
    private final Map<List<Integer>, StandInChunk> chunks = new HashMap<>();
    private final Set<List<Integer>> loaded = new HashSet<>();

    public StandInWorld(String name, Environment environment, File folder) {
        this.name = name;
        this.environment = environment;
        this.folder = folder;
    }

    public Chunk generate(int x, int z, boolean load) {
        StandInChunk chunk = chunks.computeIfAbsent(List.of(x, z), key -> {
            writeRegionHeader(x, z);
            return new StandInChunk(x, z, new ArrayList<>());
        });
        if (load) loaded.add(List.of(x, z));
        return chunk;
    }

    public void addContainer(Material type, int x, int y, int z, ItemStack... items) {
        addContainer(type, x, y, z, items, items);
    }

    /** A double chest's half: its getInventory shows both halves. */
    public void addContainer(Material type, int x, int y, int z, ItemStack[] contents, ItemStack[] inventory) {
        StandInChunk chunk = (StandInChunk) generate(x >> 4, z >> 4, false);
        chunk.tiles.add(new StandInContainer(new Location(this, x, y, z), type, contents, inventory));
    }

    private void writeRegionHeader(int x, int z) {
        File dir = new File(folder, switch (environment) {
            case NETHER -> "DIM-1/region";
            case THE_END -> "DIM1/region";
            default -> "region";
        });
        dir.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "r." + (x >> 5) + "." + (z >> 5) + ".mca"), "rw")) {
            if (file.length() < 8192) file.setLength(8192);
            file.seek(4L * ((x & 31) + 32 * (z & 31)));
            // Only the location entry is written; the file ends where sector 2 begins, so it holds
            // no chunk data.
            file.writeInt(2 << 8 | 1); // sector offset 2, one sector long
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() { return name; }

    public boolean isChunkLoaded(int x, int z) {
        return loaded.contains(List.of(x, z));
    }

    public Chunk getChunkAt(int x, int z) { return generate(x, z, true); }
    public Chunk[] getLoadedChunks() { return loaded.stream().map(chunks::get).toArray(Chunk[]::new); }
    public File getWorldFolder() { return folder; }
    public Environment getEnvironment() { return environment; }

    private record StandInChunk(int getX, int getZ, List<BlockState> tiles) implements Chunk {
        public BlockState[] getTileEntities() { return tiles.toArray(new BlockState[0]); }
    }

    private record StandInContainer(Location getLocation, Material getType, ItemStack[] contents, ItemStack[] inventory)
            implements Container, Block {
        public Block getBlock() { return this; }
        /**
         * Both inventories wrap the stored arrays without copying, so writes to the snapshot reach
         * the block at once, unlike Paper, where they wait for update().
         */
        public StandInInventory getInventory() { return new StandInInventory(inventory); }
        public StandInInventory getSnapshotInventory() { return new StandInInventory(contents); }
    }

    /** The main hand is slot 0. */
    public record StandInInventory(ItemStack[] getContents) implements PlayerInventory {
        public ItemStack getItemInMainHand() {
            return getContents[0] == null ? new ItemStack(Material.AIR, 0) : getContents[0];
        }

        public void setItemInMainHand(ItemStack item) { getContents[0] = item; }
    }
}
