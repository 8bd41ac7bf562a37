/*
 * Static helpers that pick symbols from an alphabet, leaving out epsilon where deterministic steps
 * need that.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.Iterator;
import java.util.Set;

/**
 * This class supplies an Iterator without epsilon in the Alphabet. It is
 * mainly used for deterministic algorithms.
 */
public class AlphabetUtil {

    private AlphabetUtil() {
    }

    public static Iterator getDetIterator(final Alphabet alphabet) {
        if (alphabet.containsEpsilon()) {
            // Epsilon is removed from a clone, so the caller's alphabet keeps it.
            Alphabet res = (Alphabet)alphabet.clone();
            res.remove(Alphabet.EPSILON);
            return res.iterator();
        }
        return alphabet.iterator();
    }
    
    public static Character getRandomInput(final Alphabet alphabet){
        final Object[] c = alphabet.toArray();
        // Math.random() lies in [0,1), so the index spans 0 to length-1; an empty alphabet has no
        // valid index.
        return (Character)c[(int)(Math.random()*c.length)];
    }
    
    public static Character getRandomDetInput(final Alphabet alphabet){
        final Set clone = (Set)alphabet.clone();
        final Object[] c = clone.toArray();
        Character res;
        // Redraws until it gets a symbol other than epsilon, so the alphabet needs at least one
        // other symbol.
        do{
            res = (Character)c[(int)(Math.random()*c.length)];
        }while(res==Alphabet.EPSILON);
        return res;
    }
}
