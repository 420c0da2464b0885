/* Stand-in for the world host's API (world.common), written from the robot's calls; not the real world. */
package world.common;

import java.awt.Dimension;

/** One robot's view of the world: every direction is seen from where that robot stands. */
public interface World {
	Dimension getSize();
	Type getType(Direction d);
	boolean isMyBridge(Direction d);
	int getDistanceToFlag(Direction d);
	int getDistanceToButton(Direction d);
	boolean isTrappedRobot(Direction d);
	void move(Direction d) throws WorldException;
	void createBridge(Direction d) throws WorldException;
	void pushButton() throws WorldException;
	void getFlag() throws WorldException;
}
