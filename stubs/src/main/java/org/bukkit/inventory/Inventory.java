// Paper API stand-in.
package org.bukkit.inventory;

public interface Inventory {
    ItemStack[] getContents();
}
