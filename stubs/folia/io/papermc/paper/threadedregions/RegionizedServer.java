// Folia marker stand-in (profile folia), not Folia.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
