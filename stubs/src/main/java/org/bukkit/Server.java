// Paper API stand-in.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.command.PluginCommand;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();
    RegionScheduler getRegionScheduler();
    PluginCommand getPluginCommand(String name);
}
