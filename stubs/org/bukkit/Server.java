// Stand-in for the Minecraft server: starts the plug-in that plugin.yml names and plays typed lines as players.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.evterex.voxelpacket.server.VoxelPacketServer;

public class Server
{
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, ConsolePlayer> players = new HashMap<>();
    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;
    private final PrintStream out;

    /**
     * Bukkit's plug-in loader, not the Server, reads plugin.yml and enables plug-ins. Here the
     * constructor loads plugin.yml from the classpath, instantiates main, hands it plugins/<name>
     * and calls onEnable.
     */
    public Server(File dir, PrintStream out) throws Exception
    {
        this.out = out;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, String>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
        plugin.initialize(this, new File(dir, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public PluginManager getPluginManager()
    {
        return pluginManager;
    }

    public void handle(String line) throws Exception
    {
        String[] words = line.split(" +");
        String verb = words[1];
        String command = verb.substring(1);
        if (verb.equals("join"))
        {
            players.put(words[0], new ConsolePlayer(words[0], line.endsWith(" op")));
        }
        ConsolePlayer player = players.get(words[0]);
        if (verb.equals("join") || verb.equals("world"))
        {
            player.seed = Long.parseLong(words[2]);
            pluginManager.callEvent(verb.equals("join") ? new PlayerJoinEvent(player) : new PlayerChangedWorldEvent(player));
        }
        else if (verb.equals("send"))
        {
            VoxelPacketServer.GetInstance().ReceiveFromClient(player, words[2], String.join(" ", Arrays.copyOfRange(words, 3, words.length)));
        }
        else if (verb.startsWith("/") && commands.containsKey(command))
        {
            if (!plugin.onCommand(player, new Command(command), command, Arrays.copyOfRange(words, 2, words.length)))
            {
                player.sendMessage(commands.get(command).get("usage"));
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine())
        {
            server.handle(in.nextLine());
        }
    }

    private class ConsolePlayer implements Player
    {
        private final String name;
        private final boolean op;
        private long seed;

        ConsolePlayer(String name, boolean op)
        {
            this.name = name;
            this.op = op;
        }

        public boolean isOp()
        {
            return op;
        }

        public void sendMessage(String message)
        {
            out.println(name + " [chat] " + message);
        }

        public World getWorld()
        {
            return () -> seed;
        }

        /**
         * Bukkit delivers these bytes to the client on the channel. Here they are only printed as
         * "name [channel] text", decoded as UTF-8.
         */
        public void sendPluginMessage(String channel, byte[] message)
        {
            out.println(name + " [" + channel + "] " + new String(message, StandardCharsets.UTF_8));
        }
    }
}
