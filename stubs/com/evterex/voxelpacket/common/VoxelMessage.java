// Replacement for the VoxelPacket library's message.
package com.evterex.voxelpacket.common;

import org.bukkit.entity.Player;

public class VoxelMessage
{
    public final Player sender;
    public final String shortCode;
    public final Object data;

    public VoxelMessage(Player sender, String shortCode, Object data)
    {
        this.sender = sender;
        this.shortCode = shortCode;
        this.data = data;
    }

    public boolean HasShortCode(String shortCode)
    {
        return this.shortCode.equals(shortCode);
    }
}
