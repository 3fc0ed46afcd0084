// Stand-in for Bukkit's Listener, not Bukkit's own code.
package org.bukkit.event;

public interface Listener {
}
