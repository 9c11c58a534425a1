// Stand-in for Bukkit's Player; sendPluginMessage reaches the player's client.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
    World getWorld();

    /**
     * Bukkit's version also takes the sending plugin.
     */
    void sendPluginMessage(String channel, byte[] message);
}
