/*
 * Stand-in for the world host: starts the stand-in game and registers it as the WorldService. It is
 * not the real world.
 */
package world.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import world.common.WorldService;

/** System properties: world.map names a map file (default: default.map here), world.tick the tick in ms. */
public class Activator implements BundleActivator {
	private Game game;

	public void start(BundleContext context) throws IOException {
		String map = System.getProperty("world.map");
		List<String> lines = map != null ? Files.readAllLines(Path.of(map))
				: new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("default.map"))).lines().toList();
		game = new Game(lines, Long.getLong("world.tick", 250), System.out);
		context.registerService(WorldService.class, game, null);
		Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines()
				.forEach(line -> game.command(line.trim())), "world input");
		input.setDaemon(true);
		input.start();
	}

	public void stop(BundleContext context) {
		game.command("stop");
	}
}
