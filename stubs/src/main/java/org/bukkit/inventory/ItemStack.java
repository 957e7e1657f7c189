// Paper API stand-in.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private StandInMeta meta = new StandInMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta.copy(); }

    public boolean setItemMeta(ItemMeta meta) {
        // Null throws here; Bukkit accepts null and clears the meta.
        this.meta = ((StandInMeta) meta).copy();
        return true;
    }
}
