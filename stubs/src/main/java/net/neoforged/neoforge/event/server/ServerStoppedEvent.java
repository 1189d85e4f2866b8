// Stand-in for NeoForge's ServerStoppedEvent.
package net.neoforged.neoforge.event.server;

/**
 * Has no getServer, unlike NeoForge's.
 */
public class ServerStoppedEvent {
}
