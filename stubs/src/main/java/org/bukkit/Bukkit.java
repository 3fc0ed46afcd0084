// Stand-in for Bukkit's static gateway to the running server, not Bukkit's own code.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server running) {
		// Overwrites; Bukkit throws on a second server.
		server = running;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
