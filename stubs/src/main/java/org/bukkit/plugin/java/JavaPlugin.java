// Stand-in for Bukkit's JavaPlugin, not Bukkit's own code: the class a plug-in's main class extends.
package org.bukkit.plugin.java;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Any class loader may create it; Bukkit's constructor throws outside its plug-in loader.
 */
public abstract class JavaPlugin implements Plugin {

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
