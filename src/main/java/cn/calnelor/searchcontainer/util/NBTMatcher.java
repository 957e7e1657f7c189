/*
 * Decides whether a candidate stack counts as the same item as a template; the container scan
 * calls it for each non-empty slot. It rejects null input or a different material, then compares
 * item meta one dimension at a time. Name, enchantments and lore are skipped when the matching
 * MatchOptions switch is on. When the template has meta, custom model data and the persistent data
 * container are compared whatever the options. The data container check recurses into nested
 * containers and container arrays and tries a fixed list of scalar types for other values. The
 * first mismatch returns false.
 */
package cn.calnelor.searchcontainer.util;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * 严格 NBT 匹配器。
 * <p>
 * 比较维度：
 *  <ul>
 *      <li>物品类型 (Material) 必须一致</li>
 *      <li>自定义显示名 (displayName) 必须一致 —— 受 {@link MatchOptions#ignoreName()} 控制</li>
 *      <li>附魔必须一致 —— 受 {@link MatchOptions#ignoreEnchant()} 控制</li>
 *      <li>Lore 必须一致 —— 受 {@link MatchOptions#ignoreLore()} 控制</li>
 *      <li>CustomModelData 必须一致</li>
 *      <li>PersistentDataContainer (PDC) 必须一致，不受开关控制</li>
 *      <li>耐久 (Damageable) 等其他字段不参与比较</li>
 *  </ul>
 * </p>
 * <p>
 * 打开 {@code ignore-*} 开关时，对应维度就会被跳过比较，实现"忽略名字/附魔/Lore 匹配"。
 * </p>
 */
public final class NBTMatcher {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private NBTMatcher() {}

    public static boolean matches(ItemStack template, ItemStack candidate, MatchOptions opts) {
        // Null on either side never matches.
        if (template == null || candidate == null) return false;
        if (template.getType() != candidate.getType()) return false;

        ItemMeta tm = template.getItemMeta();
        ItemMeta cm = candidate.getItemMeta();
        // When neither stack has meta, an equal material is enough.
        if (tm == null && cm == null) return true;
        if (tm == null) return true; // 模板无 meta -> 仅比较 Material，候选有 meta 也算同物品
        if (cm == null) {
            // 模板有 meta 但候选没有：模板中未被忽略的维度必须为空才算匹配
            if (!opts.ignoreName() && tm.hasDisplayName()) return false;
            if (!opts.ignoreEnchant() && !tm.getEnchants().isEmpty()) return false;
            if (!opts.ignoreLore() && tm.hasLore()) return false;
            // Custom model data or any data-container key on the template rejects a candidate
            // without meta, whatever the options.
            if (tm.hasCustomModelData()) return false;
            if (!tm.getPersistentDataContainer().getKeys().isEmpty()) return false;
            return true;
        }

        // 显示名（开关选择跳过）
        if (!opts.ignoreName()) {
            // Presence must agree first: a named template never matches an unnamed candidate, and
            // the reverse.
            boolean tHasName = tm.hasDisplayName();
            boolean cHasName = cm.hasDisplayName();
            if (tHasName != cHasName) return false;
            // Names are compared as Adventure components through equals.
            if (tHasName && !Objects.equals(tm.displayName(), cm.displayName())) return false;
        }

        // 附魔（开关选择跳过）
        if (!opts.ignoreEnchant() && !Objects.equals(tm.getEnchants(), cm.getEnchants())) return false;

        // Lore（开关选择跳过）
        if (!opts.ignoreLore()) {
            boolean tHasLore = tm.hasLore();
            boolean cHasLore = cm.hasLore();
            if (tHasLore != cHasLore) return false;
            // List equality, so lore lines must agree in count and order.
            if (tHasLore && !Objects.equals(tm.lore(), cm.lore())) return false;
        }

        // CustomModelData
        if (tm.hasCustomModelData() != cm.hasCustomModelData()) return false;
        // The value is read only after both sides are known to have one.
        if (tm.hasCustomModelData() && tm.getCustomModelData() != cm.getCustomModelData()) return false;

        // PDC: 严格比较
        if (!pdcEquals(tm.getPersistentDataContainer(), cm.getPersistentDataContainer())) return false;

        return true;
    }

    private static boolean pdcEquals(PersistentDataContainer a, PersistentDataContainer b) {
        Set<NamespacedKey> ka = a.getKeys();
        Set<NamespacedKey> kb = b.getKeys();
        // At the top level, equal key counts plus every key of a matching in b give equality;
        // nested containers are checked by pdcSubset alone, with no key-count check.
        if (ka.size() != kb.size()) return false;
        return pdcSubset(a, b);
    }

    /**
     * PDC 子集检查：递归比较 {@code sub} 的每个键在 {@code sup} 中是否匹配。
     * <p>
     * 支持的类型：STRING / INTEGER / LONG / DOUBLE / FLOAT / BYTE / SHORT /
     * TAG_CONTAINER / BYTE_ARRAY / INTEGER_ARRAY / LONG_ARRAY / TAG_CONTAINER_ARRAY。
     * </p>
     */
    private static boolean pdcSubset(PersistentDataContainer sub, PersistentDataContainer sup) {
        // Each key is tested against container, container-array and array types before scalars;
        // the first type that sub holds decides how the key is compared.
        for (NamespacedKey key : sub.getKeys()) {
            // 嵌套容器：递归比较
            if (sub.has(key, PersistentDataType.TAG_CONTAINER)) {
                // sup must hold a container under the same key; a plain value there fails.
                if (!sup.has(key, PersistentDataType.TAG_CONTAINER)) return false;
                if (!pdcSubset(
                        sub.get(key, PersistentDataType.TAG_CONTAINER),
                        sup.get(key, PersistentDataType.TAG_CONTAINER)
                )) return false;
                continue;
            }
            // 嵌套容器数组
            if (sub.has(key, PersistentDataType.TAG_CONTAINER_ARRAY)) {
                if (!sup.has(key, PersistentDataType.TAG_CONTAINER_ARRAY)) return false;
                PersistentDataContainer[] sa = sub.get(key, PersistentDataType.TAG_CONTAINER_ARRAY);
                PersistentDataContainer[] ta = sup.get(key, PersistentDataType.TAG_CONTAINER_ARRAY);
                // Elements pair by index, so order matters: [A, B] against [B, A] fails unless
                // each pair passes.
                if (sa == null || ta == null || sa.length != ta.length) return false;
                for (int i = 0; i < sa.length; i++) {
                    if (!pdcSubset(sa[i], ta[i])) return false;
                }
                continue;
            }
            // 字节 / 整型 / 长整型 数组：逐元素比较
            if (sub.has(key, PersistentDataType.BYTE_ARRAY)) {
                if (!sup.has(key, PersistentDataType.BYTE_ARRAY)) return false;
                // Arrays.equals requires equal length and equal elements in the same order.
                if (!Arrays.equals(
                        sub.get(key, PersistentDataType.BYTE_ARRAY),
                        sup.get(key, PersistentDataType.BYTE_ARRAY)
                )) return false;
                continue;
            }
            if (sub.has(key, PersistentDataType.INTEGER_ARRAY)) {
                if (!sup.has(key, PersistentDataType.INTEGER_ARRAY)) return false;
                if (!Arrays.equals(
                        sub.get(key, PersistentDataType.INTEGER_ARRAY),
                        sup.get(key, PersistentDataType.INTEGER_ARRAY)
                )) return false;
                continue;
            }
            if (sub.has(key, PersistentDataType.LONG_ARRAY)) {
                if (!sup.has(key, PersistentDataType.LONG_ARRAY)) return false;
                if (!Arrays.equals(
                        sub.get(key, PersistentDataType.LONG_ARRAY),
                        sup.get(key, PersistentDataType.LONG_ARRAY)
                )) return false;
                continue;
            }
            // 标量类型逐个 PersistentDataType 试探
            if (!scalarEquals(sub, sup, key)) return false;
        }
        return true;
    }

    /** 按固定顺序试探标量类型，找到对应 type 后做值比较。 */
    private static boolean scalarEquals(PersistentDataContainer sub,
            PersistentDataContainer sup, NamespacedKey key) {
        // The first listed type for which sub reports the key decides; STRING is tried before the
        // numeric types.
        for (PersistentDataType<?, ?> type : SCALAR_TYPES) {
            if (sub.has(key, type)) {
                // A value stored under a different type in sup fails here, e.g. INTEGER 5 against
                // LONG 5.
                if (!sup.has(key, type)) return false;
                return Objects.equals(sub.get(key, type), sup.get(key, type));
            }
        }
        // A key that matches none of the listed types is treated as equal, without comparing
        // values.
        return true;
    }

    /** 标量类型列表，按试探顺序排列。 */
    private static final PersistentDataType[] SCALAR_TYPES = {
            PersistentDataType.STRING,
            PersistentDataType.INTEGER,
            PersistentDataType.LONG,
            PersistentDataType.DOUBLE,
            PersistentDataType.FLOAT,
            PersistentDataType.BYTE,
            PersistentDataType.SHORT,
    };
}
