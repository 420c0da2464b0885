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

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import world.common.WorldService;
import world.game.Game;

/** Runs the robot as the program joins it: MyRobotActivator in Felix, with the world stand-in's service. */
class MyRobotTest {
	private static final int TICK = 10;
	private final ByteArrayOutputStream events = new ByteArrayOutputStream();
	private Felix felix;
	private BundleContext context;
	private Game game;
	private Set<Thread> oldThreads = Set.of();

	@BeforeEach
	void startFelix(@TempDir Path cache) throws Exception {
		felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, cache.toString()));
		felix.start();
		context = felix.getBundleContext();
		oldThreads = robotThreads();
	}

	@AfterEach
	void stopFelix() throws Exception {
		if (game != null) game.command("stop");
		felix.stop();
		felix.waitForStop(5000);
	}

	private void world(String map) {
		game = new Game(map.lines().toList(), TICK, new PrintStream(events, true));
		context.registerService(WorldService.class, game, null);
	}

	private void robot() throws Exception {
		new MyRobotActivator().start(context);
	}

	private String events() {
		return events.toString();
	}

	private void await(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 1500, "waited for " + what + " in:\n" + events());
			Thread.sleep(10);
		}
	}

	private void await(String event) throws InterruptedException {
		await(() -> events().contains(event), event);
	}

	/** The threads running this test's robots: those in MyRobot's code that were not there before it. */
	private Set<Thread> robotThreads() {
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
		await("Turborob#1 registered at (1,1), icon 16x16");
		robot();
		await("Turborob#2 registered at (1,2), icon 16x16");
	}

	@Test
	void takesTheFlagBehindAWallAndBringsItHome() throws Exception {
		world("""
				########
				#H..#.F#
				#####B##
				########
				""");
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
		await(() -> threads.stream().allMatch(t -> t.getState() == Thread.State.WAITING), "the robot to wait");
		game.command("unpause");
		await("brought the flag home");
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
		assertFalse(threads.isEmpty());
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
		await("brought the flag home");
	}
}
