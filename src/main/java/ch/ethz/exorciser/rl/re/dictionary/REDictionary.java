/*
 * Declares a dictionary of regular expressions that grows by expansion, persists through save and
 * load, and yields random expressions, random automata, or an automaton's expression.
 */
package ch.ethz.exorciser.rl.re.dictionary;

import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.rl.re.RegularExpression;

/**
 * Interface for RE dictionaries.
 * 
 */
public interface REDictionary {

   public RegularExpression getRandomRE();
   public RegularExpression getRandomRE(int prefixstringsize);
   public FA getRandomFA(int nofstates);
   public RegularExpression getRE(FA fa);
   public void save();
   public void load();
   public void load(int maxprefix);
   public void expand();
   public void expand(int times);
}
