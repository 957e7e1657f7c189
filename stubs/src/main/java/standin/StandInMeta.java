// Stand-in for the Paper server, not Paper.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInMeta implements ItemMeta {
    private Component name;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private Integer customModelData;
    private Data data = new Data();

    public StandInMeta copy() {
        StandInMeta copy = new StandInMeta();
        copy.name = name;
        copy.lore(lore);
        copy.enchants = new HashMap<>(enchants);
        copy.customModelData = customModelData;
        copy.data.values.putAll(data.values);
        return copy;
    }

    public boolean hasDisplayName() { return name != null; }
    public Component displayName() { return name; }
    public void displayName(Component name) { this.name = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public Map<Enchantment, Integer> getEnchants() { return new HashMap<>(enchants); }

    /**
     * The third argument is ignored, so no level is ever refused, and changing a level returns
     * false, unlike Paper, which returns true when the level changes.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return enchants.put(ench, level) == null;
    }

    public boolean hasCustomModelData() { return customModelData != null; }
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** A value counts as held under each type whose primitive class it has. */
    static final class Data implements PersistentDataContainer, PersistentDataAdapterContext {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        public Set<NamespacedKey> getKeys() { return new HashSet<>(values.keySet()); }

        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }

        @SuppressWarnings("unchecked")
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            return has(key, type) ? (C) values.get(key) : null;
        }

        /**
         * Values are kept as given, skipping the type's toPrimitive and fromPrimitive, unlike
         * Paper, so only types whose complex class is their primitive class read back.
         */
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
        public PersistentDataAdapterContext getAdapterContext() { return this; }
        public PersistentDataContainer newPersistentDataContainer() { return new Data(); }
    }
}
