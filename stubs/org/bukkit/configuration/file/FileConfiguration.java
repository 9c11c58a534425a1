// Stand-in for Bukkit's FileConfiguration: config.yml's values.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration
{
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values)
    {
        this.values = values;
    }

    /**
     * Unlike Bukkit, which keeps defaults apart, this stores absent keys as values.
     */
    public void addDefault(String path, Object value)
    {
        values.putIfAbsent(path, value);
    }

    public void set(String path, Object value)
    {
        values.put(path, value);
    }

    public String getString(String path, String def)
    {
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def)
    {
        Object value = values.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
