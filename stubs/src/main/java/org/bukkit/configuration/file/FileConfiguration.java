// Stand-in for the game server's API: a configuration kept in a YAML file (through snakeyaml). Values
// fall back to the added defaults; with copyDefaults on, saving writes the defaults that are not set.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private final ConfigurationSection defaults = new ConfigurationSection();
    private final Options options = new Options();

    /**
     * Options holds only copyDefaults in this stub, with no getter; the real options() gives
     * FileConfigurationOptions, which also has header and pathSeparator settings.
     */
    public class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    public Options options() {
        return options;
    }

    @Override
    public Object get(String path) {
        Object v = super.get(path);
        return v == null ? defaults.get(path) : v;
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            for (String path : defaults.getKeys(true)) {
                Object v = defaults.get(path);
                if (!(v instanceof ConfigurationSection) && super.get(path) == null) {
                    set(path, v);
                }
            }
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(dump).dump(toMap(), w);
        }
    }
}
