/*
 * Boots an embedded Felix framework for each test, offers a Game as the WorldService in it and
 * starts MyRobotActivator on the same BundleContext. Each test then judges the robot only by the
 * event lines the game prints into an in-memory log. Tests vary whether world() or robot() is
 * called first, so both a world that is already there and one that arrives later are covered.
 * Robot threads are found from live stack traces, so the tests can check that pause parks them and
 * stop ends them.
 */
package robot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import world.common.Direction;
import world.common.Robot;
import world.common.World;
import world.common.WorldService;
import world.game.Game;

/** Runs the robot as the program joins it: MyRobotActivator in Felix, with the world stand-in's service. */
class MyRobotTest {
	/**
	 * Milliseconds per game action; a small value keeps each walk short, and the blocked-robot
	 * helper waits 5 * TICK = 50 ms.
	 */
	private static final int TICK = 10;
	/**
	 * Every Game created in one test prints into this one buffer, so the log can hold lines from
	 * two worlds.
	 */
	private final ByteArrayOutputStream events = new ByteArrayOutputStream();
	private Felix felix;
	private BundleContext context;
	private Game game;
	/**
	 * Stays empty until startFelix takes a snapshot; robotThreads subtracts it so robot threads
	 * still alive from earlier tests are not counted.
	 */
	private Set<Thread> oldThreads = Set.of();

	@BeforeEach
	void startFelix(@TempDir Path cache) throws Exception {
		// The storage cache lives in a fresh temp directory, so no bundle state carries over
		// between tests.
		felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, cache.toString()));
		felix.start();
		context = felix.getBundleContext();
		oldThreads = robotThreads();
	}

	@AfterEach
	void stopFelix() throws Exception {
		// Only the game held in the field is stopped here, which is why the register test stops
		// its first game itself.
		if (game != null) game.command("stop");
		felix.stop();
		felix.waitForStop(5000);
	}

	private void world(String map) {
		game = new Game(map.lines().toList(), TICK, new PrintStream(events, true));
		// Registered with no properties; the tests that call robot() first rely on the robot
		// picking the service up after it appears.
		context.registerService(WorldService.class, game, null);
	}

	private void robot() throws Exception {
		// The activator is started directly on the framework's own context rather than installed
		// as a bundle, so the robot's classes come from the test class path.
		new MyRobotActivator().start(context);
	}

	private String events() {
		return events.toString();
	}

	private void await(BooleanSupplier condition, String what) throws InterruptedException {
		// 1500 rounds of 10 ms each give roughly 15 s before the test fails with the whole log as
		// its message.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 1500, "waited for " + what + " in:\n" + events());
			Thread.sleep(10);
		}
	}

	private void await(String event) throws InterruptedException {
		// Matches anywhere in the whole log, so callers pick text that can only appear after the
		// moment they wait for.
		await(() -> events().contains(event), event);
	}

	/** The threads running this test's robots: those in MyRobot's code that were not there before it. */
	private Set<Thread> robotThreads() {
		// A thread is counted only if a robot.MyRobot frame is on its stack at the moment of this
		// snapshot.
		Set<Thread> threads = Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("robot.MyRobot")))
				.map(Map.Entry::getKey).collect(Collectors.toSet());
		threads.removeAll(oldThreads);
		return threads;
	}

	@Test
	void registersTurborobWithItsIconWhenTheWorldComesLaterOrIsThere() throws Exception {
		robot();
		world("""
				#######
				#H...F#
				#H..B.#
				#######
				""");
		// Start cells are handed out in reading order, so the first robot gets (1,1) and the
		// second gets (1,2).
		await("Turborob#1 registered at (1,1), icon 16x16");
		robot();
		await("Turborob#2 registered at (1,2), icon 16x16");
		Game first = game;
		world("""
				#######
				#.H..F#
				#.H.B.#
				#######
				""");
		// The new game hands its second start cell, (2,2), to its second robot, so this line shows
		// that both robots also joined the second world.
		await("Turborob#2 registered at (2,2), icon 16x16");
		// Stopped here because the field now points at the second game, so stopFelix would not
		// stop this one.
		first.command("stop");
	}

	/** The second map has no wall around it: the robot starts on its west edge, the flag is on its east edge. */
	@ParameterizedTest
	@ValueSource(strings = { """
			########
			#H..#.F#
			#####B##
			########
			""", """
			######
			H..#.F
			#B####
			""" })
	void takesTheFlagBehindAWallAndBringsItHome(String map) throws Exception {
		world(map);
		robot();
		await("brought the flag home");
	}

	@Test
	void pushesTheButtonFirstWhenTheFlagIsFarAndTheButtonNearer() throws Exception {
		world("""
				################
				#H..B.........F#
				################
				""");
		robot();
		await("brought the flag home");
		// (?s) lets . cross line breaks, so the pattern checks the order of the two events across
		// the whole log.
		assertTrue(events().matches("(?s).*pushed the button.*took the flag.*"), events());
	}

	/** Robot 2 takes the flag; robot 1 has pushed the button before (first map) or not yet (second). */
	@ParameterizedTest
	@ValueSource(strings = { """
			###########################
			#F.........B.............H#
			#.#########################
			#.#
			#.#
			#.#
			#.#
			#.#
			#.#
			#.#
			#.#
			#H#
			###
			""", """
			#############
			#H.....B...F#
			###########.#
			###########.#
			###########.#
			###########.#
			###########.#
			###########.#
			###########.#
			###########H#
			#############
			""" })
	void theRobotWithoutTheFlagPushesTheButtonAfterTheCapture(String map) throws Exception {
		world(map);
		robot();
		robot();
		await("brought the flag home");
		assertTrue(events().matches("(?s).*Turborob#2 took the flag.*Turborob#1 pushed the button.*"), events());
	}

	@Test
	void pauseSendsTheRobotHomeAndHaltsItUnpauseSetsItGoing() throws Exception {
		world("""
				##########
				#H.....F.#
				##B#######
				""");
		robot();
		await("took the flag");
		Set<Thread> threads = robotThreads();
		game.command("pause");
		// WAITING rather than TIMED_WAITING: a robot still sleeping inside a game action would be
		// TIMED_WAITING and would not satisfy this.
		await(() -> threads.stream().allMatch(t -> t.getState() == Thread.State.WAITING), "the robot to wait");
		game.command("unpause");
		await("brought the flag home");
		// Pausing put the flag back, so the robot must take it again after "continued" for the
		// home-coming to count.
		assertTrue(events().substring(events().indexOf("continued")).contains("took the flag"), events());
	}

	@Test
	void stopEndsTheRobotsThread() throws Exception {
		world("""
				####################
				#H................F#
				#B##################
				""");
		robot();
		await("moved");
		Set<Thread> threads = robotThreads();
		// Without this check, the noneMatch below would pass on an empty set.
		assertFalse(threads.isEmpty());
		game.command("stop");
		await(() -> threads.stream().noneMatch(Thread::isAlive), "the robot's thread to end");
	}

	/** A robot that stands where it starts until the test moves it. */
	private static class Pawn implements Robot {
		World world;
		public void start(World world) { this.world = world; }
		public void pause() {}
		public void unpause() {}
		public void stop() {}
		public void flagCapturedHandler() {}
		public Icon getIcon() { return new ImageIcon(); }
		public String toString() { return "Pawn"; }
	}

	/**
	 * Turborob#2 goes from the fork (2,2) into one of two dead ends; a pawn then steps onto the fork, so
	 * the robot's way back to the other branch is blocked for good.
	 */
	private Set<Thread> blockedOnItsWayBackToABranch() throws Exception {
		world("""
				#######
				##H####
				##H...#
				##.####
				##.####
				##.####
				#######
				#######
				####BF#
				#######
				""");
		Pawn pawn = new Pawn();
		// Registered first, the pawn takes start (2,1), and Turborob#2 starts on the fork at
		// (2,2).
		game.register(pawn);
		robot();
		await("Turborob#2 moved to");
		// Runs on the test thread and takes one tick; the pawn lands on the fork the robot has
		// just left.
		pawn.world.move(Direction.SOUTH);
		// More than two pieces means at least two matches: the robot has stood beside the fork, at
		// (3,2) or (2,3), a second time.
		await(() -> events().split("Turborob#2 moved to \\((3,2|2,3)\\)").length > 2, "the robot back beside the fork");
		// Gives the robot a few ticks to run into the pawn on the fork before the test acts.
		Thread.sleep(5 * TICK);
		return robotThreads();
	}

	/** After unpause the robot walks back from a dead end to the fork again, on no step left from before. */
	@Test
	void pauseHaltsARobotBlockedOnItsWayBackToABranchAndAfterUnpauseItSearchesAfresh() throws Exception {
		Set<Thread> threads = blockedOnItsWayBackToABranch();
		game.command("pause");
		await(() -> threads.stream().allMatch(t -> t.getState() == Thread.State.WAITING), "the robot to wait");
		game.command("unpause");
		await(() -> events().substring(events().indexOf("continued")).contains("Turborob#2 moved to (2,2)"), "the fork");
		String beforeTheFork = events().substring(events().indexOf("continued")).split("Turborob#2 moved to \\(2,2\\)")[0];
		// Only the stretch of log between "continued" and the robot's first return to (2,2) is
		// checked for a bridge.
		assertFalse(beforeTheFork.contains("bridge"), events());
	}

	@Test
	void stopEndsARobotBlockedOnItsWayBackToABranch() throws Exception {
		Set<Thread> threads = blockedOnItsWayBackToABranch();
		game.command("stop");
		await(() -> threads.stream().noneMatch(Thread::isAlive), "the robot's thread to end");
	}

	@Test
	void bombsThroughToAFlagWalledInOnAllSides() throws Exception {
		world("""
				#########
				#H......#
				#.......#
				#....#..#
				#...#F#.#
				#....#..#
				#B......#
				#########
				""");
		robot();
		// The flag cell (5,4) has walls on all four sides, so the robot can only reach it by
		// building a bridge.
		await("brought the flag home");
	}
}
