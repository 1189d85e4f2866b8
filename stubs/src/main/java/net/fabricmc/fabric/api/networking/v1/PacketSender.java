// Stand-in for Fabric API's PacketSender: no packets are sent here.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty here; Fabric API's PacketSender declares methods for sending packets.
 */
public interface PacketSender {
}
