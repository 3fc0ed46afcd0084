/*
 * Drives the VoteSystem plug-in through a console server that reads plugin.yml, registers its
 * commands and creates its main class, then checks the exact text each receiver gets. Each line
 * handed to the server is either "op NAME", "NAME: /command" from a player, or a bare command from
 * the console. Output lines carry the receiver's name in brackets, so a broadcast shows up once
 * per online player and then once for the console. Time moves only when the test ticks the
 * scheduler, so a vote's one-minute timer is checked tick by tick.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** VoteSystem as the server stand-in in stubs/ loads it from plugin.yml; Alice and Carol are operators, the others are not. */
class VoteSystemTest {

	private static final String[] VOTE = { "Alice: /vote start", "Alice: /vote set1 Pizza", "Alice: /vote set2 Pasta", "Alice: /vote set3 Soup" };
	/**
	 * Percentages are truncated: 2 of 3 votes shows 66, not 67, and 1 of 3 shows 33.
	 */
	private static final String RESULTS = "[console] [VoteSystem] Voting has Ended! Results:\n[console] [Pizza] Votes: 2 (66%)\n"
			+ "[console] [Pasta] Votes: 1 (33%)\n[console] [Soup] Votes: 0 (0%)\n[console] Total votes: 3\n";
	/**
	 * With zero votes cast every choice still shows 0%.
	 */
	private static final String NO_RESULTS = "[console] [VoteSystem] Voting has Ended! Results:\n[console] [Pizza] Votes: 0 (0%)\n"
			+ "[console] [Pasta] Votes: 0 (0%)\n[console] [Soup] Votes: 0 (0%)\n[console] Total votes: 0\n";
	private static final String STARTED = "[Alice] [VoteSystem] You started a voting!\n[Alice] First type /vote set1 <Text> to set the first answer!\n";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	/**
	 * The other plug-in's task must run once even when the vote is ended or cancelled, since
	 * cancelling goes by plug-in identity.
	 */
	private int otherPluginRuns = 0;

	@BeforeEach
	void load() throws Exception {
		// A new server per test starts the scheduler at tick zero and with no players online.
		server = new Server(getClass().getClassLoader(), new PrintStream(out, true));
		// Alice and Carol join here as operators; Bob and Dave join later on their first typed
		// line without operator rights, so permission checks fail for them.
		type("op Alice", "op Carol");
	}

	/** Types the lines at the server and returns what everybody received. */
	private String type(String... lines) {
		// Clearing the buffer first makes the result hold only this call's output.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString();
	}

	private String tick(int ticks) {
		out.reset();
		for (int i = 0; i < ticks; i++) {
			server.getScheduler().tick();
		}
		return out.toString();
	}

	/** Schedules a task of another plug-in, due when the vote's own end would be, which VoteSystem must leave alone. */
	private void scheduleOtherPlugin() {
		// 1200 ticks is one minute at the main loop's 20 ticks a second, so this task falls due on
		// the same tick as a vote started at the same tick.
		server.getScheduler().scheduleSyncDelayedTask(new Plugin() {}, () -> otherPluginRuns++, 1200);
	}

	private static String heardBy(String name, String output) {
		// Splits the output into lines, keeps those addressed to that name and puts back each
		// newline.
		return Arrays.stream(output.split("\n")).filter(line -> line.startsWith("[" + name + "] ")).map(line -> line + "\n").collect(Collectors.joining());
	}

	@Test
	void loadRoutesVoteToThePluginWithTheUsageWhenItReturnsFalse() {
		// "what" is no known subcommand, so onCommand returns false and the server replies with
		// the usage declared in plugin.yml.
		assertEquals("[Bob] /vote [start|set1|set2|set3 <Text>|1|2|3|list|end|cancel]\n", type("Bob: /vote what now"));
	}

	@Test
	void helpGoesToThatPlayerOnly() {
		String help = type("Bob: /vote");
		assertTrue(help.startsWith("[Bob] ====== VoteSystem by ExampleAuthor ======\n[Bob] /vote ----- Commands\n"));
		assertEquals(help, heardBy("Bob", help));
	}

	@Test
	void startNeedsPermissionAndNoOtherVote() {
		assertEquals("[Bob] [VoteSystem] You do not have permission to perform this command!\n", type("Bob: /vote start"));
		assertEquals(STARTED, type("Alice: /vote start"));
		assertEquals("[Carol] [VoteSystem] Somebody is already starting a vote!\n", type("Carol: /vote start"));
		type("Alice: /vote set1 Pizza", "Alice: /vote set2 Pasta", "Alice: /vote set3 Soup");
		assertEquals("[Carol] [VoteSystem] There is already a vote running!\n", type("Carol: /vote start"));
	}

	@Test
	void choicesAreSetInOrderByTheStarterThenBroadcast() {
		String notStarted = "[Alice] [VoteSystem] You have to type /vote start  first!\n";
		assertEquals(notStarted, type("Alice: /vote set1 Pizza"));
		type("Alice: /vote start");
		assertEquals(notStarted, type("Alice: /vote set2 Pasta"));
		// Only the player who started the vote may set choices; anyone else gets no reply at all.
		assertEquals("", type("Carol: /vote set1 Burger"));
		assertEquals("[Alice] [VoteSystem] You did not enter a name for your choise!\n", type("Alice: /vote set1"));
		assertEquals("[Alice] [VoteSystem] You have set the first choise to [Pizza]!\n", type("Alice: /vote set1 Pizza"));
		type("Alice: /vote set2 Pasta");
		assertEquals("[console] Alice Has started a voting! Vote with /vote <1|2|3>\n[console] 1. [Pizza]\n[console] 2. [Pasta]\n"
				+ "[console] 3. [Soup]\n[console] Voting will end in 1 minute!\n", heardBy("console", type("Alice: /vote set3 Soup")));
	}

	@Test
	void eachPlayerVotesOnce() {
		assertEquals("[Bob] [VoteSystem] There is no voting active right now!\n", type("Bob: /vote 1"));
		type(VOTE);
		assertEquals("[Bob] [VoteSystem] You voted for 3!\n", type("Bob: /vote 3"));
		String again = "[Bob] [VoteSystem] You have already voted!\n";
		// A second vote is refused whichever choice it names, including the same one.
		assertEquals(again + again + again, type("Bob: /vote 1", "Bob: /vote 2", "Bob: /vote 3"));
	}

	@Test
	void listShowsTheRunningChoices() {
		assertEquals("[Bob] [VoteSystem] There is no voting active right now!\n", type("Bob: /vote list"));
		type(VOTE);
		assertEquals("[Bob] Vote with /vote <1|2|3>\n[Bob] 1. [Pizza]\n[Bob] 2. [Pasta]\n[Bob] 3. [Soup]\n", type("Bob: /vote list"));
	}

	@Test
	void endBroadcastsTheResultsResetsAndCancelsTheTimer() {
		type(VOTE);
		assertEquals("[Bob] [VoteSystem] You do not have permission to perform this command!\n", type("Bob: /vote end"));
		assertEquals(NO_RESULTS, heardBy("console", type("Alice: /vote end")));
		type(VOTE);
		scheduleOtherPlugin();
		assertEquals(RESULTS, heardBy("console", type("Bob: /vote 1", "Carol: /vote 1", "Dave: /vote 2", "Alice: /vote end")));
		// No output over a full minute shows the vote's own timer was dropped.
		assertEquals("", tick(1200));
		assertEquals(1, otherPluginRuns);
		assertEquals(STARTED, type("Alice: /vote start"));
	}

	@Test
	void cancelNeedsPermissionAndARunningVote() {
		assertEquals("[Alice] [VoteSystem] There is no voting active right now!\n", type("Alice: /vote cancel"));
		type(VOTE);
		assertEquals("[Bob] [VoteSystem] You do not have permission to perform this command!\n", type("Bob: /vote cancel"));
		scheduleOtherPlugin();
		assertEquals("[Alice] [VoteSystem] You canceled the voting!\n[Alice] [VoteSystem] Alice has canceled the voting!\n",
				heardBy("Alice", type("Alice: /vote cancel")));
		assertEquals("", tick(1200));
		assertEquals(1, otherPluginRuns);
		assertEquals(STARTED, type("Alice: /vote start"));
	}

	@Test
	void voteEndsByItselfAfterOneMinute() {
		type(VOTE);
		type("Bob: /vote 1", "Carol: /vote 1", "Dave: /vote 2");
		// A task due at tick 1200 has not yet run after 1199 ticks, because a task runs only once
		// the count reaches its due tick.
		assertEquals("", tick(1199));
		assertEquals(RESULTS, heardBy("console", tick(1)));
		type(VOTE);
		scheduleOtherPlugin();
		// The second vote started at tick 1200 and ends at tick 2400, the same tick as the other
		// task; both run.
		assertEquals(NO_RESULTS, heardBy("console", tick(1200)));
		assertEquals(1, otherPluginRuns);
	}

	@Test
	void consoleIsRefused() {
		// A line with no "NAME: " prefix comes from the console, which is not a player.
		assertEquals("[console] [VoteSystem] That command can only be executed by a player!\n", type("/vote start"));
	}
}
