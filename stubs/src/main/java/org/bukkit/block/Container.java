// Paper API stand-in.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Container extends BlockState {
    Inventory getInventory();
    Inventory getSnapshotInventory();
}
