/*
 * Holds one cell of a four-way grid graph that the robot builds, linking to up to four neighbours
 * by slot index 0 north, 1 east, 2 south, 3 west. Every method that takes a Direction maps it onto
 * that same slot order. Search state (visited, costs, fromCell, dist_to_button) and branch marks
 * are stored on the cell itself and keep their values until a caller resets them.
 */
package robot;

import java.awt.Point;

import world.common.Direction;
import world.common.Type;

public class RCell {
	// indexed by direction: 0 north, 1 east, 2 south, 3 west
	public RCell[] neighbours = new RCell[4];
	/**
	 * Both mark arrays use the neighbour slot order, so a marked slot i refers to neighbours[i].
	 */
	public boolean[] goodBranches = new boolean[4];
	public boolean[] usedBranches = new boolean[4];
	
	public Type type = null;
	public boolean visited = false;
	public int costs = 0;
	public int time_delay = 0;
	public Direction fromCell = null;
	
	public Point p;
	
	/**
	 * MAX_VALUE stands for a distance not yet computed.
	 */
	public int dist_to_button = Integer.MAX_VALUE;
	public boolean myBridge = false;
	
	
	// get neighbour in direction
	public RCell getNeigbour(Direction dir) {
		// Any other value, such as CENTER, returns this cell rather than null.
		if (dir == Direction.NORTH) return neighbours[0];
		else if (dir == Direction.EAST) return neighbours[1];
		else if (dir == Direction.SOUTH) return neighbours[2];
		else if (dir == Direction.WEST) return neighbours[3];
		
		else return this;
	}
	
	// set neighbour in direction
	public void setNeigbour(Direction dir, RCell c) {
		if (dir == Direction.NORTH) neighbours[0] = c;
		if (dir == Direction.EAST) neighbours[1] = c;
		if (dir == Direction.SOUTH) neighbours[2] = c;
		if (dir == Direction.WEST) neighbours[3] = c;
	}
	
	/**
	 * Marks are only ever set to true; nothing in this class clears them.
	 */
	public void setGoodBranch(Direction dir) {
		if (dir == Direction.NORTH) goodBranches[0] = true;
		if (dir == Direction.EAST) goodBranches[1] = true;
		if (dir == Direction.SOUTH) goodBranches[2] = true;
		if (dir == Direction.WEST) goodBranches[3] = true;
	}
	
	public RCell getGoodBranch() {
		// Slots are checked north, east, south, west, so with east and west both marked the east
		// neighbour wins; with none marked this cell is returned, and a marked but unlinked slot
		// returns null.
		if (goodBranches[0]) return neighbours[0];
		else if (goodBranches[1]) return neighbours[1];
		else if (goodBranches[2]) return neighbours[2];
		else if (goodBranches[3]) return neighbours[3];
		
		else return this;
	}
	
	public void setUsedBranch(Direction dir) {
		if (dir == Direction.NORTH) usedBranches[0] = true;
		if (dir == Direction.EAST) usedBranches[1] = true;
		if (dir == Direction.SOUTH) usedBranches[2] = true;
		if (dir == Direction.WEST) usedBranches[3] = true;
	}
	
	public RCell getUsedBranch() {
		if (usedBranches[0]) return neighbours[0];
		else if (usedBranches[1]) return neighbours[1];
		else if (usedBranches[2]) return neighbours[2];
		else if (usedBranches[3]) return neighbours[3];
		
		else return this;
	}
	
// return anti-direction, eg north for dir south
	public static Direction antiDirection(Direction dir) {
		if (dir == Direction.NORTH) return Direction.SOUTH;
		else if (dir == Direction.EAST) return Direction.WEST;
		else if (dir == Direction.SOUTH) return Direction.NORTH;
		else if (dir == Direction.WEST) return Direction.EAST;
		
		else return Direction.CENTER;
	}
	
	/**
	 * Gives the opposite of the slot's direction, e.g. 1 (east) yields WEST; any index outside 0
	 * to 3 yields CENTER.
	 */
	public static Direction antiDirectionFromInt(int dir) {
		if (dir == 0) return Direction.SOUTH;
		else if (dir == 1) return Direction.WEST;
		else if (dir == 2) return Direction.NORTH;
		else if (dir == 3) return Direction.EAST;
		
		else return Direction.CENTER;
	}
	
	/**
	 * Inverts the slot mapping of getNeigbour, so getNeigbour(DirectionFromInt(i)) returns
	 * neighbours[i] for i from 0 to 3.
	 */
	public static Direction DirectionFromInt(int dir) {
		if (dir == 2) return Direction.SOUTH;
		else if (dir == 3) return Direction.WEST;
		else if (dir == 0) return Direction.NORTH;
		else if (dir == 1) return Direction.EAST;
		
		else return Direction.CENTER;
	}
}
