/*
 * A sorted set of symbols that forwards each SortedSet method to a private TreeSet, so members are
 * kept in natural order and must be comparable with each other. It adds an epsilon and an
 * empty-set constant, factories for two-symbol alphabets with or without epsilon, a test for
 * exactly two non-epsilon symbols, two-way membership equality and a braces-style text form.
 * Copies are made through clone, which builds the new instance from a copy of the inner TreeSet.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents an Alphabet.
 * Maps transparently to a java.util.TreeSet, but 
 * also adds some convenience static methods.
 */
public class Alphabet implements SortedSet
{
    /**
     * Built without a comparator, so Characters sort by char value and comparator() returns null.
     */
    private TreeSet alphImpl;
    static public Character EPSILON =  new Character('\u03B5');
    static public Character EMPTY   =  new Character('\u00F8');  
 
    public boolean containsEpsilon() {
    	return alphImpl.contains(EPSILON);
    }
    
    /**
     * Creates an empty Alphabet.
     */
    public Alphabet ()
    {
        alphImpl = new TreeSet();
    }

    /**
     * Creates an Alphabet and initializes it with 
     * the symbol that is passed.<br>
     * If a call ends up with the null parameter,
     * only an empty Alphabet will be created.
     *
     * @param element the initial alphabet content,
     *   may be null
     */
    public Alphabet(Object element)
    {
        // The empty TreeSet must exist before the add; null is skipped because a naturally ordered
        // TreeSet rejects null elements.
        this();
        if (element != null)
            alphImpl.add(element);
    }

    protected Alphabet (Alphabet alphabet)
    {
        // TreeSet.clone gives a new tree that holds the same element objects, so adding or
        // removing symbols in the copy leaves the source alphabet unchanged.
        alphImpl = (TreeSet) (alphabet.alphImpl.clone());
    }

    /////////////////////////////////////////////////////////////
    //    now the interface methods and stuff that needed to be included
    //    due impl. of java.util.SortedSet


    public Object clone()
    {
        return new Alphabet(this);
    }

    public Comparator comparator()
    {
        return alphImpl.comparator();
    }

    public Object first()
    {
        return alphImpl.first();
    }

    public SortedSet headSet(Object toElement)
    {
        // headSet, subSet and tailSet return TreeSet views, not Alphabets, and changes made
        // through them write through to this alphabet.
        return alphImpl.headSet(toElement);
    }

    public Object last()
    {
        return alphImpl.last();
    }

    public SortedSet subSet(Object fromElement, Object toElement)
    {
        return alphImpl.subSet(fromElement, toElement);
    }

    public SortedSet tailSet(Object fromElement)
    {
        return alphImpl.tailSet(fromElement);
    }

    public boolean add(Object element)
    {
        return alphImpl.add(element);
    }

    public boolean addAll(Collection collection)
    {
        return alphImpl.addAll(collection);
    }

    public void clear()
    {
        alphImpl.clear();
    }

    public boolean contains(Object element)
    {
        return alphImpl.contains(element);
    }

    public boolean containsAll(Collection collection)
    {
        return alphImpl.containsAll(collection);
    }

    public boolean isEmpty()
    {
        return alphImpl.isEmpty();
    }

    public Iterator iterator()
    {
        return alphImpl.iterator();
    }

    public boolean remove(Object element)
    {
        return alphImpl.remove(element);
    }

    public boolean removeAll(Collection collection)
    {
        return alphImpl.removeAll(collection);
    }

    public boolean retainAll(Collection collection)
    {
        return alphImpl.retainAll(collection);
    }

    public int size()
    {
        return alphImpl.size();
    }

    public Object[] toArray()
    {
        return alphImpl.toArray();
    }

    public Object[] toArray(Object[] array)
    {
        return alphImpl.toArray(array);
    }

    public static Alphabet create01Alphabet() {
    	Alphabet a = new Alphabet();
    	a.add(new Character('0'));
    	a.add(new Character('1'));
    	return a;
    }

    public static Alphabet create01eAlphabet() {
    	Alphabet a = new Alphabet();
    	a.add(new Character('0'));
    	a.add(new Character('1'));
    	a.add(EPSILON);
    	return a;
    }

    public static Alphabet createABAlphabet() {
    	Alphabet a = new Alphabet();
    	a.add(new Character('a'));
    	a.add(new Character('b'));
    	return a;
    }

    public static Alphabet createABeAlphabet() {
    	Alphabet a = new Alphabet();
    	a.add(new Character('a'));
    	a.add(new Character('b'));
    	a.add(EPSILON);
    	return a;
    }
    
    /**
     * True when there are exactly two non-epsilon symbols: {0, 1, ε} has size 3 with epsilon and
     * {a, b} has size 2 without, so both pass, while {a, ε} fails.
     */
    public boolean isDualAlphabeh() {
    	if (    (containsEpsilon() && size() == 3)
    		 ||(!containsEpsilon() && size() == 2)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Equal when each side contains every member of the other, checked in both directions; any
     * object that is not an Alphabet, such as a plain TreeSet with the same members, is unequal.
     */
    public boolean equals(Object o) {
    	Iterator i;
    	Alphabet alpha;
    	if (o instanceof Alphabet) {
    		alpha = (Alphabet)o;
    		i = alpha.iterator();
    		while (i.hasNext()) {
    			if (!this.contains(i.next())) {
    				return false;
    			}
    		}
    		i = this.iterator();
    		while (i.hasNext()) {
    			if (!alpha.contains(i.next())) {
    				return false;
    			}
    		}
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Members appear in sorted order, so create01eAlphabet prints "{0, 1, ε}" because '0' and '1'
     * sort below U+03B5; an empty alphabet prints "{}".
     */
    public String toString() {
    	String s = "{";
    	Iterator i = iterator();
    	if (i.hasNext()) {
    		s += i.next();
    	}
    	while (i.hasNext()) {
    		s += ", "+i.next();
    	}    	
    	s += "}";
    	return s;
    }
}
