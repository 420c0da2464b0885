package robot;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import world.common.Direction;
import world.common.Robot;
import world.common.Type;
import world.common.World;
import world.common.WorldException;

public class MyRobot implements Robot, Runnable {
	
	// attributes needed for the GUI
    private Icon m_icon = null;

    private World 		m_world = null;
    private volatile Thread 	m_thread = null;
    private volatile boolean 	m_flagCaptured = false;	
    private volatile boolean 	m_iHaveTheFlag = false;		//hab ich die Flagge?
    private static int	WIDTH;
    private static int	HEIGHT;		
	private RCell [][] 	m_RCells  = null; 
    private Point		m_Pos;
    private Point 		m_Home;
    private Point		m_ButtonPos;
    private Vector		m_toHome = new Vector();	//falls Robot Abkürzung zum Home nimmt
    private int		cost = Integer.MAX_VALUE;
    private Direction 	m_d;
    private Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private static final int FLAG 			= 1;
    private static final int BUTTON 			= 2;
    private boolean goingBackwardsToBranch 	= false;	//falls Sackgasse
    private Vector goodBranches				= new Vector();	//Punkte von Knoten, die den Ausgang vllt enthalten
    private Vector m_toLastBranch	= new Vector();	//BFS 
    private Direction  m_lastDirection = null;
    private Vector usedBranches = new Vector(); //bereits benutzte Knoten
    private boolean m_wasAtButton = false;
    
	// attributes needed for the threading
    private volatile boolean m_Interrupted = false;

	
	// times I was bumping a wall in one direction in a row
	private volatile int m_times = 0;	

	
    // called once if the robot is instantiated and shall start working
    // remember the 'world' interface to the outside world here...
    public void start(World world) {
        m_world = world;
        Dimension dim = m_world.getSize();
        WIDTH = dim.width;
        HEIGHT = dim.height;
        
        // The map is twice the world size plus one in each axis and the start cell sits in the
        // middle, so the robot can look up to WIDTH columns or HEIGHT rows away in any direction
        // without leaving the array. For a 10x8 world that gives 17 rows by 21 columns, with home
        // at x=10, y=8.
        m_RCells = new RCell[dim.height*2+1][dim.width*2+1];
        m_thread = new Thread(this);
        /*
		 * Initialize local variables here
		 */
        RCell r = new RCell(); 
        r.type = Type.OPEN;
        // The array is indexed [y][x] throughout.
        m_RCells[HEIGHT][WIDTH] = r;
        
        // Home and position are separate Point objects because addToPoint changes m_Pos in place.
        // Sharing one object would move home along with the robot.
        m_Home = new Point(WIDTH, HEIGHT);
        m_Pos = new Point(WIDTH, HEIGHT);
        r.p= m_Home;
        
        
        /*
         * Start the local thread
         */
        m_thread.start();
    }

    // called if the world is stopped from outside
    // put code here which shall help you to start from scratch if
    // start is called again
    public void pause() {
    	// Reset everything learned during the run so the next start begins at home. The map itself
    	// is kept. The worker is told first, so it takes no new step from the half reset state.
        m_Interrupted = true;
    	m_flagCaptured = false;
    	m_iHaveTheFlag = false;
    	m_times =0;
    	m_Pos = new Point(m_Home);
    	m_toHome = new Vector();
    	goodBranches 		= new Vector();
    	usedBranches			= new Vector();
    	goingBackwardsToBranch 	= false;
    	m_lastDirection 		= null;
    	m_wasAtButton 		= false;
    	m_toLastBranch		= new Vector();
    	
    	
    	
    	for (int row = 0; row < m_RCells.length; row++){
    		for (int column = 0; column < m_RCells[HEIGHT].length; column++){
    			if( m_RCells[row][column] == null){
    				//do nothing
    			}
    			else{
    				// Trap marks are cleared so the next run can pass through those cells again.
    				if ( m_RCells[row][column].type == Type.TRAP){
    					m_RCells[row][column].type = Type.OPEN;
    				}
    				m_RCells[row][column].dist_to_button = Integer.MAX_VALUE;
    			}
    		}
    	}
    	
        // Interrupt only when called from another thread, which wakes a worker that is blocked in
        // wait.
        if (Thread.currentThread()!= m_thread) {
            m_thread.interrupt();
        }    	
    }

    // called if the world is continued from outside
    // 'start' was called before so you know that this is not the first
    // call to the robot...
    public void unpause() {
        m_Interrupted = false;
        
        // Must lock the same object run() waits on, or notifyAll throws
        // IllegalMonitorStateException.
        synchronized(m_thread) {
        	m_thread.notifyAll();
        }
    }

    // called if the world wants the robot to stop; ends the working thread
    public void stop() {        
        // Clear the field first so the loop in run() ends, then interrupt through the local copy.
        Thread t = m_thread;
        m_thread = null;
        t.interrupt();
    }
    
    // called by the world because the flag has been captured and shall now be
    // brought 'home' ...
    public void flagCapturedHandler() {
        m_flagCaptured = true;
    }
    
    // returns the icon to be used in the GUI
    public Icon getIcon() {
        if (m_icon == null) {
            m_icon = new ImageIcon(getClass().getResource("robot.gif"));
        }
        return m_icon;
    }
    
    // returns the name of the robot to be used in the GUI
    public String toString() {
        return "Turborob";
    }
    
    



	/**
	 * Records what lies in direction d from the current cell and links both cells to each other as
	 * neighbours.
	 */
	public void updateRCells(Direction d){		//mein aktuelles Feld, das ich mit Direction d betrete
		
		//Herkunftsfeld
		RCell r= m_RCells[m_Pos.y][m_Pos.x];
		//Zielfeld
		Point pos2 = new Point(m_Pos);
		
		addToPoint(d,pos2);
		RCell r2 = m_RCells[pos2.y][pos2.x];//Pos2 ist Plan 
		
		Type t = m_world.getType(d);
		if(r2 == null){
			r2 = new RCell();
			r2.p = pos2;
			m_RCells[pos2.y][pos2.x] = r2;
		}
		// A robot only occupies a cell for a moment, so the cell keeps the type it had before.
		if(t != Type.ROBOT)	//Type:ROBOT nichts in RCells updaten, daher if-Abfrage
		{
			if(t == Type.BRIDGE){
				if(m_world.isMyBridge(d))
					r2.myBridge = true;
				else
					r2.myBridge = false;
					
			}
			
			r2.type = t; 		//speichere den Zelltyp des Feldes, das ich als Nachbarn betrete
		}
		r.setNeigbour(d, r2);	//wo bin ich her gekommen und wohin bin ich gegangen?
		r2.setNeigbour(RCell.antiDirection(d), r);

		//Speicher Abstand zum Button in RCell
		r2.dist_to_button = m_world.getDistanceToButton(d);
	}   
		
    
    // working method of the thread - this method must not return
    //except it is in shutdown phase
    public void run() {
    	
        // Runs until stop() sets m_thread to null. Each pass makes at most one step.
        while (m_thread != null) {
        	
        	// Shuffle the search order on every pass, so ties between equally good directions are
        	// broken at random.
        	for (int i  =0; i < 4; i++){
        		int r = (int) (Math.random()*4);
        		swapDirections(r, i);
        	}
        	
        	// this shows exemplary how thread sleeping can be gracefully
        	// interrupted without getting an exception
        	// ...therefore there is no 'sleep' but a 'wait' here
        	synchronized(m_thread) {
                while (m_Interrupted) {
                    try {
                        m_thread.wait();
                    } catch (InterruptedException ex) {
                    	if (m_thread == null) return;	// stop() while paused
                    }
                }
            }
        	// proveDirection only accepts a direction whose cost is no higher than cost, so this
        	// must be reset before each new choice.
        	cost = Integer.MAX_VALUE;
        	
        	
           if( !m_flagCaptured){		//kann entweder zur Flagge oder zum Button gehen
        	   if (goToButtonIsBetter())
        		   goToButton();
        	   else
        		   goToFlag();
           }
           
           else{
        	   if(m_iHaveTheFlag){
        		   goHome();			//wenn bereits Flagge gefangen, dann einfach Nachhause		  
        		   
        	   }
        	   else{       		 
        		   //flagge gefangen, aber ich hab sie nicht
        		   if (!m_wasAtButton)			//wenn noch nicht um Button
        			   goToButton();		//dann hin
        		   else
        			   goStraightToButton();	//dann auf bekanntem Weg zum Button
        	   }
           }  
        }
    }
    private void swapDirections(int r1,int r2){
    	Direction d = directions[r1];
    	directions[r1] = directions[r2];
    	directions[r2] = d;
    }
    
  /**
   * m_toHome holds the path in reverse: the last element is always the next step.
   */
  private void goStraightToButton(){
	    RCell r		= m_RCells[m_Pos.y][m_Pos.x];
	    Direction d;
	    //Wenn BFS noch nicht durchgeführt worden
	    if (m_toHome.size()==0){
	    	if(m_ButtonPos == null){			//noch nicht am button
	    		goToButton();
	    		return;
	    	}		//BFS zum Button
	    	m_toHome 		= BFSToDesiredPosition(m_ButtonPos);
	    }
	    
	    if (m_toHome.size()==0){
	    	goToButton();
	    	return;
	    }  //abbrechen wenn immer noch kein Pfad gefunden, obwohl BFS durchgeführt
	    
	    d  				= (Direction) m_toHome.elementAt(m_toHome.size()-1); //gehe auf kürzestem Wege zum Button
	    
	    boolean b = false;
	    // Keep retrying until the step succeeds. A robot or our own bridge in the way just means
	    // waiting. A cell we thought was our bridge triggers a replan. Anything else gets a bridge
	    // attempt.
	    while(!b){							//so lange versuchen, bis der Schritt gelingt
	    	if(m_Interrupted || m_thread == null) return;
	        try {
	        	m_world.move(d);
	        	m_times = 0;
	        	b = true;
	        	
	        }
	        catch (WorldException e){	//Wenn Wand oder Roboter im Weg
	        	b = false;    	        	
	        	if (m_world.getType(d) == Type.ROBOT)	//Feindfahrzeug im Weg, erneut versuchen
	        		;
	        	else if(m_world.isMyBridge(d))	//auf Zelle, die Robot durchbrochen hat
	        		;
	        	else if(r.getNeigbour(d).myBridge){
	        		// The remembered bridge no longer lets us through, so the old path is dropped
	        		// and a new one is planned without it; the next pass follows it.
	        		r.getNeigbour(d).myBridge = false;
	    	    	m_toHome 		= BFSToDesiredPosition(m_ButtonPos);
	    	    	return;
	        	}
	        	else
	        	{
	        		try{
	        			m_world.createBridge(d);		//versuche Wand wegzubomben
	        		}
	        		catch(WorldException k){
	        		}
				}        		
	        }
	    }
	    if (m_toHome.size() > 0)
	    	m_toHome.removeElementAt(m_toHome.size()-1);	//lösche überflüssigen Direction-Vektor
	    
	    //zur neuen Position
		addToPoint(d, m_Pos);
		
		//wenn wir am Button angekommen sind, schalte ihn um
		if (m_world.getDistanceToButton(Direction.CENTER) ==0){	
			m_lastDirection = null;
			try{
				m_world.pushButton();
				System.out.println("button pushed");
			}
			catch(WorldException e){			
			}
			catch(Exception e){
				System.out.println("Irgendjemand hat versucht, unseren Thread abzuwürgen");
				e.printStackTrace();
			}
		}
  }
    
    /**
     * Follows the same reverse path convention, in the same m_toHome vector that
     * goStraightToButton uses.
     */
    private void goHome(){
    	RCell r		 = m_RCells[m_Pos.y][m_Pos.x];
    	Direction d;
 	   	//BFS zurück nach Home
	    if(m_toHome.size()==0){
	    	m_toHome 		= BFSToHome();
	    }
	    if(m_toHome.size()==0){
	    	System.out.println("Komisch, könnte eigentlich nicht sein");
	    	return;
	    }
	    d  				= (Direction) m_toHome.elementAt(m_toHome.size()-1);

	    boolean b = false;
	    while(!b){
	    	if(m_Interrupted || m_thread == null) return;
	        try {
	        	m_world.move(d);
	        	m_times = 0;
	        	b = true;
	        	
	        }
	        catch (WorldException e){	
	        	b = false;
	        	
	        	if (m_world.getType(d) == Type.ROBOT){
	        		//Feindfahrzeug im Weg, erneut versuchen
	        	}
	        	else if(m_world.isMyBridge(d)){
	        		;
	        	}
				else if(r.getNeigbour(d).myBridge){
					r.getNeigbour(d).myBridge = false;
		        	m_toHome 		= BFSToHome();
		        	return;
				}
	        	else
	        	{
	        		try{
	        			m_world.createBridge(d);		//bombe dadurch
			        	
	        		}
	        		catch(WorldException x){
	        		}
				}
	        }
	    }
	    if (m_toHome.size() > 0)
	    	m_toHome.removeElementAt(m_toHome.size()-1);
	    
	    //zur neuen Position
		addToPoint(d, m_Pos);
  	  
	}
    
    
	private void goToButton(){
		//falls Sackgasse erreicht, gehe zum letzten Knoten zurück
		if(goingBackwardsToBranch){
			tryingtoGoToLastBranch();
			return;		//hier wird Methode verlassen
		}
		
				
		RCell r				= m_RCells[m_Pos.y][m_Pos.x];
		int lastDist 		= m_world.getDistanceToButton(Direction.CENTER);
		m_d					= Direction.CENTER;

		//Falls von Feindfahrzeug festgehalten, Zelle als Falle merken
		if(m_world.isTrappedRobot(m_d)) 
			r.type = Type.TRAP;

		
		// Each call may replace m_d, so after the loop m_d holds the best direction among all
		// four.
		for(int i = 0; i<directions.length; i++ ){
			m_d		= proveDirection(directions[i], lastDist, BUTTON);
		}
		
		if(m_d == Direction.CENTER){		//keine brauchbare Richtung gefunden
			return;
		}
		if(m_world.getDistanceToButton(m_d) > lastDist){		//falls Richtung nicht kürzer als vorherige
			return;
		}
		
		// The chosen step is blocked. Prefer an open neighbour that is not yet used and not the
		// way we came. Otherwise back off to a branch, or break through.
		if(m_world.getType(m_d) == Type.BRIDGE && !m_world.isMyBridge(m_d) || m_world.getType(m_d) == Type.WALL){	//wenn Sackgasse, bombe doch auf
			Direction alternative = null;
			int lowestDist = Integer.MAX_VALUE;
			for(int i = 0; i < directions.length; i++){
				// Because m_lastDirection is null right after a reset, the first condition then
				// matches nothing.
				if( directions[i]== RCell.antiDirection(m_lastDirection) 
						|| m_world.getType(directions[i]) != Type.OPEN) continue;	//wenn Rückweg oder nicht offen, überspringe
				
				RCell r2 			 = r.getNeigbour(directions[i]);
				if(!usedBranches.contains(r2.p)){ //noch nicht besucht
					if(m_world.getDistanceToButton(directions[i]) < lowestDist){
						alternative = directions[i];
						lowestDist = m_world.getDistanceToButton(directions[i]);
					}
				}
			}
			if (alternative != null){	//versuche Alternative, sonst back to last Branch
				try{
					m_world.move(alternative);
			        m_times = 0;
					m_lastDirection = alternative;		//Direction, falls ich zurück soll
					addToPoint(alternative, m_Pos);
					usedBranches.add(new Point(m_Pos));
					return;
				}
				catch(WorldException e){
				}
			}
			else if(goodBranches.size()>0 && m_world.getDistanceToButton(m_d)> 2	//gehe zum letzten zurück
				||goingBackwardsToBranch)	
			{
				tryingtoGoToLastBranch();
				return;
			}
			else{
				try{
					m_world.createBridge(m_d);		//bombe dadurch
				}
				catch(WorldException e){}
			}
		}
		
		try {
			
			m_world.move(m_d);
	        m_times = 0;
			m_lastDirection = m_d;
			addToPoint(m_d, m_Pos);
			System.out.print("going to button     ");
		}
		catch(WorldException e){
		}

		

		//wenn wir am Button angekommen sind, schalte ihn um
		if (m_world.getDistanceToButton(Direction.CENTER) ==0){ //wir sind am Button angekommen
			// Remember where the button is, and reset the branch bookkeeping so the next goal
			// starts fresh.
			m_wasAtButton = true;
			m_ButtonPos			= new Point(m_Pos);
			goodBranches 		= new Vector();
			usedBranches			= new Vector();
			goingBackwardsToBranch 	= false;
			m_lastDirection 		= null;
			
			try{
				m_world.pushButton();
				System.out.println("button pushed");
			}
			catch(WorldException e){			
			}
			catch(Exception e){
				System.out.println("Irgendjemand hat versucht, unseren Thread abzuwürgen");
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	private void goToFlag(){
		//falls Sackgasse erreicht, gehe zum letzten Knoten zurück
		if(goingBackwardsToBranch){
			tryingtoGoToLastBranch();
			return;
		}

		
		RCell r				= m_RCells[m_Pos.y][m_Pos.x];
		int lastDist 		= m_world.getDistanceToFlag(Direction.CENTER);
		m_d					= Direction.CENTER;

		//Falls von Feindfahrzeug festgehalten, Zelle als Falle merken
		if(m_world.isTrappedRobot(m_d)) 
			r.type = Type.TRAP;
		
		for(int i = 0; i<directions.length; i++ ){
			m_d		= proveDirection(directions[i], lastDist, FLAG);
		}
		

		try{
			// Set from the distance measured before this step. A distance of 0 means we stand on
			// the flag.
			m_iHaveTheFlag = lastDist ==0;
			m_world.getFlag();
			
			if (m_iHaveTheFlag)System.out.println("iHaveTheFlag");
			else System.out.println("i DONT HaveTheFlag");
			
		}
		catch(WorldException e){ }

		
		if(m_d == Direction.CENTER){		//keine brauchbare Richtung gefunden
			return;
		}
		
		if(m_iHaveTheFlag) return;
		
		if(m_world.getType(m_d) == Type.BRIDGE && !m_world.isMyBridge(m_d)|| m_world.getType(m_d) == Type.WALL){	//wenn Sackgasse, bombe doch auf
			Direction alternative = null;
			int lowestDist = Integer.MAX_VALUE;
			for(int i = 0; i < directions.length; i++){
				if( directions[i]== RCell.antiDirection(m_lastDirection) 
						|| m_world.getType(directions[i]) != Type.OPEN) continue;	//wenn Rückweg oder nicht offen, überspringe
				
				RCell r2 			 = r.getNeigbour(directions[i]);
				if(!usedBranches.contains(r2.p)){ //noch nicht besucht
					if(m_world.getDistanceToFlag(directions[i]) < lowestDist){
						alternative = directions[i];
					}
				}
				// Only the first direction that passes the filter above is examined.
				break;		//nur die erste offene Richtung wird geprüft
			}
			if (alternative != null){	//versuche Alternative, sonst back to last Branch
				try{
					m_world.move(alternative);
			        m_times = 0;
					m_lastDirection = alternative;		//Direction, falls ich zurück soll
					addToPoint(alternative, m_Pos);
					usedBranches.add(new Point(m_Pos));
					return;
				}
				catch(WorldException e){
				}
			}
			else if(goodBranches.size()>0 && m_world.getDistanceToFlag(m_d)> 2	//gehe zum letzten zurück
				||goingBackwardsToBranch)	
			{
				tryingtoGoToLastBranch();
				return;
			}
			else{
				try{
					m_world.createBridge(m_d);		//bombe dadurch
				}
				catch(WorldException e){}
			}
		}
		
		
		try {
			if(!m_iHaveTheFlag){
				m_world.move(m_d);
		        m_times = 0;
				m_lastDirection = m_d;
				addToPoint(m_d, m_Pos);
			}
		}
		catch(WorldException e){
		}
	}
	
	
	
	
	
	/**
	 * goodBranches must hold at least one point, because lastElement throws on an empty Vector.
	 */
	private void tryingtoGoToLastBranch(){
		goingBackwardsToBranch = true;
		if(m_toLastBranch.size()==0){	//noch kein Breitensuche
			m_toLastBranch = BFSToDesiredPosition((Point) goodBranches.lastElement());
		}
		// An empty path means the branch is reached. It moves from goodBranches to usedBranches so
		// it is not chosen again.
		if(m_toLastBranch.size()==0){	//dann bist du am letzten Branch angekommen
			goingBackwardsToBranch = false;
			Object o = goodBranches.elementAt(goodBranches.size()-1);			
			goodBranches.removeElement(o);
			usedBranches.add(o);
			System.out.println("am letzten Zweig angekommen");
			return;
		}
		
		//nächster Schritt auf dem Weg zum letzten Branch
		Direction from 		= (Direction) m_toLastBranch.elementAt(m_toLastBranch.size()-1); 
		m_toLastBranch.removeElementAt(m_toLastBranch.size()-1);
		boolean b = false;
	    while(!b){
	    	if(m_Interrupted || m_thread == null) return;
	    	try{
				m_world.move(from);
				m_times = 0;
				m_lastDirection = from;
				b =true;
	    	}
			catch(WorldException e){
	    		b =false;
				try{
					m_world.createBridge(from);
				}
				catch(WorldException e2){ }
			}
	    }

		addToPoint(from, m_Pos);
	}
	
	
	
	
	
	/**
	 * Returns m_d, or replaces it with direction when direction is no farther from the target than
	 * lastDist and no more costly than the best so far. A wall costs 100 and anything else costs
	 * 1.
	 */
	private Direction proveDirection(Direction direction, int lastDist, int mode){
		RCell r				= m_RCells[m_Pos.y][m_Pos.x];
		updateRCells(direction);
		Direction d 		= m_d;		
		// Going straight back is ignored while m_times is 0 or 1. Since every successful move sets
		// m_times to 0, reversing is only considered on the third round in a row without a move.
		if( m_lastDirection != null		
				&& direction == RCell.antiDirection(m_lastDirection)
					&& m_times <= 1){
			m_times++;
			return d; //momentanes d
		}
	
		int dist;
		if (mode == FLAG) dist			= m_world.getDistanceToFlag(direction); 	//dist in Richtung zur Zelle
		else 		dist		 		= m_world.getDistanceToButton(direction);
		int costs 			= m_world.getType(direction) == Type.WALL ? 100 : 1;
		
		if( dist <= lastDist
			&& costs <= cost){
		
			// Two open directions tie. cost==1 means an earlier direction was already accepted
			// this round, so d is a real direction, not CENTER. Points compare by coordinates.
			if( costs == 1
				&& cost == 1){		//beide wege sind gut
				
				RCell r1 				= r.getNeigbour(d);
				RCell r2 				= r.getNeigbour(direction);
				
				if( usedBranches.contains(r2.p)){
					return d;		//wenn der neue schon ist, verlaß ihn
				}
				else if( usedBranches.contains(r1.p)){
					return direction;//wenn der alte schon ist, nimm den neuen
				}
				else if(r1 != null && r2 != null){	//sonst alle Möglichkeiten speichern
					r1		.setGoodBranch(d);
					r2	.setGoodBranch(direction);
					
					if( !goodBranches.contains(r1.p))
						goodBranches.add(r1.p);
					if( !usedBranches.contains(r2.p))
						usedBranches.add(r2.p);
				}
				else
					System.out.println("Sollte nicht passieren");
			}
			
			d			= direction;	//Direction d verändern, 
			cost			= costs;	//und cost auch
		}
		return d;
	}
	
	private boolean goToButtonIsBetter(){
		boolean goToButtonIsBetter = false;
 		int distToFlag = m_world.getDistanceToFlag(Direction.CENTER);
		int distToButton=  m_world.getDistanceToButton(Direction.CENTER);
		
		// Detour to the button only while the flag is more than 10 away and the button is closer.
		// Flag 15 and button 6 gives true, but not once the button has been visited.
		if (distToFlag > 10
			&& distToButton < distToFlag)
		{
			goToButtonIsBetter = !m_wasAtButton;
		}
		
		return goToButtonIsBetter;
	}
	
	/**
	 * Manhattan distance: (2,3) to (5,1) gives 3+2=5.
	 */
	private int getDistance(Point p1, Point p2){
		return Math.abs(p1.x-p2.x) + Math.abs(p1.y-p2.y);
	}
	
	private Vector BFSToHome(){
		return BFSToDesiredPosition(m_Home);
	}

	/**
	 * Breadth-first search in which a cell waits in the queue for time_delay extra rounds, which
	 * approximates weights. Open cells, the button and our own bridges cost 1, traps cost 10,
	 * other bridges 20. Returns the steps from target back to start, so the last element is the
	 * first move. The result is empty when the current cell is unknown or the target is not
	 * reached.
	 */
	private Vector BFSToDesiredPosition (Point point_des){ //Auch:Dijkstra
		RCell r				= m_RCells[m_Pos.y][m_Pos.x];
		Vector path				= new Vector();
		Vector queue= new Vector();

		// Search state lives in the cells themselves, so it must be cleared before every search.
		for (int i = 0; i < m_RCells.length; i++){
			for (int j = 0; j < m_RCells[0].length; j++ ){
				RCell r2 = m_RCells[i][j];
				if (r2 != null){
					r2.time_delay	= 0;
					r2.costs 		= Integer.MAX_VALUE;
					r2.visited 		= false;
				}
			}
		}
		if(r == null) return path;	//wenn MyRCell falsch kommt
		r.visited 	= true;
		r.costs 	= 0;
		
		//ab hier muss Wurzelknoten vorhanden sein
		queue.add(r);
		while(!queue.isEmpty()){
			RCell r2 = (RCell) queue.elementAt(0);
			queue.removeElementAt(0);
			if(r2 == null) continue;
			// A delayed cell goes back to the end of the queue, one round per unit of delay,
			// before its neighbours are expanded.
			if(r2.time_delay > 0){
				r2.time_delay--;		//Wartezeit abbauen und Knoten wieder einreihen
				queue.add(r2);
				continue;
			}			
			for (int i = 0; i < 4; i++){		//geht alle Nachbarn durch.
				RCell r3 = r2.neighbours[i];	//probiere alle möglichen Richtungen
				
				if (r3 == null) continue; 			//Feld noch nicht besucht, daher existiert es nicht
				if (r3.visited && r3.time_delay == 0) continue; //Feld schon besucht
				if (r3.type == Type.OPEN
					|| r3.type == Type.BUTTON 
					|| (r3.type == Type.BRIDGE
						&& r3.myBridge)){					//Feld ist von uns gesprengte Bridge
					
					
					r3.visited 		= true;
					r3.costs 		= r2.costs + 1;
					r3.time_delay	= 0;
					// fromCell points back toward r2, and antiDirection turns it into the step
					// taken from r2 to r3.
					r3.fromCell 	=  RCell.antiDirectionFromInt(i); //von welchem Rfeld aus erreichts du dieses Feld
					
					if( r3.p.equals(point_des)){
						System.out.println("Robot_Home");
						// Walks back through fromCell until the start cell, whose cost is 0.
						while(r3.costs >0){	//Pfad rückwärts zusammensetzen
							path.add(RCell.antiDirection(r3.fromCell));
							r3 = r3.getNeigbour(r3.fromCell);
						}						
						return path;
					}
					queue.add(r3);
				}
				
				else if (r3.type == Type.BRIDGE){ //Feld ist von uns nicht gesprengte Bridge
					r3.visited 		= true;						
					if (r2.costs + 20 < r3.costs && r3.time_delay == 0){
						r3.costs 		= r2.costs + 20;
						r3.time_delay 	= 20;	
						r3.fromCell   	= RCell.antiDirectionFromInt(i); //von welchem Rfeld aus erreichts du dieses Feld
						
						if(r3.p.equals(point_des)){
							System.out.println("Robot_Home");
							while(r3.costs >0){	//Pfad rückwärts zusammensetzen
								path.add(RCell.antiDirection(r3.fromCell));
								r3 = r3.getNeigbour(r3.fromCell);
							}						
							return path;
						}
						
						queue.add(r3);
					}
				}
				else if (r3.type == Type.TRAP){ //Feld ist Falle
					r3.visited 		= true;						
					if (r2.costs + 10 < r3.costs && r3.time_delay == 0){
						r3.costs 		= r2.costs + 10;
						r3.time_delay 	= 10;
						r3.fromCell	   	= RCell.antiDirectionFromInt(i); //von welchem Rfeld aus erreichts du dieses Feld

						if(r3.p.equals(point_des)){
							System.out.println("Robot_Home");
							while(r3.costs >0){	//Pfad rückwärts zusammensetzen
								path.add(RCell.antiDirection(r3.fromCell));
								r3 = r3.getNeigbour(r3.fromCell);
							}						
							return path;
						}
						
						queue.add(r3);
					}
				}
			}
		}
		
		return path;
	}
	/**
	 * Changes p in place, with y growing southward. CENTER leaves p unchanged.
	 */
	public void addToPoint(Direction d, Point p){
		if(d.equals(Direction.NORTH))
			p.y--;
		if(d.equals(Direction.SOUTH))
			p.y++;
		if(d.equals(Direction.EAST))
			p.x++;
		if(d.equals(Direction.WEST))
			p.x--;
	}
	
}
