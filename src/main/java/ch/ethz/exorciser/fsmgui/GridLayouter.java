/*
 * Snaps every state except the start state to a square grid anchored at the start state's center,
 * writing the results to the model. The grid spacing is the view's minimum state distance plus
 * one. Without a start state the grid is anchored at the origin.
 */
package ch.ethz.exorciser.fsmgui;

/** Aligns the state layout with a grid around the start state.
 * 
 */
public class GridLayouter {

	/** Creates new GridLayouter */
    public GridLayouter() {
    }
    
	public boolean layout(FSMView fsmView) {
		// For example a minStateDist of 49 gives a spacing of 50; half of it is taken with integer
		// division, so an odd spacing of 51 rounds at 25.
		int gridW = fsmView.minStateDist+1;
		double origX = 0.0;
		double origY = 0.0;
		if(fsmView.getStartState() != null){
			origX = fsmView.getStartState().centerX;
			origY = fsmView.getStartState().centerY;
		}
		for(int i=0; i<fsmView.states.size(); ++i){
			State current = (State)fsmView.states.get(i);
			if(current != fsmView.getStartState()){
				double currX = current.centerX;
				double currY = current.centerY;
				double prefixX;
				if(currX < origX) prefixX = -1;
				else prefixX = 1;
				double prefixY;
				if(currY < origY) prefixY = -1;
				else prefixY = 1;
				double adjust;
				// Java's remainder keeps the sign of the dividend, hence abs and the separate
				// direction prefix. With spacing 50 and origin 100, x = 173 gives 23 < 25 and
				// snaps down to 150, while x = 180 gives 30 and snaps up to 200; x = 40 gives
				// abs(-60 % 50) = 10 with prefix -1 and becomes 50.
				adjust = Math.abs((currX-origX) % gridW);
				if(adjust < gridW/2)
					currX -= prefixX*adjust;
				else 
					currX += prefixX*(gridW-adjust);
				adjust = Math.abs((currY-origY) % gridW);
				if(adjust < gridW/2)
					currY -= prefixY*adjust;
				else 
					currY += prefixY*(gridW-adjust);
				
				// Only the model is updated here; the view state's center is not touched by this
				// loop.
				current.model.setPosition(currX, currY);
			}
		}
		// Always reports success.
		return true;
	}


	
}
