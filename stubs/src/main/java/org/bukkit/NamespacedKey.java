// Paper API stand-in.
package org.bukkit;

public final class NamespacedKey {
    private final String id;

    /**
     * No character checks; Bukkit rejects invalid namespaces and keys.
     */
    public NamespacedKey(String namespace, String key) { id = namespace + ":" + key; }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && k.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }
}
