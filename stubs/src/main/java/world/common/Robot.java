/* Stand-in for the world host's API (world.common), written from the robot's calls; not the real world. */
package world.common;

import javax.swing.Icon;

public interface Robot {
	void start(World world);
	void pause();
	void unpause();
	void stop();
	void flagCapturedHandler();
	Icon getIcon();
}
