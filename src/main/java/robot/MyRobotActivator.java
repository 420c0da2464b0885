/*
 * Registers a new MyRobot with the world service. start adds a listener filtered on the world
 * service class, and also looks the service up directly, since a service registered before the
 * listener gets no event. REGISTERED events lead to registerRobot and UNREGISTERING clears
 * m_registered; the direct lookup runs only while that flag is false.
 */
package robot;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

import world.common.WorldService;

public class MyRobotActivator implements BundleActivator {
	
	private BundleContext 	m_context 	= null;
	private boolean			m_registered= false;
	
    public void start(BundleContext context) {
    	m_context = context;
    	ServiceListener svListener = new ServiceListener() {
			public void serviceChanged(ServiceEvent ev) {
				if (ev.getType() == ServiceEvent.REGISTERED) {
					registerRobot(ev.getServiceReference());
				}
				else if (ev.getType() == ServiceEvent.UNREGISTERING) {
					unregisterRobot();
				}	    		
	    	}
    	};
    	try {
			m_context.addServiceListener(svListener, "(objectClass=world.common.WorldService)");
		} catch (InvalidSyntaxException e) {
	    	System.err.println("MyRobotActivator: Cannot get world service.");
	    	System.err.println("MyRobotActivator: "+e);
		}
		// Also try right away, because a world service registered before the listener was added
		// produces no event; unless the listener has registered a robot already.
		if (!m_registered) registerRobot(m_context.getServiceReference("world.common.WorldService"));
    }
    
    public void stop(BundleContext context) { 
		// intentionally left empty
    }
    
    private synchronized void registerRobot(ServiceReference sRef) {
		// getServiceReference gives null when no world service exists yet; the listener then
		// registers the robot later.
		if (sRef == null) return;
		
		WorldService ws = (WorldService) m_context.getService(sRef);
		// Each call builds a fresh MyRobot, so every REGISTERED event adds another robot.
		ws.register(new MyRobot());
		m_registered = true;
    }
    
    private synchronized void unregisterRobot() {
		m_registered = false;
    }
}
