// Stand-in for Bukkit's Server and for the Minecraft server that hosts a plug-in, not their own code:
// a console server that loads one plug-in jar and reads from standard input
// "op NAME", "NAME: /command ...", "/command ..." (typed at the console) and "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final PrintStream out;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, OnlinePlayer> players = new LinkedHashMap<String, OnlinePlayer>();
	private final Sender console = new Sender("console");
	private final JavaPlugin plugin;

	/** Reads plugin.yml from the plug-in's class loader and creates its main class. */
	@SuppressWarnings("unchecked")
	public Server(ClassLoader pluginLoader, PrintStream out) throws Exception {
		this.out = out;
		console.op = true;
		Bukkit.setServer(this);
		Map<String, Object> description = new Yaml().load(pluginLoader.getResourceAsStream("plugin.yml"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			commands.put(command.getKey().toLowerCase(), new Command(command.getKey(), (String) command.getValue().get("usage")));
		}
		plugin = (JavaPlugin) pluginLoader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
	}

	public void broadcastMessage(String message) {
		for (OnlinePlayer player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** One line typed at the console. */
	public void handle(String line) {
		int colon = line.indexOf(": ");
		if (line.startsWith("op ")) {
			player(line.substring(3)).op = true;
		} else if (colon > 0 && !line.startsWith("/")) {
			dispatch(player(line.substring(0, colon)), line.substring(colon + 2));
		} else {
			dispatch(console, line);
		}
	}

	private OnlinePlayer player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new OnlinePlayer(name));
		}
		return players.get(name);
	}

	private void dispatch(Sender sender, String commandLine) {
		String[] words = commandLine.replaceFirst("^/", "").split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// Sent as written; Bukkit first replaces <command> in the usage with the typed label.
			sender.sendMessage(command.getUsage());
		}
	}

	private class Sender implements CommandSender {

		private final String name;
		boolean op = false;

		Sender(String name) {
			this.name = name;
		}

		/** Prints each line of the message, led by the receiver's name, without colour codes. */
		public void sendMessage(String message) {
			for (String line : message.replaceAll("\u00a7.", "").split("\n")) {
				out.println("[" + name + "] " + line);
			}
		}

		public boolean hasPermission(String permission) {
			// Grants every permission to operators only, whatever its name; Bukkit checks the
			// named node and its default.
			return op;
		}

		public String getName() {
			return name;
		}
	}

	private class OnlinePlayer extends Sender implements Player {

		OnlinePlayer(String name) {
			super(name);
		}

		public String getDisplayName() {
			return getName();
		}
	}

	/** Loads the plug-in jar named by the first argument, then ticks 20 times a second, running typed lines and due tasks on this one thread. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()), System.out);
		BlockingQueue<String> typed = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add);
			typed.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (String line = typed.poll(); !"stop".equals(line); line = typed.poll()) {
			if (line != null) {
				server.handle(line);
			} else {
				server.getScheduler().tick();
				Thread.sleep(50);
			}
		}
	}
}
