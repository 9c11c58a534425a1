// Replacement for the VoxelPacket library's publisher interface.
package com.evterex.voxelpacket.common.interfaces;

public interface IVoxelMessagePublisher
{
}
