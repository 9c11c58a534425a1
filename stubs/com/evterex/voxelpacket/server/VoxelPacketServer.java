// Replacement for the VoxelPacket library's server.
package com.evterex.voxelpacket.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

import com.evterex.voxelpacket.common.VoxelMessage;
import com.evterex.voxelpacket.common.interfaces.IVoxelMessagePublisher;
import com.evterex.voxelpacket.common.interfaces.IVoxelMessageSubscriber;

public class VoxelPacketServer implements IVoxelMessagePublisher
{
    private static final VoxelPacketServer instance = new VoxelPacketServer();
    private final Map<IVoxelMessageSubscriber, List<String>> subscriptions = new HashMap<>();

    public static VoxelPacketServer GetInstance()
    {
        return instance;
    }

    public void Subscribe(IVoxelMessageSubscriber subscriber, String[] shortCodes)
    {
        subscriptions.put(subscriber, Arrays.asList(shortCodes));
    }

    public void SendMessageTo(Player player, String shortCode, Object data, Object unused)
    {
        player.sendPluginMessage(shortCode, String.valueOf(data).getBytes(StandardCharsets.UTF_8));
    }

    public void ReceiveFromClient(Player player, String shortCode, Object data)
    {
        VoxelMessage message = new VoxelMessage(player, shortCode, data);
        subscriptions.forEach((subscriber, shortCodes) ->
        {
            try
            {
                if (shortCodes.contains(shortCode))
                {
                    subscriber.ReceiveMessage(this, message);
                }
            }
            catch (ClassCastException ex)
            {
                subscriber.ReceiveMessageClassCastFailure(this, message, ex);
            }
        });
    }
}
