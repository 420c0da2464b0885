/* Stand-in for the world host's API (world.common), written from the robot's calls; not the real world. */
package world.common;

public enum Direction { NORTH, EAST, SOUTH, WEST, CENTER }
