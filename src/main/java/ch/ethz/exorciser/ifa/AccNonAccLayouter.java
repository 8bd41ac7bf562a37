package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMView;
import ch.ethz.exorciser.fsmgui.State;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class to layout one NFA or DFA in two columns. First column are all
 * non accepting states and the second column on the right all accepting
 * states. If the starting state is non accepting the non accepting
 * states are to the left, so the layouter always places the starting
 * state to the far left.
 */
public class AccNonAccLayouter {

	/**
	 * hdist_i takes vdist's initial 60 at class load; layout later changes vdist but not hdist_i.
	 */
	static double originX = 0, originY = 0,
				  vdist = 60, hdist = 200,	// distances between states
				  hdist_i = vdist;			// initial hdist
		
	/**
	 * Set only while layout runs; getNeighbourSet, and so sortStates, read it and need it set.
	 */
	static FSMModelInterface faModel;
	static List accepting  = new ArrayList(),
				nAccepting = new ArrayList();
				
	/**
	 * getNeighbourSet returns this same set and clears it on each call, so one result holds only
	 * until the next lookup.
	 */
	private static HashSet hSet = new HashSet();
		
	/**
	 * layout a FSMView of an NFA or DFA
	 */
	public static boolean layout(FSMView fsmView) {
		
		if(fsmView == null) return false;
		
		faModel = fsmView.getModel();
		// Refilled on every call, so states from an earlier layout do not remain.
		accepting.clear(); nAccepting.clear();
				
		int i;		
		for( i = 0; i < fsmView.states.size(); i++)
		{
			State current = (State) fsmView.states.get(i);
			if(current.isAccepting()) accepting.add(current);
			else					  nAccepting.add(current);
		}

		// Rows are one state distance plus 5 apart, e.g. minStateDist 40 gives 45; hdist stays 200
		// between the columns.
		vdist = fsmView.minStateDist + 5;
		
		originX = fsmView.getStartState().getCenterX();
		originY = fsmView.getStartState().getCenterY();
		
		double offsetY = originY,
			   offsetX = originX;
		
		// place lists of states according to whether the start state is
		// accepting or not accepting
		if(fsmView.getStartState().isAccepting()) { // start st, left-most col
					
			placeStates(accepting, offsetX, offsetY);
			offsetX += hdist;
			// Both columns start at the start state's y, so their rows line up.
			offsetY = originY; // start again up top			
			placeStates(nAccepting, offsetX, offsetY);
			
			// The start column moves left and the other column moves right, so shifted states go
			// outward, away from the other column.
			moveAside(accepting,  -vdist); // move only those shifted inside
			moveAside(nAccepting,  vdist); // the other collumn
			
		} else {
			
			placeStates(nAccepting, offsetX, offsetY);
			offsetX += hdist;
			offsetY = originY;
			placeStates(accepting, offsetX, offsetY);
			
			moveAside(nAccepting, -vdist);
			moveAside(accepting,   vdist);
		}
		
		faModel = null;
		return true;
	}
	
	/**
	 * place the states one below the other in a column
	 * starting at the given offset
	 */
	private static void placeStates(List vtStates, double offsetX, double offsetY) {
				
		int i;
		// For example, origin y 100 and vdist 45 place the states at 100, 145 and 190.
		for( i = 0; i < vtStates.size(); i++)
		{
			State current = (State) vtStates.get(i);
			current.setCenter(offsetX, offsetY);
			offsetY += vdist;
		}		
	}
	
	/**
	 * move states away from the one up or below (according
	 * to space needed for transition from one to the next
	 * state because they would be inside each other)
	 */
	private static void moveAside(List vtStates, double offset) {
		
		int i;
		// Starts at 1, so the first state of a column never moves. A shifted state is removed from
		// the list and i is decremented, so the state that slides into its slot is checked next.
		// Afterwards the lists no longer hold the moved states.
		for( i = 1; i < vtStates.size(); i++)
		{
			State state = (State) vtStates.get(i);
			
			// get set of neighbours
			Set neigh = getNeighbourSet(state);
			
			// move away if contained in set
			int k;
			for(k = 0; k < vtStates.size(); k++)
			{
				// Links to the states directly above and below are allowed; a link to any farther
				// state in the same column shifts this one sideways.
				if((k != i-1) && (k != i) && (k != i+1))
				{
					State s = (State) vtStates.get(k);
					// The set holds model states, so the view state's model is looked up.
					if(neigh.contains(s.model))
					{
						// put away and to the side
						state.setCenter(state.getCenterX() + offset, state.getCenterY());
						vtStates.remove(state);
						i--;
						break;
						
					} // if neigh.contains
				} // if 
			}
		}		
	}
	
	/**
	 * helper method to sort states into vertical columns.
	 */
	public static Object[][] sortStates(List vtStates) {		
		
		int nof = vtStates.size();
		// Empties the given list. The result is indexed [row][column], nof by nof; e.g. 5 states
		// give a 5 by 5 array with unused cells left null.
		Object[][] cols = new Object[nof][nof];
		int[] index = new int[nof];

		int i,s;
		for( i = 0; i < nof; i++) index[i] = 0;	// init indices to 0

		// start sorting
		int columnIndex;
		while(vtStates.size() > 0)
		{
			for( s = 0; s < vtStates.size(); s++)
			{
				State current = (State) vtStates.get(s);

				// get set of neighbours
				Set neighbours = getNeighbourSet(current);
				
				// look for free column
				for( columnIndex = 0; columnIndex < nof; columnIndex++)
				{
					// if never assigned one, make it first in list
					if(index[columnIndex] == 0)
					{
						cols[index[columnIndex]++][columnIndex] = current;
						vtStates.remove(current);
						break;
					}
					else if(neighbours.contains(   // contains last one?
								((State)cols[index[columnIndex]-1][columnIndex]).model))
					{
						// A state joins a column when it neighbours the column's last entry and
						// none of the earlier ones, e.g. column [p, q] takes r if r links to q but
						// not to p. Otherwise it goes to the first empty column.
						if(index[columnIndex] == 1) { // only one before
							
							cols[index[columnIndex]++][columnIndex] = current;
							vtStates.remove(current);
							break;
						}
						
						// state conflicts with last one
						// search for a free column in same row
						boolean columnOk = true;
						int u;
						for(u = index[columnIndex] - 2; u >= 0 ; u--)
						{
							if(neighbours.contains(
									((State) cols[u][columnIndex]).model))
							{
								columnOk = false;
								break;
							}
						}

						// no conflict with earlier states in this column
						if(columnOk)
						{
							cols[index[columnIndex]++][columnIndex] = current;
							vtStates.remove(current);
							break;
						}						
					}
					else if(s == vtStates.size()) // last one
					{
						cols[index[columnIndex]++][columnIndex] = current;
						vtStates.remove(current);
						break;
					}
				}
				
			} // for sort through all states
			
		} // while states to sort

		return cols;
	}
	
	/**
	 * collect all neighbours of the given state: the states reachable
	 * from it and the states that have it as a neighbour.
	 */	
	private static Set getNeighbourSet(State s)
	{
		hSet.clear();
		
		// select all neighbours as possible
		// to keep a certain vertical distance
		Iterator iter = s.model.getInputs().iterator();
		// Successors of s on every one of its inputs.
		while(iter.hasNext())
		{
			Object input = iter.next();
			hSet.addAll(s.model.getNextStateSet(input));
		}
		
		// Predecessors are every model state whose neighbour set holds s.model; all model states
		// must be ch.ethz.exorciser.ifa.State or the cast fails.
		iter = faModel.getAllStates().iterator();
		while(iter.hasNext())
		{
			ch.ethz.exorciser.ifa.State state = 
				(ch.ethz.exorciser.ifa.State) iter.next();
			// check for each neighbour list if inside
			if(state.getAllNeighbours().contains(s.model))
			{
				hSet.add(state);
			}
		}
		
		return hSet;
	}	
}
