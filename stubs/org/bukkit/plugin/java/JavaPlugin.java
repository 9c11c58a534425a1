// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin
{
    private Server server;
    private File dataFolder;
    private Map<String, Object> configValues;

    public void initialize(Server server, File dataFolder)
    {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    public Server getServer()
    {
        return server;
    }

    public FileConfiguration getConfig()
    {
        // Bukkit also applies defaults from a config.yml bundled in the jar; this stub reads only
        // the data folder's file.
        if (configValues == null)
        {
            configValues = new LinkedHashMap<>();
            File file = new File(dataFolder, "config.yml");
            try
            {
                Map<String, Object> loaded = file.exists() ? new Yaml().load(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : null;
                if (loaded != null)
                {
                    configValues.putAll(loaded);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return new FileConfiguration(configValues);
    }

    public void saveConfig()
    {
        getConfig();
        dataFolder.mkdirs();
        try
        {
            // Dumped in SnakeYAML's flow style, unlike Bukkit's block layout.
            Files.write(new File(dataFolder, "config.yml").toPath(), new Yaml().dump(configValues).getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void onEnable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }
}
