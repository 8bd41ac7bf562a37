package ch.ethz.exorciser.fsmgui;

import java.util.ArrayList;
import java.util.List;

/**
 * Places states evenly on a circle, trying up to 100 orderings and keeping the one whose
 * transitions, as straight segments, cross least.
 */
public class CircleLayouter {
    public static boolean layout(FSMView fsmView) {
    		
    	// first, set circle radius as large as needed. This is calculated as maximum of 
    	// a) a radius derived from the window size,
    	// b) a radius derived from the number of states and their minimal distance
        double radius = fsmView.getStateDiameter() / 2.0;    	
        double cx = fsmView.getWidth()  /2;  // center x-position of Circle
        double cy = fsmView.getHeight() /2;  // center y-position of Circle
        // a)
        double rWin = radius + 0.6 * (Math.min(cx, cy) - 2*radius) ;
        // b)
        double rStates = (1.0 / (2.0*Math.PI)) * (fsmView.getNofStates() * fsmView.minStateDist * 1.5);
        double r = Math.max(rWin, rStates);
        
        int n = fsmView.getNofStates();
        Object[] tmpStates = fsmView.getStates();        
        int[] perturb = new int[n];
        int[] bestperturb = new int[n];
        for (int i = 0; i < n; i++) {
        	perturb[i] = i;
        	bestperturb[i] = i;
        }
        List perm = new ArrayList();
        // produce list of first 100 (max) permutations of arrangements of states 
       	first100Permutations(perm, 0, new int[n], perturb);

        // Starting bound; bestperturb begins as the identity order, which stays if no trial beats
        // it.
        int minisects = n*n*n*n;
        

        boolean alignbak = fsmView.isGridAligned();
        // Grid alignment is off for the trial placements and restored to its previous setting
        // afterwards.
        fsmView.alignWithGrid(false);
        for (int k = 0; k < perm.size(); k++ ) {
        	perturb = (int[])perm.get(k);
        	// try filling states into circle in order of current perturb
        	placeStates(fsmView, tmpStates, perturb, cx, cy, r);
            
            // check how many crossings there are
            int isects = 0;
            for (int i = 0; i < fsmView.getNofTransitions()-1; i++) {
            	Transition current1 = fsmView.getTransition(i);
            	for (int j = i+1; j < fsmView.getNofTransitions(); j++) {
            		Transition current2 = fsmView.getTransition(j);            	
            		// Recomputed because placeStates has just moved the states.
            		fsmView.calcTransitionCoords(current1);
            		fsmView.calcTransitionCoords(current2);
            		if (intersect(current1, current2)) {
            			isects++;
            		}
            	}
            }
            if (isects < minisects) {
            	minisects = isects;
            	System.arraycopy(perturb, 0, bestperturb, 0, perturb.length);
            }
            // Nothing beats zero crossings, so stop early.
            if (minisects == 0) break;
        }
        
        // rotate the best arrangement so that the start state comes first
        int startindex=0;
        for (int i = 0; i < n; i++) {
        	if (((State)tmpStates[bestperturb[i]]).isStart()) {
        		startindex = i;
        		break;
        	}
        }
        fsmView.states.clear();
        for (int i=0; i < n; i++) {
        	// A cyclic shift with a uniform angle offset is the same arrangement rotated, so the
        	// crossing count found still holds; the start state lands at angle π, the leftmost
        	// point (cx - r, cy).
        	State current = (State)tmpStates[bestperturb[(i + startindex)%n]];
        	fsmView.states.add(current);
        	current.model.setPosition(cx+ r*Math.cos(Math.PI+ i*2*Math.PI/n), cy + r*Math.sin(Math.PI+i*2*Math.PI/n));
        }
        fsmView.alignWithGrid(alignbak);
        fsmView.fit();
        // The layout is applied either way; the result only reports whether at most two crossings
        // remain.
        if (minisects <=2) {
        	// Success!
        	return true;
        } else {
        	return false;
        }        
    }

    private static void placeStates(FSMView fsmView, Object[] tmpStates, int[] perturb, double cx, double cy, double r) {
    	int n = tmpStates.length;

    	fsmView.states.clear();
    	for (int i=0; i < n; i++) {
    		State current = (State)tmpStates[perturb[i]];
    		fsmView.states.add(current);
    		// Trial positions are truncated to int; the final placement uses exact doubles.
    		fsmView.moveState(current, (int)(cx+ r*Math.cos(i*2*Math.PI/n)), (int)(cy + r*Math.sin(i*2*Math.PI/n)));
    	}
    }

    
    /**
     * Intersects the lines through both segments, then requires the point inside both segments'
     * bounding boxes. Parallel non-vertical lines give an infinite or NaN x, which fails the range
     * checks, so they never count.
     */
    private static boolean intersect(Transition t1, Transition t2) {
    	// transitions given as points with from(x/y) and to(x/y)
    	// linear function m*x+c for line through t1, and n*x+d for line through t2;
    	
    	double m = (t1.toY - t1.fromY) / (t1.toX - t1.fromX);
    	double c = t1.fromY - m*t1.fromX; // (and t1.toY - m*t1.toX) both fine!
    	
    	double n = (t2.toY - t2.fromY) / (t2.toX - t2.fromX);
    	double d = t2.fromY - n*t2.fromX; // (and t2.toY - n*t2.toX) both fine!
    	
    	if (Double.isInfinite(m) && Double.isInfinite(n)) {
    		// Two vertical segments never count, even when they overlap.
    		return false;// both lines are vertical
    	}

    	double x, y;
    	if (Double.isInfinite(m)) {
    		// t1.fromX == t1.toX, 
    		// hence x is by definition the same as for t2
    		x = t1.fromX;
    		y = n*x+d;
    	} else if (Double.isInfinite(n)) {
    		// t2.fromX == t2.toX, 
    		// hence x is by definition the same as for t1
    		x = t2.fromX;
    		y = m*x+c;
    	} else {
        	// find intersection of linear function:
        	// m*x+c = n*x+d
        	// mx-nx = d-c        	
        	// x*(m-n) = d-c
        	x = (d-c) / (m-n);
        	y = m*x + c;
    	}
    	// check if intersection point is between from and to for either of transitions
    	if ( x >= Math.min(t1.fromX, t1.toX) && x <= Math.max(t1.fromX, t1.toX)
		          && y >= Math.min(t1.fromY, t1.toY) && y <= Math.max(t1.fromY, t1.toY)
		  && x >= Math.min(t2.fromX, t2.toX) && x <= Math.max(t2.fromX, t2.toX)
	      && y >= Math.min(t2.fromY, t2.toY) && y <= Math.max(t2.fromY, t2.toY)) {
    		return true;
    	} else {
    		return false; 
    	}
    }
 
    /**
     * Appends the orderings of rest, filled in from position level of trail, in index order,
     * stopping once 100 are collected. Each result is its own array because trail is copied per
     * branch. E.g. rest {0, 1, 2}: [0,1,2], [0,2,1], [1,0,2], ...
     */
    private static List first100Permutations(List collection, int level, int[] trail, int[] rest) {
    	if (rest.length == 1) {
    		// last remaining element can only be assigned to current level
    		trail[level] = rest[0];
    		collection.add(trail);
    	} else {
    		for (int i = 0; i < rest.length && collection.size() < 100; i++ ) {    		    		    		
    			int[] newtrail = new int[trail.length];
    			System.arraycopy(trail, 0, newtrail, 0, trail.length);
    			
    			int[] newrest = new int[rest.length - 1];
    			
    			int ireached = 0;
    			for (int k = 0; k < rest.length; k++) {
    				if (i==k) { 
    					ireached = 1; 
    				} else {
    					newrest[k - ireached] = rest[k];
    				}
    			}
    			newtrail[level] = rest[i];
    			
    			first100Permutations(collection, level+1, newtrail, newrest);
    		}
    	}
    	return collection;    	
    }
}
