/*
 * Force-directed layout: repeatedly picks a random state and moves it by the average of pull along
 * its transitions and push from every other state. Grid alignment is switched off during the loop
 * and restored afterwards. The view's state centers change during the loop, and the model receives
 * the final positions only at the end, before rearrangeStates and fit.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.Iterator;

public class OrganicLayouter {
    /**
     * The loop runs ITERATIONS + n*n steps, for example 5100 for 10 states; T divides each step so
     * a state moves a tenth of the averaged force, and P adds to n in the repulsion distance.
     */
    static final int ITERATIONS = 5000;
    static final double P = 8;
    static final double T = 10.;

    public static boolean layout(FSMView fsmView) {
        
        // We have to disallow grid alignment for avoiding that the last moved State 
        // holds its position
        boolean alignbak = fsmView.isGridAligned();
        fsmView.alignWithGrid(false);
        double radius = fsmView.getStateDiameter()/2.;
        int n = fsmView.getNofStates();
        	// Each step uses the current centers of all states, so moves made earlier in the loop
        	// affect later forces. Without states there is nothing to move.
        	for(int i=0; n > 0 && i < ITERATIONS + n*n; ++i){
        		State s = fsmView.getState((int)(Math.random()*n));
        		double dx = 0.;
        		double dy = 0.;
        		if(s.outTransitions != null){
	        		Iterator it = s.outTransitions.iterator();
	        		while(it.hasNext()){
	        			State t = ((Transition) it.next()).to;
	        			if(t != s && (t.centerX != s.centerX || t.centerY != s.centerY)){
        					double x = t.centerX - s.centerX;
        					double y = t.centerY - s.centerY;
        					double dist = Math.sqrt(x*x+y*y);
        					// The term 2x·ln(dist/(4r)) is zero at four radii: a neighbor farther
        					// away pulls the state toward it, a closer one pushes it away.
        					// Self-loops, and states on the same center, are skipped because their
        					// distance is zero and 0·ln(0) is NaN.
        					dx += 2*x*Math.log(dist/(4*radius));
        					dy += 2*y*Math.log(dist/(4*radius));
	        			}
	        		}
        		}
        		if(s.inTransitions != null){
	        		Iterator it = s.inTransitions.iterator();
	        		while(it.hasNext()){
	        			State t = ((Transition) it.next()).from;
	        			if(t != s && (t.centerX != s.centerX || t.centerY != s.centerY)){
        					double x = t.centerX - s.centerX;
        					double y = t.centerY - s.centerY;
        					double dist = Math.sqrt(x*x+y*y);
        					dx += 2*x*Math.log(dist/(4*radius));
        					dy += 2*y*Math.log(dist/(4*radius));
	        			}
	        		}
        		}
        		for(int j=0; j<n; ++j){
        			State t = fsmView.getState(j);
        			if(s != t && (t.centerX != s.centerX || t.centerY != s.centerY)){
    					double x = t.centerX - s.centerX;
    					double y = t.centerY - s.centerY;
    					double dist = Math.sqrt(x*x+y*y);
    					// Every other state acts with x·ln(dist/(r(P+n))), neutral at r(P+n); with
    					// r = 20 and n = 4 that is 240, closer states repel and farther ones
    					// attract weakly.
    					dx += x*Math.log(dist/(radius*(P+n)));
    					dy += y*Math.log(dist/(radius*(P+n)));
        			}
        		}
        		// The force sum is averaged over the state count and then damped by T before
        		// moving the state.
        		dx /= n;
        		dy /= n;
        		s.setCenter(s.centerX + dx/T, s.centerY + dy/T);
        	}

        	// Copies the final centers into the model so the layout is kept.
        	for(int i=0; i<n; ++i){
        		State current = fsmView.getState(i);
        		current.model.setPosition(current.centerX, current.centerY);
        	}

        	fsmView.rearrangeStates();
        fsmView.alignWithGrid(alignbak);
        fsmView.fit();
        return true;
    }


}
