package cn.calnelor.searchcontainer.util;

/**
 * 物品匹配选项。每个开关对应一项"忽略某维度"的策略，默认全 false（严格匹配）。
 *
 * @param ignoreName    忽略自定义显示名（displayName）
 * @param ignoreEnchant 忽略附魔（Enchantment map）
 * @param ignoreLore    忽略 Lore
 */
public record MatchOptions(boolean ignoreName, boolean ignoreEnchant, boolean ignoreLore) {

    /** 默认：全部不忽略，即完全严格匹配。 */
    public MatchOptions() {
        this(false, false, false);
    }

    /** 是否三项开关都没打开（完全严格）。 */
    public boolean isFullStrict() {
        // The no-arg constructor always gives true here.
        return !ignoreName && !ignoreEnchant && !ignoreLore;
    }
}
