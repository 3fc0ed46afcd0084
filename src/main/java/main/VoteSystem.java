/*
 * Runs a single three-choice poll on a Bukkit server through the /vote command, with all progress
 * held in fields of the plugin object. A player with vote.start opens setup, then fills the
 * choices strictly in order with set1, set2 and set3; the last one makes the poll active and
 * schedules an automatic end. While active, each player name may vote once for 1, 2 or 3. The poll
 * closes by /vote end, /vote cancel or the scheduled task, and each of these resets every field so
 * a new poll can start.
 */
package main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class VoteSystem extends JavaPlugin implements Listener {
	
	/**
	 * Names of players who picked each option; a name lands in exactly one of these lists,
	 * together with voted.
	 */
	List<String> vote1 = new ArrayList<String>();
	List<String> vote2 = new ArrayList<String>();
	List<String> vote3 = new ArrayList<String>();
	/**
	 * Every name that has voted; it blocks a second vote and is the divisor for the result
	 * percentages.
	 */
	List<String> voted = new ArrayList<String>();
	boolean active = false;
	/**
	 * True only during setup, from /vote start until set3 succeeds or the poll is reset.
	 */
	boolean pre = false;
	String prefix = "§7[§6VoteSystem§7]§r ";
	String noperm = prefix+"§4You do not have permission to perform this command!";
	/**
	 * Setup step: 0 means idle, 1 to 3 means the next expected setN command. Start moves it from 0
	 * to 1, and each successful setN moves it on by one, with set3 returning it to 0.
	 */
	int set = 0;
	/**
	 * Holds the name of the player who ran /vote start; only that player may fill in the choices.
	 */
	List<String> create = new ArrayList<String>();
	/**
	 * Each name list is cleared before adding, so it holds at most one entry. It prints through
	 * List.toString, so "Yes" shows as "[Yes]".
	 */
	List<String> name1 = new ArrayList<String>();
	List<String> name2 = new ArrayList<String>();
	List<String> name3 = new ArrayList<String>();
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// p is null for non-players, but it is only used inside the Player branch below.
		Player p = sender instanceof Player ? (Player) sender : null;
		if(sender instanceof Player) {
			if(cmd.getName().equalsIgnoreCase("vote")) {
				if(args.length == 0) {
					p.sendMessage("§7====== §6VoteSystem §7by ExampleAuthor §7======");
					p.sendMessage("§7/vote ----- Commands\n"
							+ "/vote start ----- Starts a voting\n" 
							+ "/vote set1 <Text> ----- Sets the Vote for slot 1\n" 
							+ "/vote set2 <Text> ----- Stets the Vote for slot 2\n"
							+ "/vote set3 <Text> ----- Sets the vote for slot 3\n"
							+ "/vote cancel ----- Cancels the active voting\n" 
							+ "/vote list ----- Lists the choises for the active voting\n"
							+ "/vote end ----- Stops the voting and shows the results\n"
							+ "356 Lines of code!");
					return true;
				}else if(args.length == 1) {
					if(args[0].equalsIgnoreCase("start")) {
						if( !p.hasPermission("vote.start")) {
							p.sendMessage(noperm);
							return true;
						}else if(active == true) {
							p.sendMessage((prefix) + "§4There is already a vote running!");
							return true;
						}else if(pre == false) {
							// If set is not 0 here, nothing matches and control falls through to
							// the later checks with no reply.
							if(set == 0) {
								pre = true;
								create.add(p.getName());
								p.sendMessage((prefix) + "§7You started a voting!\n" 
										+ "First type /vote set1 <Text> to set the first answer!");
								set = 1;
								return true;
							}
						}else if(pre == true) {
							p.sendMessage((prefix)+ "§4Somebody is already starting a vote!");
							return true;
						}
						
					}
					if(args[0].equalsIgnoreCase("cancel")) {
						if(active == true) {
							if( !p.hasPermission("vote.cancel") ) {
								p.sendMessage(noperm);
								return true;
							}else{
								p.sendMessage((prefix)+ "§cYou canceled the voting!");
								Bukkit.broadcastMessage(prefix+ "§6"+p.getName()+ " §chas canceled the voting!");
								// Removes the pending end task, so a cancelled poll does not later
								// announce results over a new one.
								Bukkit.getScheduler().cancelTasks(this);
								vote1.clear();
								vote2.clear();
								vote3.clear();
								voted.clear();
								create.clear();
								active = false;
								pre = false;
								name1.clear();
								name2.clear();
								name3.clear();
								set = 0;
								return true;
							}
						}else{
							p.sendMessage((prefix)+ "§4There is no voting active right now!");
							return true;
						}
					}
					if(args[0].equalsIgnoreCase("1")) {
						if(active == true) {
							// Votes are keyed by player name, so one name counts once for the
							// whole poll.
							if( !voted.contains(p.getName())) {
								vote1.add(p.getName());
								voted.add(p.getName());
								p.sendMessage(prefix+ "§2You voted for 1!");
								return true;
							}else{
								p.sendMessage(prefix + "You have already voted!");
								return true;
							}
						}else{
							p.sendMessage(prefix+ "§4There is no voting active right now!");
							return true;
						}
					}
					if(args[0].equalsIgnoreCase("2")) {
						if(active == true) {
							if( !voted.contains(p.getName())) {
								vote2.add(p.getName());
								voted.add(p.getName());
								p.sendMessage(prefix+ "§2You voted for 2!");
								return true;
							}else{
								p.sendMessage(prefix + "You have already voted!");
								return true;
							}
						}else{
							p.sendMessage(prefix+ "§4There is no voting active right now!");
							return true;
						}
					}
					if(args[0].equalsIgnoreCase("3")) {
						if(active == true) {
							if( !voted.contains(p.getName())) {
								vote3.add(p.getName());
								voted.add(p.getName());
								p.sendMessage(prefix+ "§2You voted for 3!");
								return true;
							}else{
								p.sendMessage(prefix + "You have already voted!");
								return true;
							}
						}else{
							p.sendMessage(prefix+ "§4There is no voting active right now!");
							return true;
						}
					}
					if(args[0].equalsIgnoreCase("list")) {
						if(active == true) {
							// The choice lists are printed directly, so an unset choice shows as
							// "[]".
							p.sendMessage("§4Vote with /vote <1|2|3>");
							p.sendMessage("§61. §7"+name1);
							p.sendMessage("§62. §7"+name2);
							p.sendMessage("§63. §7"+name3);
							return true;
						}else{
							p.sendMessage(prefix+ "§4There is no voting active right now!");
							return true;
						}
					}
					if(args[0].equalsIgnoreCase("end")) {
						if( !p.hasPermission("vote.end") ) {
							p.sendMessage(noperm);
							return true;
						}else{
							// A zero voter count takes the else branch, which prints fixed zeros
							// instead of dividing.
							if(voted.size() > 0) {
								active = false;
								pre = false;
								Bukkit.broadcastMessage(prefix+ "§4Voting has Ended! Results:");
								// Integer division truncates each share: with 3 voters and 1 vote
								// the share is 1*100/3 = 33, so the three shares can add up to 99.
								Bukkit.broadcastMessage("§6§l"+name1+" §aVotes: "+vote1.size() 
										+ "§c (" + vote1.size()*100/voted.size() +"%)");
								Bukkit.broadcastMessage("§6§l"+name2+" §aVotes: "+vote2.size() 
										+ "§c (" + vote2.size()*100/voted.size() +"%)");
								Bukkit.broadcastMessage("§6§l"+name3+" §aVotes: "+vote3.size()
										+ "§c (" + vote3.size()*100/voted.size() +"%)");
								Bukkit.broadcastMessage("§6Total votes: "+voted.size());
								Bukkit.getScheduler().cancelTasks(this);
								vote1.clear();
								vote2.clear();
								vote3.clear();
								voted.clear();
								create.clear();
								name1.clear();
								name2.clear();
								name3.clear();
								set = 0;
								return true;
							}else{
								active = false;
								pre = false;
								Bukkit.broadcastMessage(prefix+ "§4Voting has Ended! Results:");
								Bukkit.broadcastMessage("§6§l"+name1+" §aVotes: 0 §c(0%)");
								Bukkit.broadcastMessage("§6§l"+name2+" §aVotes: 0 §c(0%)");
								Bukkit.broadcastMessage("§6§l"+name3+" §aVotes: 0 §c(0%)");
								Bukkit.broadcastMessage("§6Total votes: 0");
								Bukkit.getScheduler().cancelTasks(this);
								vote1.clear();
								vote2.clear();
								vote3.clear();
								voted.clear();
								create.clear();
								name1.clear();
								name2.clear();
								name3.clear();
								set = 0;
								return true;
							}
						}
					}
				}
				// Choice text is taken from args[1] only, so each choice must be a single word.
				if(args.length == 2) {
					if(args[0].equalsIgnoreCase("set1")) {
						// The set counter makes the order strict: set1 is accepted only right
						// after start, and set2 or set3 only after the step before it.
						if(set == 1) {
							if(create.contains(p.getName())) {
								if(active == false) {
									if(pre == true) {
										name1.clear();
										name1.add(args[1]);
										p.sendMessage((prefix) + "§aYou have set the first choise to §6"+name1+"§a!");
										set = 2;
										return true;
									}else{
										p.sendMessage(prefix+ "§4You have to type /vote start  first!");
										return true;
									}
								}else{
									p.sendMessage((prefix)+ "§4There is already a vote running!");
									return true;
								}
							}
							// A player who is not the creator gets no message but the command
							// still counts as handled.
							return true;
						}else{
							p.sendMessage(prefix+ "§4You have to type /vote start  first!");
							return true;
						}
					}else if(args[0].equalsIgnoreCase("set2")) {
						if(set == 2) {
							if(create.contains(p.getName())) {
								if(active == false) {
									if(pre == true) {
										name2.clear();
										name2.add(args[1]);
										p.sendMessage((prefix) + "§aYou have set the second choise to §6"+name2+"§a!");
										set = 3;
										return true;
									}else{
										p.sendMessage((prefix)+ "§4You have to type /vote start  first!");
										return true;
									}
								}else{
									p.sendMessage((prefix)+ "§4There is already a vote running!");
									return true;
								}
							}
						}else{
							p.sendMessage((prefix)+ "§4You have to type /vote start  first!");
							return true;
						}
					}else if(args[0].equalsIgnoreCase("set3")) {
						if(set == 3) {
							if(create.contains(p.getName())) {
								if(active == false) {
									if(pre == true) {
										name3.clear();
										name3.add(args[1]);
										p.sendMessage((prefix) + "§aYou have set the third choise to §6"
												+ name3+"§a!\n" 
												+ "§6Starting vote..." );
										// From here the poll is active and setup is finished,
										// which lets voting commands through and lets another
										// start succeed once this poll ends.
										set = 0;
										pre = false;
										active = true;
										Bukkit.broadcastMessage("§6"+p.getDisplayName()+
												" §2Has started a voting! Vote with /vote <1|2|3>");
										Bukkit.broadcastMessage("§61. §7"+name1);
										Bukkit.broadcastMessage("§62. §7"+name2);
										Bukkit.broadcastMessage("§63. §7"+name3);
										Bukkit.broadcastMessage("§7Voting will end in 1 minute!");
										// ends the voting after 1200 ticks (one minute)
										Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
											@Override
											public void run() {
												// Same result and reset logic as /vote end, run when
												// the delay expires if the poll has not been ended
												// or cancelled first.
												if(voted.size() > 0) {
													active = false;
													pre = false;
													Bukkit.broadcastMessage(prefix+ "§4Voting has Ended! Results:");
													Bukkit.broadcastMessage("§6§l"+name1+" §aVotes: "+vote1.size() 
															+ "§c (" + vote1.size()*100/voted.size() +"%)");
													Bukkit.broadcastMessage("§6§l"+name2+" §aVotes: "+vote2.size() 
															+ "§c (" + vote2.size()*100/voted.size() +"%)");
													Bukkit.broadcastMessage("§6§l"+name3+" §aVotes: "+vote3.size()
															+ "§c (" + vote3.size()*100/voted.size() +"%)");
													Bukkit.broadcastMessage("§6Total votes: "+voted.size());
													vote1.clear();
													vote2.clear();
													vote3.clear();
													voted.clear();
													create.clear();
													name1.clear();
													name2.clear();
													name3.clear();
													set = 0;
												}else{
													active = false;
													pre = false;
													Bukkit.broadcastMessage(prefix+ "§4Voting has Ended! Results:");
													Bukkit.broadcastMessage("§6§l"+name1+" §aVotes: 0 §c(0%)");
													Bukkit.broadcastMessage("§6§l"+name2+" §aVotes: 0 §c(0%)");
													Bukkit.broadcastMessage("§6§l"+name3+" §aVotes: 0 §c(0%)");
													Bukkit.broadcastMessage("§6Total votes: 0");
													// Inside the anonymous Runnable, this refers to the
													// Runnable, so the outer plugin instance has to be
													// named as VoteSystem.this.
													Bukkit.getScheduler().cancelTasks(VoteSystem.this);
													vote1.clear();
													vote2.clear();
													vote3.clear();
													voted.clear();
													create.clear();
													name1.clear();
													name2.clear();
													name3.clear();
													set = 0;
												}
											}
											
										}, 1200l);
										return true;
									}else{
										p.sendMessage((prefix)+ "§4You have to type /vote start  first!");
										return true;
									}
								}else{
									p.sendMessage((prefix)+ "§4There is already a vote running!");
									return true;
								}
							}
						}else{
							p.sendMessage((prefix)+ "§4You have to type /vote start  first!");
							return true;
						}
					}
				}else{
					// Any argument count other than two reaches this branch, including a one-word
					// subcommand that matched none of the checks above.
					p.sendMessage((prefix)+ "§4You did not enter a name for your choise!");
					return true;
				}
			}
		}else {
			// The console and command blocks are refused because every subcommand needs a player
			// name.
			sender.sendMessage(prefix+ "§4That command can only be executed by a player!");
			return true;
		}
		// Reached only when a two-argument set2 or set3 comes from someone other than the creator,
		// or an unknown two-word subcommand is given. Returning false lets Bukkit show the
		// command's usage text.
		return false;
	}
}
