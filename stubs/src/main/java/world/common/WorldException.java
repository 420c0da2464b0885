/* Stand-in for the world host's API (world.common), written from the robot's calls; not the real world. */
package world.common;

public class WorldException extends Exception {
	public WorldException(String message) {
		super(message);
	}
}
