// Stand-in for the game server's API: a section of a configuration, values by dotted path. Keys are
// strings in the order they were set; arrays are kept as lists.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bukkit declares ConfigurationSection as an interface; this stub is a class that holds the values
 * itself.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (String k : ((ConfigurationSection) e.getValue()).getKeys(true)) {
                    keys.add(e.getKey() + "." + k);
                }
            }
        }
        return keys;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object sub = values.get(path.substring(0, dot));
        return sub instanceof ConfigurationSection ? ((ConfigurationSection) sub).get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object sub = values.get(head);
            if (!(sub instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                sub = new ConfigurationSection();
                values.put(head, sub);
            }
            ((ConfigurationSection) sub).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Object[]) {
            // Bukkit's MemorySection stores an array as it is given, while this stub turns it into
            // a list.
            values.put(path, new ArrayList<Object>(Arrays.asList((Object[]) value)));
        } else if (value instanceof Map) {
            // Bukkit's MemorySection stores a Map as the value itself, while this stub turns it
            // into a nested section key by key, with each key passed through String.valueOf.
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                section.set(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? null : v.toString();
    }

    public int getInt(String path) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean && (Boolean) v;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object v = get(path);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o != null) {
                    list.add(o.toString());
                }
            }
        }
        return list;
    }

    /** The section as plain maps and lists, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v instanceof ConfigurationSection ? ((ConfigurationSection) v).toMap() : v);
        }
        return map;
    }
}
