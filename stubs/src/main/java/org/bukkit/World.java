// Paper API stand-in.
package org.bukkit;

import java.io.File;

public interface World {
    String getName();
    boolean isChunkLoaded(int x, int z);
    Chunk getChunkAt(int x, int z);
    Chunk[] getLoadedChunks();
    File getWorldFolder();
    Environment getEnvironment();
    enum Environment { NORMAL, NETHER, THE_END }
}
