// Paper API stand-in.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Object root;

    private YamlConfiguration(Object root) { this.root = root; }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        // Bad YAML throws here, whereas Bukkit logs it and loads nothing.
        return new YamlConfiguration(new Yaml().load(reader));
    }

    public String getString(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return node == null || node instanceof Map ? null : node.toString();
    }
}
