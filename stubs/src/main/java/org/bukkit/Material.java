// Paper API stand-in.
package org.bukkit;

public enum Material {
    AIR, CHEST, BARREL, DIAMOND, EMERALD;

    public boolean isAir() { return this == AIR; }
}
