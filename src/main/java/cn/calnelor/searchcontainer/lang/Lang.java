/*
 * Loads messages.yml from the plugin's resources once as UTF-8, looks up dotted keys, fills {name}
 * placeholders by plain text replacement and turns '&' color codes into components when sending.
 * It also draws a 20-cell progress bar in '&' codes.
 */
package cn.calnelor.searchcontainer.lang;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 消息文件 messages.yml：'&' 颜色代码，{name} 占位符。
 */
public final class Lang {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    private static final int BAR_LENGTH = 20;

    private final YamlConfiguration messages;

    public Lang(JavaPlugin plugin) {
        messages = YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource("messages.yml"), StandardCharsets.UTF_8));
    }

    /** 缺少的键原样返回键名。 */
    public String raw(String key) {
        String text = messages.getString(key);
        return text == null ? key : text;
    }

    /** 依次按 名称, 值 填充 {名称} 占位符。 */
    public String rawNamed(String key, Object... namesAndValues) {
        String text = raw(key);
        // Arguments are read as name, value pairs; a trailing name with no value is ignored, and
        // each replace swaps every occurrence of that placeholder.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            text = text.replace("{" + namesAndValues[i] + "}", String.valueOf(namesAndValues[i + 1]));
        }
        return text;
    }

    /** 进度条；total 为 0 时画满。 */
    public String buildBar(int done, int total) {
        // Integer division rounds down: 1 of 4 gives 1*20/4 = 5 filled cells; Math.min keeps a
        // done count above total at 20.
        int filled = total <= 0 ? BAR_LENGTH : Math.min(BAR_LENGTH, done * BAR_LENGTH / total);
        return "&a" + "■".repeat(filled) + "&7" + "□".repeat(BAR_LENGTH - filled);
    }

    public void send(CommandSender to, String key, Object... namesAndValues) {
        to.sendMessage(LEGACY.deserialize(rawNamed(key, namesAndValues)));
    }
}
