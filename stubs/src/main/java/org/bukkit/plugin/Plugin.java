// Stand-in for Bukkit's Plugin, not Bukkit's own code.
package org.bukkit.plugin;

/**
 * Empty, so new Plugin() {} compiles; Bukkit's declares many methods.
 */
public interface Plugin {
}
