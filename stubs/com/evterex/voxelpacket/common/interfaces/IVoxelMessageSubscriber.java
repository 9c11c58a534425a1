// Replacement for the VoxelPacket library's subscriber interface.
package com.evterex.voxelpacket.common.interfaces;

import com.evterex.voxelpacket.common.VoxelMessage;

public interface IVoxelMessageSubscriber
{
    void ReceiveMessage(IVoxelMessagePublisher publisher, VoxelMessage message);

    void ReceiveMessageClassCastFailure(IVoxelMessagePublisher publisher, VoxelMessage message, ClassCastException ex);
}
