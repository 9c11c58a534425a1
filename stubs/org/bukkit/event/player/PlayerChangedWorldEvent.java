// Stand-in for Bukkit's PlayerChangedWorldEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * No getFrom, unlike Bukkit.
 */
public class PlayerChangedWorldEvent
{
    private final Player player;

    public PlayerChangedWorldEvent(Player player)
    {
        this.player = player;
    }

    public Player getPlayer()
    {
        return player;
    }
}
