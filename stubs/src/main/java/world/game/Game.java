/*
 * Stand-in for the capture-the-flag world, the host program that loads the robot: a plain game on a
 * text map that lets the robot's code run. It is not the real world.
 */
package world.game;

import java.awt.Dimension;
import java.awt.Point;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import world.common.Direction;
import world.common.Robot;
import world.common.Type;
import world.common.World;
import world.common.WorldException;
import world.common.WorldService;

/**
 * The map has one character a cell: '#' wall, '.' open, 'H' a start cell (one per robot, in reading
 * order), 'F' the flag, 'B' the button, 'T' a trap. Each action takes one tick; queries are instant.
 * The game prints one line per event.
 */
public class Game implements WorldService {
	private final char[][] cells;
	private final Player[][] bridges;
	private final List<Point> starts = new ArrayList<>();
	private final List<Player> players = new ArrayList<>();
	private final long tick;
	private final PrintStream out;
	private Point flagCell, flag, button;
	private Player carrier;
	private boolean paused, over, buttonOn;

	public Game(List<String> map, long tick, PrintStream out) {
		this.tick = tick;
		this.out = out;
		int width = map.stream().mapToInt(String::length).max().orElse(0);
		cells = new char[map.size()][width];
		bridges = new Player[map.size()][width];
		for (int y = 0; y < map.size(); y++) {
			for (int x = 0; x < width; x++) {
				char c = x < map.get(y).length() ? map.get(y).charAt(x) : '#';
				Point p = new Point(x, y);
				if (c == 'H') starts.add(p);
				if (c == 'F') flag = flagCell = p;
				if (c == 'B') button = p;
				cells[y][x] = c;
			}
		}
	}

	public void register(Robot robot) {
		synchronized (this) {
			if (players.size() == starts.size()) {
				say("no free start cell for " + robot);
				return;
			}
			Player player = new Player(robot, players.size() + 1, starts.get(players.size()));
			players.add(player);
			say(player.name + " registered at " + where(player.pos) + ", icon "
					+ robot.getIcon().getIconWidth() + "x" + robot.getIcon().getIconHeight());
			robot.start(player);
		}
	}

	/** A command typed on standard input: pause, unpause or stop. */
	public synchronized void command(String command) {
		if (command.equals("stop")) {
			end();
		} else if (over) {
			say("the game is over");
		} else if (command.equals("pause")) {
			paused = true;
			say("paused");
			for (Player p : players) {
				p.robot.pause();
				p.pos = p.start;
			}
			flag = flagCell;
			carrier = null;
		} else if (command.equals("unpause")) {
			paused = false;
			say("continued");
			for (Player p : players) p.robot.unpause();
		} else {
			say("type pause, unpause or stop");
		}
	}

	private void end() {
		if (over) return;
		over = true;
		say("stopped");
		for (Player p : players) p.robot.stop();
	}

	private void say(String event) {
		out.println(event);
	}

	private static String where(Point p) {
		return "(" + p.x + "," + p.y + ")";
	}

	private boolean inside(Point p) {
		return p.y >= 0 && p.y < cells.length && p.x >= 0 && p.x < cells[0].length;
	}

	private Type typeAt(Point p, Player me) {
		if (!inside(p)) return Type.WALL;
		for (Player o : players) if (o != me && o.pos.equals(p)) return Type.ROBOT;
		if (bridges[p.y][p.x] != null) return Type.BRIDGE;
		return cells[p.y][p.x] == '#' ? Type.WALL : cells[p.y][p.x] == 'B' ? Type.BUTTON : Type.OPEN;
	}

	private interface Action {
		void run() throws WorldException;
	}

	/** Waits one tick, then does the action unless the game is paused or over. */
	private void act(Action action) throws WorldException {
		try {
			Thread.sleep(tick);
		} catch (InterruptedException e) {
			throw new WorldException("interrupted");
		}
		synchronized (this) {
			if (paused || over) throw new WorldException("the game is paused or over");
			action.run();
		}
	}

	private class Player implements World {
		final Robot robot;
		final String name;
		final Point start;
		Point pos;

		Player(Robot robot, int number, Point start) {
			this.robot = robot;
			this.name = robot + "#" + number;
			this.start = this.pos = start;
		}

		private Point at(Direction d) {
			return switch (d) {
				case NORTH -> new Point(pos.x, pos.y - 1);
				case SOUTH -> new Point(pos.x, pos.y + 1);
				case WEST -> new Point(pos.x - 1, pos.y);
				case EAST -> new Point(pos.x + 1, pos.y);
				default -> pos;
			};
		}

		public Dimension getSize() {
			return new Dimension(cells[0].length, cells.length);
		}

		public Type getType(Direction d) {
			synchronized (Game.this) { return typeAt(at(d), this); }
		}

		public boolean isMyBridge(Direction d) {
			synchronized (Game.this) { Point p = at(d); return inside(p) && bridges[p.y][p.x] == this; }
		}

		public int getDistanceToFlag(Direction d) {
			synchronized (Game.this) { return distance(at(d), flag != null ? flag : carrier.pos); }
		}

		public int getDistanceToButton(Direction d) {
			synchronized (Game.this) { return distance(at(d), button); }
		}

		private int distance(Point a, Point b) {
			return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
		}

		public boolean isTrappedRobot(Direction d) {
			synchronized (Game.this) {
				Point p = at(d);
				for (Player o : players) if (o.pos.equals(p) && cells[p.y][p.x] == 'T') return true;
				return false;
			}
		}

		public void move(Direction d) throws WorldException {
			act(() -> {
				Point p = at(d);
				Type t = typeAt(p, this);
				if (t != Type.OPEN && t != Type.BUTTON && !(t == Type.BRIDGE && bridges[p.y][p.x] == this))
					throw new WorldException("cannot move " + d);
				pos = p;
				say(name + " moved to " + where(pos));
				if (this == carrier && pos.equals(start)) {
					say(name + " brought the flag home");
					end();
				}
			});
		}

		public void createBridge(Direction d) throws WorldException {
			act(() -> {
				Point p = at(d);
				Type t = typeAt(p, this);
				if (!inside(p) || t != Type.WALL && !(t == Type.BRIDGE && bridges[p.y][p.x] != this))
					throw new WorldException("cannot build a bridge " + d);
				bridges[p.y][p.x] = this;
				say(name + " built a bridge at " + where(p));
			});
		}

		public void pushButton() throws WorldException {
			act(() -> {
				if (!pos.equals(button)) throw new WorldException("not on the button");
				buttonOn = !buttonOn;
				say(name + " pushed the button, now " + (buttonOn ? "on" : "off"));
			});
		}

		public void getFlag() throws WorldException {
			act(() -> {
				if (flag == null || !pos.equals(flag)) throw new WorldException("not on the flag");
				flag = null;
				carrier = this;
				say(name + " took the flag");
				for (Player p : players) p.robot.flagCapturedHandler();
			});
		}
	}
}
