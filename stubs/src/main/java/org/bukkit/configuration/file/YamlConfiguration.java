// Stand-in for the game server's API: reads a YAML file into a configuration; a missing or unreadable
// file reads as empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(r);
                if (root instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
                        config.set(String.valueOf(e.getKey()), e.getValue());
                    }
                }
            } catch (Exception e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }
}
